package net.vellaren.swtvideo.io;

import java.io.FilenameFilter;

/**
 * A FilenameFilter for reading from directory.
 * 
 */

public interface BetterFilenameFilter extends FilenameFilter {
	/**
	 * Get a string representation of the patterns this filter accepts.
	 * 
	 * @return a String representation of the patterns accepted by this
	 *         FilenameFilter.
	 */
	String getPattern();
}
