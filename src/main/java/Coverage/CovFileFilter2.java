/*
 * Accepts only files named exactly report.txt, in any directory.
 */
package Coverage;

import java.io.File;
import java.io.FilenameFilter;

class CovFileFilter2 implements FilenameFilter {
	public boolean accept(File dir, String name) {
		if (name.equals("report.txt"))
			return true;
		return false;
	}
}
