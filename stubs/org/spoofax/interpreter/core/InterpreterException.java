// Stand-in for the Stratego runtime: a strategy could not be run to its end.
package org.spoofax.interpreter.core;

public class InterpreterException extends Exception {
	public InterpreterException(String message) {
		super(message);
	}

	public InterpreterException(Throwable cause) {
		super(cause);
	}
}
