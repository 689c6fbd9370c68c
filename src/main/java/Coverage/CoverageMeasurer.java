/*
 * Collects how often each coverage point is hit while Stratego code runs, writes those counts to
 * report files, and later compares the reports with every known point. The instrumented code calls
 * beenHere, which counts hits in the static coverage map. runTestsWithCoverage and
 * invokeStrategyWithCoverage reset that map, run the code, and then have reportCoverage write the
 * map to the path held in the static reportFile. A failed or crashed run also writes crashed.log
 * and console.log into the test folder with "c" appended. missingStrategies must run
 * loadCoveragePoints first, so that both point maps are filled before it lists the points that no
 * report.txt mentions.
 */
package Coverage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.spoofax.interpreter.core.InterpreterErrorExit;
import org.spoofax.interpreter.core.InterpreterException;
import org.spoofax.interpreter.core.InterpreterExit;
import org.spoofax.interpreter.core.Tools;
import org.spoofax.interpreter.core.UndefinedStrategyException;
import org.spoofax.interpreter.library.LoggingIOAgent;
import org.spoofax.interpreter.terms.IStrategoList;
import org.spoofax.interpreter.terms.IStrategoTerm;
import org.spoofax.interpreter.terms.IStrategoTuple;
import org.spoofax.interpreter.terms.ITermFactory;
import org.strategoxt.HybridInterpreter;
import org.strategoxt.IncompatibleJarException;
import org.strategoxt.NoInteropRegistererJarException;
import org.strategoxt.lang.Context;
import org.strategoxt.lang.Term;
import org.strategoxt.stratego_lib.dr_lookup_rule_0_2;

public class CoverageMeasurer {
	
	/**
	 * Keyed by the unquoted ID in subterm 0 of each coverage term; stays null until
	 * loadCoveragePoints runs.
	 */
	private static HashMap<String, CoveragePoint> allCoveragePoints = null;
	/**
	 * Holds the same keys as allCoveragePoints; its key set is the full list of IDs that
	 * missingStrategies checks against.
	 */
	private static HashMap<String, IStrategoTerm> allCovATERMs = null;
	/**
	 * Hit count per ID; each run replaces it with an empty map, so counts from earlier runs are
	 * dropped.
	 */
	private static HashMap<String,Integer> coverage = new HashMap<String,Integer>();
	
	/**
	 * Destination of reportCoverage; when it is empty, reportCoverage uses a default report.txt
	 * path and keeps that path here.
	 */
	private static String reportFile = "";
	
	// Lists the coverage points that no report covers
	public static void main(String[] args) {
		missingStrategies();
	}
	
	// Routine to gather all available coverage points from the Coverage Files
	private static void loadCoveragePoints() {
		// Both maps are recreated, so a second call drops every point loaded before.
		allCoveragePoints = new HashMap<String, CoveragePoint>();
		allCovATERMs = new HashMap<String, IStrategoTerm>();
		HybridInterpreter runtime = new HybridInterpreter();
		ITermFactory factory = runtime.getFactory();
		
		File myDir = new File("/home/tester/Documents/Stratego/Tests");
		
		System.out.println(myDir.getAbsolutePath());
		System.out.println(myDir.listFiles(new CovFileFilter()).length);
		
		for(File file:myDir.listFiles(new CovFileFilter())){
			try {
				// The file path is the current term for ReadFromFile; its result must have the
				// list that storeCovTerms reads as subterm 0.
				runtime.setCurrent(factory.makeString(file.getAbsolutePath()));
				runtime.invoke("ReadFromFile");
				storeCovTerms(runtime.current());
			} catch (InterpreterErrorExit e) {
				// Any interpreter failure while reading a coverage file ends the process with
				// status -1, so the comparison never runs on a partial set.
				e.printStackTrace();
				System.exit(-1);
			} catch (InterpreterExit e) {
				e.printStackTrace();
				System.exit(-1);
			} catch (UndefinedStrategyException e) {
				e.printStackTrace();
				System.exit(-1);
			} catch (InterpreterException e) {
				e.printStackTrace();
				System.exit(-1);
			} 
		}
		System.out.println("Done parsing all Coverage Entry Points!" );
	}
	
