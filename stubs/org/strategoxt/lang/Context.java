// Stand-in for the Stratego runtime: what compiled strategies run in.
package org.strategoxt.lang;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.spoofax.interpreter.library.IOAgent;
import org.spoofax.interpreter.terms.IStrategoTerm;
import org.spoofax.interpreter.terms.ITermFactory;

/**
 * Gives running strategies the term factory, an IOAgent that callers can replace, a trace pushed
 * and popped in call order, and dynamic rule values found by rule name and key.
 */
public class Context {
	private final ITermFactory factory;
	private IOAgent ioAgent = new IOAgent();
	private final ArrayList<String> trace = new ArrayList<String>();
	private final HashMap<List<IStrategoTerm>, IStrategoTerm> dynamicRules = new HashMap<List<IStrategoTerm>, IStrategoTerm>();

	public Context(ITermFactory factory) {
		this.factory = factory;
	}

	public ITermFactory getFactory() {
		return factory;
	}

	public IOAgent getIOAgent() {
		return ioAgent;
	}

	public void setIOAgent(IOAgent ioAgent) {
		this.ioAgent = ioAgent;
	}

	// The names of the strategies that are running, outermost first
	public String[] getTrace() {
		return trace.toArray(new String[0]);
	}

	public void pushTrace(String name) {
		trace.add(name);
	}

	public void popTrace() {
		trace.remove(trace.size() - 1);
	}

	public void printStackTrace() {
		for (String name : trace)
			System.err.println("\t" + name);
	}

	public void setDynamicRule(IStrategoTerm ruleName, IStrategoTerm key, IStrategoTerm value) {
		dynamicRules.put(List.of(ruleName, key), value);
	}

	public IStrategoTerm lookupDynamicRule(IStrategoTerm ruleName, IStrategoTerm key) {
		return dynamicRules.get(List.of(ruleName, key));
	}
}
