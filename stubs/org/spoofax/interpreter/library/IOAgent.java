// Stand-in for the Stratego runtime: where a running strategy writes its output.
package org.spoofax.interpreter.library;

public class IOAgent {
	public void printOut(String text) {
		System.out.print(text);
	}

	// The stand-in opens no files for strategies, so there are none to close.
	public void closeAllFiles() {
	}
}
