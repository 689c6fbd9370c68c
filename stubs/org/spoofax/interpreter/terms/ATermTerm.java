// Stand-in for the Stratego runtime: a term, held as an ATerm of the aterm-java library, where a
// string is a quoted application of arity 0 and a tuple an application with an empty name.
package org.spoofax.interpreter.terms;

import aterm.ATerm;
import aterm.ATermAppl;
import aterm.ATermList;

public class ATermTerm implements IStrategoTerm {
	public final ATerm aterm;

	ATermTerm(ATerm aterm) {
		this.aterm = aterm;
	}

	static IStrategoTerm wrap(ATerm aterm) {
		if (aterm.getType() == ATerm.LIST)
			return new List(aterm);
		if (aterm.getType() == ATerm.APPL && ((ATermAppl) aterm).getName().isEmpty() && !((ATermAppl) aterm).isQuoted())
			return new Tuple(aterm);
		return new ATermTerm(aterm);
	}

	public IStrategoTerm getSubterm(int index) {
		if (aterm.getType() == ATerm.LIST)
			return wrap(((ATermList) aterm).elementAt(index));
		return wrap(((ATermAppl) aterm).getArgument(index));
	}

	public int getSubtermCount() {
		if (aterm.getType() == ATerm.LIST)
			return ((ATermList) aterm).getLength();
		return aterm.getType() == ATerm.APPL ? ((ATermAppl) aterm).getArity() : 0;
	}

	public boolean equals(Object other) {
		return other instanceof ATermTerm && aterm.equals(((ATermTerm) other).aterm);
	}

	public int hashCode() {
		return aterm.hashCode();
	}

	public String toString() {
		return aterm.toString();
	}

	static class List extends ATermTerm implements IStrategoList {
		List(ATerm aterm) {
			super(aterm);
		}
	}

	static class Tuple extends ATermTerm implements IStrategoTuple {
		Tuple(ATerm aterm) {
			super(aterm);
		}
	}
}
