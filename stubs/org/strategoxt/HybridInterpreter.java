// Stand-in for the Stratego runtime: runs library strategies and the compiled strategies of jars on
// a current term.
package org.strategoxt;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import org.spoofax.interpreter.core.InterpreterErrorExit;
import org.spoofax.interpreter.core.InterpreterException;
import org.spoofax.interpreter.core.InterpreterExit;
import org.spoofax.interpreter.core.Tools;
import org.spoofax.interpreter.core.UndefinedStrategyException;
import org.spoofax.interpreter.library.IOAgent;
import org.spoofax.interpreter.terms.ATermTermFactory;
import org.spoofax.interpreter.terms.IStrategoTerm;
import org.spoofax.interpreter.terms.ITermFactory;
import org.strategoxt.lang.CompiledStrategy;
import org.strategoxt.lang.Context;
import org.strategoxt.lang.StrategyExit;

public class HybridInterpreter {
	private final ATermTermFactory factory = new ATermTermFactory();
	private final Context context = new Context(factory);
	private final HashMap<String, CompiledStrategy> strategies = new HashMap<String, CompiledStrategy>();
	private IStrategoTerm current;

	public HybridInterpreter() {
		// Library strategy: reads the ATerm in the file that the current term names
		strategies.put("ReadFromFile", new CompiledStrategy() {
			public IStrategoTerm invoke(Context context, IStrategoTerm path) {
				try {
					return factory.readFromFile(Tools.asJavaString(path));
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}
		});
	}

	// Registers every compiled strategy of the jars: the classes name_0_0 with a static instance.
	public void loadJars(URL[] jars) throws SecurityException, IncompatibleJarException, IOException {
		URLClassLoader loader = new URLClassLoader(jars, getClass().getClassLoader());
		for (URL jar : jars) {
			int found = 0;
			try (ZipInputStream in = new ZipInputStream(jar.openStream())) {
				ZipEntry entry = in.getNextEntry();
				if (entry == null)
					throw new ZipException("no entries");
				for (; entry != null; entry = in.getNextEntry()) {
					String name = entry.getName();
					if (!name.endsWith("_0_0.class"))
						continue;
					Class<?> c = loader.loadClass(name.substring(0, name.length() - 6).replace('/', '.'));
					if (CompiledStrategy.class.isAssignableFrom(c)) {
						String strategy = c.getSimpleName();
						strategies.put(strategy.substring(0, strategy.length() - 4), (CompiledStrategy) c.getField("instance").get(null));
						found++;
					}
				}
			} catch (ZipException | ReflectiveOperationException e) {
				throw new IncompatibleJarException(jar + " is no jar of compiled strategies", e);
			}
			if (found == 0)
				throw new NoInteropRegistererJarException(jar + " holds no compiled strategy");
		}
	}

	public void init() {
		// The stand-in has nothing to prepare: the constructor registers the library strategies.
	}

	// Runs the strategy on the current term and leaves its result as current; when it fails, the
	// current term stays as it was and invoke returns false.
	public boolean invoke(String name) throws InterpreterException {
		CompiledStrategy strategy = strategies.get(name);
		if (strategy == null)
			throw new UndefinedStrategyException(name);
		context.pushTrace(name);
		IStrategoTerm result;
		try {
			result = strategy.invoke(context, current);
		} catch (StrategyExit e) {
			if (e.getValue() == 0)
				throw new InterpreterException(new InterpreterExit(0));
			throw new InterpreterErrorExit(e.getValue());
		} catch (RuntimeException e) {
			throw new InterpreterException(e);
		}
		// A failed strategy stays on the trace, for the crash report.
		if (result == null)
			return false;
		current = result;
		context.popTrace();
		return true;
	}

	public IStrategoTerm current() {
		return current;
	}

	public void setCurrent(IStrategoTerm term) {
		current = term;
	}

	public ITermFactory getFactory() {
		return factory;
	}

	public Context getCompiledContext() {
		return context;
	}

	public void setIOAgent(IOAgent ioAgent) {
		context.setIOAgent(ioAgent);
	}
}
