// Test data: a compiled strategy whose input string says what it does.
package strategies;

import org.spoofax.interpreter.core.Tools;
import org.spoofax.interpreter.terms.IStrategoTerm;
import org.spoofax.interpreter.terms.ITermFactory;
import org.strategoxt.lang.CompiledStrategy;
import org.strategoxt.lang.Context;
import org.strategoxt.lang.StrategyExit;

import Coverage.CoverageMeasurer;

public class test_0_0 extends CompiledStrategy {
	/**
	 * loadJars reads this static instance to register the class as strategy test.
	 */
	public static final test_0_0 instance = new test_0_0();

	public IStrategoTerm invoke(Context context, IStrategoTerm current) {
		ITermFactory f = context.getFactory();
		switch (Tools.asJavaString(current)) {
		case "ok":
			CoverageMeasurer.beenHere("\"p1\"");
			CoverageMeasurer.beenHere("\"p1\"");
			context.getIOAgent().printOut("hello");
			return f.makeString("done");
		case "errors":
			// Records e1 under AllErrors for the key [DR_DUMMY], then, having no break, goes on to
			// exit with 0.
			context.setDynamicRule(f.makeString("AllErrors"),
					f.makeListCons(f.makeAppl(f.makeConstructor("DR_DUMMY", 0)), f.makeList()),
					f.makeList(f.makeString("e1")));
		case "exit":
			throw new StrategyExit(0);
		case "die":
			throw new StrategyExit(1);
		case "loop":
			// Recurses without end until the stack overflows.
			return invoke(context, current);
		default:
			// Other inputs fail, since null is a failed result.
			return null;
		}
	}
}
