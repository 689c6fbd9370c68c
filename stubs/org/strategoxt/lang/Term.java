// Stand-in for the Stratego runtime: term constants.
package org.strategoxt.lang;

import org.spoofax.interpreter.terms.IStrategoTerm;

public class Term {
	public static final IStrategoTerm[] NO_TERMS = new IStrategoTerm[0];
}
