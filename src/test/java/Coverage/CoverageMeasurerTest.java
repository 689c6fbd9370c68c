/*
 * Tests CoverageMeasurer through its static methods, resetting its private static fields by
 * reflection because their values carry over between calls. makeJar packs strategies.test_0_0 into
 * a temporary jar, which invoke runs in a fresh HybridInterpreter. Paths under the fixed folders
 * TESTS, VMSHARE and REPORT lie outside the temporary folder, so each one goes through willMake
 * before it is written, and removeMade deletes them after every test.
 */
package Coverage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.spoofax.interpreter.terms.IStrategoTerm;
import org.strategoxt.HybridInterpreter;
import org.strategoxt.lang.Context;

import strategies.test_0_0;

public class CoverageMeasurerTest {
	/**
	 * Fixed folders: TESTS holds .cov point files and per-run reports, VMSHARE the report.txt of
	 * each test run, REPORT the uncovered points.
	 */
	private static final String TESTS = "/home/tester/Documents/Stratego/Tests";
	private static final String VMSHARE = "/Users/tester/Documents/VMShare/Tests";
	private static final String REPORT = "/Users/tester/Documents/Report";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Outermost paths recorded by willMake; removeMade deletes each tree after every test.
	 */
	private final List<File> made = new ArrayList<File>();
	/**
	 * A file: URI of the jar built by makeJar, the form that invokeStrategyWithCoverage takes as
	 * its jar URL.
	 */
	private String jar;

