// Stand-in for the Stratego runtime: an IOAgent that also keeps what the running program writes.
package org.spoofax.interpreter.library;

public class LoggingIOAgent extends IOAgent {
	private final StringBuilder log = new StringBuilder();

	public void printOut(String text) {
		log.append(text);
		super.printOut(text);
	}

	public String getLog() {
		return log.toString();
	}
}
