/*
 * Filters a directory listing down to regular files named *.cov, so a folder called d.cov is
 * refused.
 */
package Coverage;

import java.io.File;
import java.io.FilenameFilter;

class CovFileFilter implements FilenameFilter {
	/**
	 * Accepts only files whose name ends in .cov, the coverage-point files.
	 */
	public boolean accept(File dir, String name) {
		return name.endsWith(".cov") && new File(dir, name).isFile();
	}
}
