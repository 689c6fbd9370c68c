// Stand-in for the Stratego runtime: a running program exited with a non-zero value.
package org.spoofax.interpreter.core;

public class InterpreterErrorExit extends InterpreterExit {
	public InterpreterErrorExit(int value) {
		super(value);
	}
}
