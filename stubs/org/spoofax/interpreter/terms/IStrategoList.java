// Stand-in for the Stratego runtime: a list term.
package org.spoofax.interpreter.terms;

public interface IStrategoList extends IStrategoTerm {
}
