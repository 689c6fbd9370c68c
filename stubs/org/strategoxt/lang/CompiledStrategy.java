// Stand-in for the Stratego runtime: the base of compiled strategies. A jar holds strategy `name`
// as the class `name_0_0` with a static `instance`.
package org.strategoxt.lang;

import org.spoofax.interpreter.terms.IStrategoTerm;

public abstract class CompiledStrategy {
	// Returns the result, or null when the strategy fails.
	public abstract IStrategoTerm invoke(Context context, IStrategoTerm current);
}