	// A jar with the compiled test strategy
	@Before
	public void makeJar() throws IOException {
		File file = tmp.newFile("strategies.jar");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
				InputStream in = test_0_0.class.getResourceAsStream("test_0_0.class")) {
			// The entry path matches the package, so loadJars can load strategies.test_0_0 and
			// register it as strategy test.
			out.putNextEntry(new ZipEntry("strategies/test_0_0.class"));
			in.transferTo(out);
		}
		jar = file.toURI().toString();
	}

	// Notes the outermost folder of path that is not there yet, or path itself, for removeMade
	private String willMake(String path) {
		File file = new File(path);
		// Climbs while the parent is missing: for TESTS/Coverage2/x with only TESTS present it
		// records TESTS/Coverage2; with an existing parent, it records path itself.
		while (!file.getParentFile().exists())
			file = file.getParentFile();
		made.add(file);
		return path;
	}

	@After
	public void removeMade() throws IOException {
		for (File file : made)
			if (file.exists())
				try (Stream<Path> paths = Files.walk(file.toPath())) {
					// Reverse order deletes children before their folder, so each folder is empty
					// by the time its turn comes.
					paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
				}
	}

	private void write(String path, String text) throws IOException {
		// willMake must run before mkdirs, while the missing folders can still be found.
		new File(willMake(path)).getParentFile().mkdirs();
		Files.writeString(Path.of(path), text);
	}

	private static Set<String> lines(String path) throws IOException {
		return new HashSet<String>(Files.readAllLines(Path.of(path)));
	}

	private static Field field(String name) throws NoSuchFieldException {
		Field field = CoverageMeasurer.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	private IStrategoTerm invoke(String strategy, String url, String folder, String input) {
		Context host = new HybridInterpreter().getCompiledContext();
		return CoverageMeasurer.invokeStrategyWithCoverage(host, strategy, url, folder, host.getFactory().makeString(input));
	}

	@Test
	public void mainListsThePointsThatNoReportCovers() throws Exception {
		// Three points in two .cov files; the VMSHARE reports cover s1 and s3, which leaves s2 as
		// the only missing point.
		write(TESTS + "/a.cov", "CovPoints([(\"s1\",\"__RULE_START__\",\"a.str\",\"r1\",\"12\"),"
				+ "(\"s2\",\"__RULE_END__\",\"a.str\",\"r1\",\"14\")])");
		write(TESTS + "/b.cov", "CovPoints([(\"s3\",\"__STRATEGY_START__\",\"b.str\",\"st\",\"3\")])");
		write(VMSHARE + "/t1/r/report.txt", "Covered: 1\n\"s1\" : 3\n");
		write(VMSHARE + "/t2/r/report.txt", "Covered: 1\n\"s3\" : 1\n");
		willMake(REPORT);
		// Called alone, missingStrategies loads the coverage points itself
		field("allCovATERMs").set(null, null);
		CoverageMeasurer.missingStrategies();
		// A missing point prints as its id unquoted, then the tuple's fourth and second fields as
		// terms, joined by four spaces.
		assertEquals("s2    \"r1\"    \"__RULE_END__\"\n", Files.readString(Path.of(REPORT)));
		Files.delete(Path.of(REPORT));
		CoverageMeasurer.main(new String[0]);
		assertEquals("s2    \"r1\"    \"__RULE_END__\"\n", Files.readString(Path.of(REPORT)));
	}

	@Test
	public void covFileFilterTakesOnlyCovFiles() throws IOException {
		tmp.newFile("a.cov");
		tmp.newFile("report.txt");
		tmp.newFolder("d.cov");
		assertArrayEquals(new String[] { "a.cov" }, tmp.getRoot().list(new CovFileFilter()));
	}

	@Test
	public void runTestsWithCoverageCountsTheCompilerRun() throws Exception {
		File app = tmp.newFile("app.txt");
		Files.writeString(app.toPath(), "page root\npage");
		// The report is named after the app path with slashes and dots turned into underscores, so
		// /tmp/x/app.txt gives _tmp_x_app_txt.
		String report = willMake(TESTS + "/Coverage2/" + app.getPath().replace('/', '_').replace('.', '_'));
		CoverageMeasurer.runTestsWithCoverage(new String[] { "", "", app.getPath() });
		// Each word is a point: page twice and root once, so Covered counts two distinct points.
		assertEquals(Set.of("Covered: 2", "\"page\" : 2", "\"root\" : 1"), lines(report));

		// A missing application file writes no report
		String missing = willMake(report + "_missing");
		CoverageMeasurer.runTestsWithCoverage(new String[] { "", "", app.getPath() + ".missing" });
		assertFalse(new File(missing).exists());

		// A second run waits until the first one has written its report
		Files.writeString(app.toPath(), "page ".repeat(1000000));
		File other = tmp.newFile("other.txt");
		Files.writeString(other.toPath(), "root");
		String otherReport = willMake(TESTS + "/Coverage2/" + other.getPath().replace('/', '_').replace('.', '_'));
		field("coverage").set(null, new HashMap<String, Integer>());
		Future<?> first = Executors.newSingleThreadExecutor().submit(() -> {
			CoverageMeasurer.runTestsWithCoverage(new String[] { "", "", app.getPath() });
			return null;
		});
		// Spins until the background run has counted its first word.
		while (((HashMap<?, ?>) field("coverage").get(null)).isEmpty())
			Thread.onSpinWait();
		CoverageMeasurer.runTestsWithCoverage(new String[] { "", "", other.getPath() });
		first.get();
		// Neither report holds the other run's words, and the first report keeps its full count.
		assertEquals(Set.of("Covered: 1", "\"page\" : 1000000"), lines(report));
		assertEquals(Set.of("Covered: 1", "\"root\" : 1"), lines(otherReport));
	}

	@Test
	public void beenHereCountsAndReportCoverageFallsBackToTheTestsFolder() throws Exception {
		// An empty reportFile makes reportCoverage fall back to TESTS/report.txt.
		field("reportFile").set(null, "");
		field("coverage").set(null, new HashMap<String, Integer>());
		String report = willMake(TESTS + "/report.txt");
		CoverageMeasurer.beenHere("\"x\"");
		CoverageMeasurer.beenHere("\"y\"");
		CoverageMeasurer.beenHere("\"x\"");
		CoverageMeasurer.reportCoverage();
		assertEquals(Set.of("Covered: 2", "\"x\" : 2", "\"y\" : 1"), lines(report));
	}

	@Test
	public void invokeStrategyWithCoverageReturnsTheResultAndWritesTheLogs() throws Exception {
		String folder = tmp.getRoot() + "/t1";
		// Input "ok" returns "done" after printing hello and hitting p1 twice; these land in
		// console.log and report.txt.
		assertEquals("\"done\"", invoke("test", jar, folder, "ok").toString());
		assertEquals("hello", Files.readString(Path.of(folder, "console.log")));
		assertEquals(Set.of("Covered: 1", "\"p1\" : 2"), lines(folder + "/report.txt"));
	}

	@Test
	public void aCrashReturnsCrashedAndLogsIntoTheFolderWithC() throws Exception {
		// Cases of strategy, input and expected log text: a failing strategy, an undefined one, an
		// exit with 1, and endless recursion.
		String[][] cases = { { "test", "fail", "test" }, { "none", "ok", "Undefined strategy: none" },
				{ "test", "die", "Exit with value 1\ntest" }, { "test", "loop", "test" } };
		for (String[] c : cases) {
			String folder = tmp.newFolder().getPath();
			assertEquals("\"crashed\"", invoke(c[0], jar, folder, c[1]).toString());
			// Crash files go to the folder path with c appended, a sibling folder rather than a
			// child.
			assertTrue(Files.readString(Path.of(folder + "c", "crashed.log")).contains(c[2]));
			assertTrue(new File(folder + "c/console.log").exists() && new File(folder + "c/report.txt").exists());
		}
	}

	@Test
	public void anExitWithValue0ReturnsTheRecordedErrorsOrTheCurrentTerm() {
		String folder = tmp.getRoot() + "/t1";
		// "errors" records e1 and exits with 0, giving an Errors tuple; "exit" records nothing and
		// gives back the unchanged current term.
		assertEquals("(\"Errors\",[\"e1\"])", invoke("test", jar, folder, "errors").toString());
		assertEquals("\"exit\"", invoke("test", jar, folder, "exit").toString());
	}

	@Test
	public void aJarThatCannotBeLoadedReturnsWhy() throws Exception {
		String text = tmp.newFile("text.jar").toURI().toString();
		String folder = tmp.getRoot() + "/t1";
		// A URL without a scheme, a missing file, and an empty file with no zip entries each give
		// a string naming the failure.
		assertEquals("\"Jar Loading Failed: MalFormedURLException!\"", invoke("test", "no url", folder, "ok").toString());
		assertEquals("\"Jar Loading Failed: IOException!\"", invoke("test", jar + ".missing", folder, "ok").toString());
		assertEquals("\"Jar Loading Failed: IncompatibleJarException!\"", invoke("test", text, folder, "ok").toString());
	}
}
