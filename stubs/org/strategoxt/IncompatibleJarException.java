// Stand-in for the Stratego runtime: a jar that holds no compiled strategies that can be loaded.
package org.strategoxt;

public class IncompatibleJarException extends Exception {
	public IncompatibleJarException(String message, Throwable cause) {
		super(message, cause);
	}
}