	/**
	 * Fills both maps with loadCoveragePoints first. Reads every report.txt exactly two
	 * directory levels below the tests folder and writes the IDs no report mentions.
	 */
	public static void missingStrategies() {
		loadCoveragePoints();
		File myDir = new File("/Users/tester/Documents/VMShare/Tests");
		BufferedReader br;
		// Starts with every ID; each ID found in a report is removed once, and later mentions of
		// it remove nothing.
		ArrayList<String> notCovered = new ArrayList<String>(allCovATERMs.keySet());
		int allStrategies = notCovered.size();
		int num = 0;
		try {
			for(File dir: myDir.listFiles()){
				if(dir.isDirectory()){
					for(File resultDir: dir.listFiles()){
						if(resultDir.isDirectory()){
							for(File file: resultDir.listFiles(new CovFileFilter2())){
								num++;
								System.out.println("File:"+file.getName());
								System.out.println("Files:"+num+"/"+2000);
								br = new BufferedReader(new FileReader(file));
								String line = br.readLine();
								// The first line is skipped because reportCoverage writes a
								// "Covered:" header line there.
								line = br.readLine();
								while(line != null){
									// parts[1] is the text between the first and second double
									// quote, e.g. a line x"abc"y gives abc.
									String[] parts = line.split("\"");
									if(!allCovATERMs.containsKey(parts[1])){
										// An ID that no coverage file declared is printed, and the
										// process exits with status 0 without writing the report.
										System.out.println(parts[1]);
										System.exit(0);
									} else{
										notCovered.remove(parts[1]);
									}
									line = br.readLine();
								}
								br.close();
								// Covered equals all IDs minus those still listed, e.g. 120 IDs
								// with 30 left prints 90/120.
								System.out.println("Covered:"+(allStrategies-notCovered.size())+"/"+allStrategies);
							}
						}
					}
				}
			}
		} catch (FileNotFoundException e) {
			// An I/O error ends the scan, but the report below is still written with whatever IDs
			// have not been removed yet.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Collections.sort(notCovered, new Comparator<String>() {
	        @Override
	        public int compare(String s1, String s2) {
	            return s1.compareTo(s2);
	        }
	    });
		try {
			// FileWriter truncates any existing report.
			PrintWriter wr = new PrintWriter(new FileWriter("/Users/tester/Documents/Report"));
			for(String str:notCovered){
				CoveragePoint cp = allCoveragePoints.get(str);
				// cp is found for every ID, because storeCovTerms puts each ID into both maps
				// together.
				wr.println(str +"    "+cp.getRuleName()+"    "+cp.getType());
			}
			wr.flush();
			wr.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	// Store the coverage ATerms and their CoveragePoint descriptions, keyed by ID
	private static void storeCovTerms(IStrategoTerm covPoints) {
		// Each list element needs five subterms: ID, type, file name, rule name and location, in
		// the order the CoveragePoint constructor takes them.
		IStrategoList list = (IStrategoList)covPoints.getSubterm(0);
		for(int i = 0 ; i < list.getSubtermCount(); i++){
			IStrategoTerm covAterm = list.getSubterm(i);
			// A later term with the same ID overwrites the earlier one in both maps.
			allCovATERMs.put(Tools.asJavaString(covAterm.getSubterm(0)), covAterm);
			allCoveragePoints.put(Tools.asJavaString(covAterm.getSubterm(0)), 
					new CoveragePoint(covAterm.getSubterm(0).toString(), 
							covAterm.getSubterm(1).toString(), 
							covAterm.getSubterm(2).toString(), 
							covAterm.getSubterm(3).toString(), 
							covAterm.getSubterm(4).toString()));
		}
	}

	
	/**
	 * Runs the webdslc main with args and reports coverage to a file named from args[2], with
	 * slashes and dots replaced, e.g. "a/b.app" becomes "a_b_app". The class lock is held for the
	 * whole run, so concurrent calls do not share one map or report path. If main throws,
	 * InvocationTargetException is caught and no report is written.
	 */
	public static void runTestsWithCoverage(String[] args) throws SecurityException, NoInteropRegistererJarException, MalformedURLException, IncompatibleJarException, IOException{
		try {
			synchronized(CoverageMeasurer.class){
			reportFile = "/home/tester/Documents/Stratego/Tests/Coverage2/"+args[2].replace('/', '_').replace('.', '_');
			coverage = new HashMap<String,Integer>();
			Method m = Class.forName("org.webdsl.webdslc.Main").getDeclaredMethod("main", String[].class);
			// The cast passes the array as the single String[] argument instead of spreading it as
			// varargs.
			m.invoke(null, (Object)args);
			reportCoverage(reportFile);
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The string argument is never read by the overload; the destination is always reportFile.
	 */
	public static void reportCoverage() throws IOException {
		reportCoverage("");
	}
	
	
	public static void reportCoverage(String filename){
		synchronized(CoverageMeasurer.class){	

			try {
				if(reportFile.length()==0)
					reportFile = "/home/tester/Documents/Stratego/Tests/report.txt";
				// Creates the parent folders first, so FileWriter can open a file in a new folder.
				checkPath(reportFile);
				PrintWriter wr = new PrintWriter(new FileWriter(reportFile));
				try {
					// The count is the number of distinct IDs hit; the lines after it follow
					// HashMap order, so that order is not fixed.
					wr.println("Covered: "+coverage.keySet().size());
					for(String key:coverage.keySet()){
						wr.println(key+" : "+coverage.get(key));
					}
					wr.flush();
				} finally{
					wr.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			System.out.println("Covered: "+coverage.keySet().size());
		}
	}
	
	
	// Report Crashes based on the latest stack trace obtained
	private static IStrategoTerm reportFailure(String errorMessage, HybridInterpreter runtime, String testFolder) {
		// The trace is the compiled context's latest stack trace, so it describes the run that
		// just failed.
		String[] trace = runtime.getCompiledContext().getTrace();
		
		IStrategoTerm result;
		try{
			String path = testFolder+"/"+"crashed.log";
			checkPath(path);
			PrintWriter wr = new PrintWriter(new FileWriter(path));
			try{
				wr.println(errorMessage);
				for(String message:trace){
					wr.println(message);
				}
			} finally{
				wr.flush();
				wr.close();
			}
			// The host gets the string term "crashed" instead of a result.
			result = runtime.getFactory().makeString("crashed");
		} catch (IOException e) {
			e.printStackTrace();
			result =  runtime.getFactory().makeString("Could not report crash: IOException!");
		}
		return result;
	}
	
	public static IStrategoTerm invokeStrategyWithCoverage(Context hostContext, 
			String strategyName, 
			String packageURL, 
			String testFolder, 
			IStrategoTerm input){
		// Each call gets an empty coverage map and a fresh interpreter, so code loaded from
		// earlier jars does not carry over.
		coverage = new HashMap<String, Integer>();
		HybridInterpreter runtime = new HybridInterpreter();
		
		try {
			runtime.loadJars(new URL[]{new URL(packageURL)});
		} catch (IncompatibleJarException e4) {
			System.out.println("Jar1");
			e4.printStackTrace();
			// A failed jar load returns an error string at once; no console, coverage or crash
			// files are written for it.
			return hostContext.getFactory().makeString("Jar Loading Failed: IncompatibleJarException!");
		} catch (SecurityException e4) {
			System.out.println("Jar2");
			e4.printStackTrace();
			return hostContext.getFactory().makeString("Jar Loading Failed: SecurityException!");
		} catch (MalformedURLException e4) {
			System.out.println("Jar3");
			e4.printStackTrace();
			return hostContext.getFactory().makeString("Jar Loading Failed: MalFormedURLException!");
		} catch (IOException e4) {
			System.out.println("Jar4");
			e4.printStackTrace();
			return hostContext.getFactory().makeString("Jar Loading Failed: IOException!");
		}
		
		ITermFactory factory = runtime.getFactory();
	
		IStrategoTerm result;
		// Captures the strategy's console output, which the finally block writes to console.log.
		LoggingIOAgent ioAgent = new LoggingIOAgent();
		
		
		try {
			runtime.init();
			runtime.setIOAgent(ioAgent);
			runtime.setCurrent(input);
			boolean success = runtime.invoke(strategyName);
			
			//If the strategy fails or returns null, we report a failure.
			IStrategoTerm term = runtime.current();
			// A failed strategy moves every file written later into the folder with "c" appended,
			// e.g. "t1" becomes "t1c", because the finally block uses the changed testFolder.
			if(!success || term == null){
				testFolder += "c";
				result = reportFailure("", runtime, testFolder);
			} else {
				result = term;
			}
				
		} catch(OutOfMemoryError e1){
			System.out.println("OutOfMemoryError");
			testFolder +="c";
			result = reportFailure(e1.getMessage(), runtime, testFolder);
		} catch(StackOverflowError e1){
			System.out.println("StackOverflow");
			testFolder +="c";
			result = reportFailure(e1.getMessage(), runtime, testFolder);
		}catch (InterpreterErrorExit  e) {
			System.out.println("IErrorExit");
			testFolder +="c";
			result = reportFailure(e.getMessage(), runtime, testFolder);
		} catch (InterpreterExit e) {
			System.out.println("IExit");
			testFolder +="c";
			result = reportFailure(e.getMessage(), runtime, testFolder);
		} catch (UndefinedStrategyException e) {
			System.out.println("UndefStrat");
			testFolder +="c";
			result = reportFailure(e.getMessage(), runtime, testFolder);
		} catch (InterpreterException e) {
			// An InterpreterException caused by a plain exit, not an error exit, counts as normal
			// completion.
			if( e.getCause() instanceof InterpreterExit && !(e.getCause() instanceof InterpreterErrorExit)){
				runtime.getCompiledContext().printStackTrace();
				System.out.println("IExit2");
				// NO ERROR!
				IStrategoTerm term = runtime.current();
				if(term == null){
					testFolder += "c";
					result = reportFailure("", runtime, testFolder);
				} else {
					// If the AllErrors lookup returns null, the current term is returned;
					// otherwise the result is ("Errors", errors).
					IStrategoTerm errors = bagof(runtime, "AllErrors");
					if(errors == null){
						// No errors recorded, return the current term
						result = runtime.current();
					} else{
					result = factory.makeTuple(factory.makeString("Errors"),errors);
					}
				}
			} else {
				System.out.println("IE");
				testFolder += "c";
				result = reportFailure(e.getMessage(), runtime, testFolder);
			}
		}
		finally{
			try {
				// Runs on every path after the jar loads, so each run writes console.log and
				// report.txt into the same folder as any crash log.
				reportConsoleOutput(testFolder, ioAgent);
				reportFile = testFolder+"/report.txt";
				reportCoverage();
				runtime.getCompiledContext().getIOAgent().closeAllFiles();
			} catch (IOException e) {
				System.out.println("coverage1");
				e.printStackTrace();
				// An IOException here replaces any result computed above with an error string.
				result = factory.makeString("Could not report coverage: IOException!");
			}
		}
		return result;
	}
	
	// Make sure a path exists, create if it doesn't
	private static void checkPath(String path) {
		File myfile = new File(path);
		File parent = myfile.getParentFile();
		// A bare file name has no parent folder, so nothing is created.
		if(parent != null){
			parent.mkdirs();
		}
	}

	// Write the output logged during the run to console.log in the test folder
	private static void reportConsoleOutput(String testFolder, LoggingIOAgent ioAgent) {
		try{
			String path = testFolder+"/"+"console.log";
			checkPath(path);
			PrintWriter wr = new PrintWriter(new FileWriter(path));
			try{
				wr.write(ioAgent.getLog());
			} finally{
				wr.flush();
			wr.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	// Convert the coverage hash-table to an ATerm list of (ID, count) tuples
	private static IStrategoTerm createCoverageTerm(ITermFactory factory){
		ArrayList<IStrategoTuple> list = new ArrayList<IStrategoTuple>();
		for(String key:coverage.keySet()){
			IStrategoTuple tuple = factory.makeTuple(
					factory.makeString(key), factory.makeInt(coverage.get(key)));
			list.add(tuple);
		}
		return factory.makeList(list);
	}
	
	private static IStrategoTerm bagof(HybridInterpreter runtime, String ruleName){
		ITermFactory termFactory = runtime.getFactory();
		// Builds the one-element list [DR_DUMMY()] that is passed to dr_lookup_rule along with the
		// rule name.
		IStrategoTerm constCons0 = termFactory.makeListCons(
	            			 termFactory.makeAppl(termFactory.makeConstructor("DR_DUMMY", 0), Term.NO_TERMS),
	            			 termFactory.makeList(Term.NO_TERMS));
		
        return dr_lookup_rule_0_2.instance.invoke(runtime.getCompiledContext(), null, termFactory.makeString(ruleName), constCons0);
	
}
	
	// Increments the coverage hash-table entry for the given coverage point
	public static void beenHere(String ID){
		if(coverage != null){
			if(coverage.containsKey(ID))
				coverage.put(ID, coverage.get(ID)+1);
			else
				coverage.put(ID,1);
		}
	}
}
