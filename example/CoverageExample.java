// The README's example: plays the Stratego test harness. Arguments: the URL of a jar of compiled
// strategies, a test folder and an application file.
import org.spoofax.interpreter.terms.IStrategoTerm;
import org.strategoxt.HybridInterpreter;
import org.strategoxt.lang.Context;

import Coverage.CoverageMeasurer;

/**
 * Runs one compile of an application with coverage, then a second, separate measured run over the
 * same application file.
 */
public class CoverageExample {
	public static void main(String[] args) throws Exception {
		Context hostContext = new HybridInterpreter().getCompiledContext();
		// Runs webdslc from the jar at URL args[0] on the string term args[2], logging into folder
		// args[1]; failures come back as string terms such as "crashed", not as exceptions.
		IStrategoTerm result = CoverageMeasurer.invokeStrategyWithCoverage(hostContext, "webdslc", args[0], args[1],
				hostContext.getFactory().makeString(args[2]));
		System.out.println("Result: " + result);
		// Reads args[2] again as the application file and writes its hit counts to a report named
		// after that path.
		CoverageMeasurer.runTestsWithCoverage(args);
	}
}
