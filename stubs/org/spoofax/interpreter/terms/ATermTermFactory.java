// Stand-in for the Stratego runtime: makes and reads terms through the aterm-java library.
package org.spoofax.interpreter.terms;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collection;

import aterm.AFun;
import aterm.ATerm;
import aterm.ATermList;
import aterm.pure.PureFactory;
import aterm.pure.SingletonFactory;

/**
 * Builds every term as an aterm-java ATerm from the shared SingletonFactory. The Stratego
 * runtime's factory has its own term types, such as IStrategoString, where this stub uses a quoted
 * application of arity 0.
 */
public class ATermTermFactory implements ITermFactory {
	private final PureFactory factory = SingletonFactory.getInstance();

	public IStrategoTerm readFromFile(String path) throws IOException {
		try (FileInputStream in = new FileInputStream(path)) {
			return ATermTerm.wrap(factory.readFromFile(in));
		}
	}

	public IStrategoTerm makeString(String value) {
		return makeAppl(factory.makeAFun(value, 0, true));
	}

	public IStrategoTerm makeInt(int value) {
		return ATermTerm.wrap(factory.makeInt(value));
	}

	public IStrategoTuple makeTuple(IStrategoTerm... terms) {
		return (IStrategoTuple) makeAppl(factory.makeAFun("", terms.length, false), terms);
	}

	public IStrategoList makeList(IStrategoTerm... terms) {
		ATermList list = factory.makeList();
		for (int i = terms.length - 1; i >= 0; i--)
			list = factory.makeList(((ATermTerm) terms[i]).aterm, list);
		return (IStrategoList) ATermTerm.wrap(list);
	}

	public IStrategoList makeList(Collection<? extends IStrategoTerm> terms) {
		return makeList(terms.toArray(new IStrategoTerm[0]));
	}

	public IStrategoList makeListCons(IStrategoTerm head, IStrategoList tail) {
		return (IStrategoList) ATermTerm.wrap(factory.makeList(((ATermTerm) head).aterm, (ATermList) ((ATermTerm) tail).aterm));
	}

	public IStrategoTerm makeAppl(AFun constructor, IStrategoTerm... terms) {
		ATerm[] args = new ATerm[terms.length];
		for (int i = 0; i < terms.length; i++)
			args[i] = ((ATermTerm) terms[i]).aterm;
		return ATermTerm.wrap(factory.makeAppl(constructor, args));
	}

	public AFun makeConstructor(String name, int arity) {
		return factory.makeAFun(name, arity, false);
	}
}
