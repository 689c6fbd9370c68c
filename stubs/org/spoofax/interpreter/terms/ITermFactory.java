// Stand-in for the Stratego runtime: makes terms.
package org.spoofax.interpreter.terms;

import java.util.Collection;

import aterm.AFun;

/**
 * Uses aterm AFun constructors, where the Stratego runtime uses IStrategoConstructor.
 */
public interface ITermFactory {
	IStrategoTerm makeString(String value);

	IStrategoTerm makeInt(int value);

	IStrategoTuple makeTuple(IStrategoTerm... terms);

	IStrategoList makeList(IStrategoTerm... terms);

	IStrategoList makeList(Collection<? extends IStrategoTerm> terms);

	IStrategoList makeListCons(IStrategoTerm head, IStrategoList tail);

	IStrategoTerm makeAppl(AFun constructor, IStrategoTerm... terms);

	AFun makeConstructor(String name, int arity);
}
