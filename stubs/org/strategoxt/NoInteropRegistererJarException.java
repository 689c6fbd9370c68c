// Stand-in for the Stratego runtime: a jar with no compiled strategy in it.
package org.strategoxt;

public class NoInteropRegistererJarException extends IncompatibleJarException {
	public NoInteropRegistererJarException(String message) {
		super(message, null);
	}
}
