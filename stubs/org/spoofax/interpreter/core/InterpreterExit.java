// Stand-in for the Stratego runtime: a running program exited with a value.
package org.spoofax.interpreter.core;

public class InterpreterExit extends InterpreterException {
	public InterpreterExit(int value) {
		super("Exit with value " + value);
	}
}
