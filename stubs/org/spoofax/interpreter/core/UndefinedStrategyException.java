// Stand-in for the Stratego runtime: no strategy of that name is known.
package org.spoofax.interpreter.core;

public class UndefinedStrategyException extends InterpreterException {
	public UndefinedStrategyException(String name) {
		super("Undefined strategy: " + name);
	}
}
