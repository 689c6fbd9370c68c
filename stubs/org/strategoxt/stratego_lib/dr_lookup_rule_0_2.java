// Stand-in for the Stratego runtime: looks up the value of a dynamic rule for a key.
package org.strategoxt.stratego_lib;

import org.spoofax.interpreter.terms.IStrategoTerm;
import org.strategoxt.lang.Context;

public class dr_lookup_rule_0_2 {
	public static final dr_lookup_rule_0_2 instance = new dr_lookup_rule_0_2();

	// Returns the value recorded for ruleName and key, or null when there is none.
	public IStrategoTerm invoke(Context context, IStrategoTerm current, IStrategoTerm ruleName, IStrategoTerm key) {
		return context.lookupDynamicRule(ruleName, key);
	}
}
