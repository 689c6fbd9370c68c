// Stand-in for the Stratego runtime: thrown by compiled code to exit the program with a value.
package org.strategoxt.lang;

public class StrategyExit extends RuntimeException {
	private final int value;

	public StrategyExit(int value) {
		super("Exit with value " + value);
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
