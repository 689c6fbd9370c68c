// Stand-in for the Stratego runtime: term helpers.
package org.spoofax.interpreter.core;

import org.spoofax.interpreter.terms.ATermTerm;
import org.spoofax.interpreter.terms.IStrategoTerm;

import aterm.ATermAppl;

public class Tools {
	// The Java text of a string term
	public static String asJavaString(IStrategoTerm term) {
		return ((ATermAppl) ((ATermTerm) term).aterm).getName();
	}
}
