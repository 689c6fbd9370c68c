/*
 * Holds one coverage point's ID, type, file name, rule name and location as strings, which the
 * constructor sets and the getters only read.
 */
package Coverage;

public class CoveragePoint {
	public static final String COV_S_S = "__STRATEGY_START__";
	public static final String COV_S_E = "__STRATEGY_END__";
	public static final String COV_R_S = "__RULE_START__";
	public static final String COV_R_E = "__RULE_END__";
	public static final String COV_R_N = "__RULE_NO_COND__";
	private String ID;
	private String type;
	private String fileName;
	private String ruleName;
	private String location;

	/**
	 * The arguments are in the same order as subterms 0 to 4 of a coverage term.
	 */
	public CoveragePoint(String ID, String type, String fileName, String ruleName, String location) 
	{
		this.ID = ID;
		this.type = type;
		this.fileName = fileName;
		this.ruleName = ruleName;
		this.location = location;
	}

	public String getID() {
		return ID;
	}

	public String getType() {
		return type;
	}

	public String getFileName() {
		return fileName;
	}

	public String getRuleName() {
		return ruleName;
	}

	public String getLocation() {
		return location;
	}
	
	/**
	 * Leaves out the file name and the location.
	 */
	public String toString()
	{
		return ID + " " + type + " " + ruleName;
	}
}
