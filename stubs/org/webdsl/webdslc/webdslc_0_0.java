// Stand-in for the instrumented compiler's compiled strategy webdslc: does what Main does on the
// application file that the current term names, and returns that term.
package org.webdsl.webdslc;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.spoofax.interpreter.core.Tools;
import org.spoofax.interpreter.terms.IStrategoTerm;
import org.strategoxt.lang.CompiledStrategy;
import org.strategoxt.lang.Context;

public class webdslc_0_0 extends CompiledStrategy {
	public static final webdslc_0_0 instance = new webdslc_0_0();

	public IStrategoTerm invoke(Context context, IStrategoTerm file) {
		try {
			Main.compile(Tools.asJavaString(file));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		context.getIOAgent().printOut("Compiled " + file + "\n");
		return file;
	}
}
