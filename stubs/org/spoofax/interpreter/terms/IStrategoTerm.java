// Stand-in for the Stratego runtime: a term; toString prints its ATerm text.
package org.spoofax.interpreter.terms;

public interface IStrategoTerm {
	IStrategoTerm getSubterm(int index);

	int getSubtermCount();
}
