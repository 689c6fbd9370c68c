// Stand-in for the instrumented compiler under measurement: it passes one coverage point for each
// word of the application file, the word in quotes as the printed form of a string term.
package org.webdsl.webdslc;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import Coverage.CoverageMeasurer;

public class Main {
	// args[2] names the application file.
	public static void main(String[] args) throws IOException {
		compile(args[2]);
	}

	static void compile(String file) throws IOException {
		for (String word : Files.readString(Path.of(file)).split("\\s+"))
			if (!word.isEmpty())
				CoverageMeasurer.beenHere("\"" + word + "\"");
	}
}
