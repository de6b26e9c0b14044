package galmenex.data;

import java.io.File;
import java.io.Serializable;

/**
 * A java.io.File that remembers its last modification time and the name of the data set
 * loaded from it.
 */
public class DataFile extends File implements Serializable {
	/**
	 * A default serializable UID
	 */
	private static final long serialVersionUID = 393570266175683313L;

	/** The timestamp when this file was last modified, taken at construction. */
	private long lastModified;
	/** The name of this data set when it is loaded. */
	private String dataSetName;
	/** Initializes the lastModified field from this file's data. */
	private void initLastModified() {
		// The timestamp is read once, here. Later edits on disk do not change it, which is what
		// lets canReplace spot a newer file at the same path. File.lastModified gives 0 for a
		// missing file.
		lastModified = this.lastModified();
	}
	/** Sorts files first by their path, then by their date last modified. */
	public int compareTo(DataFile pathname) {
		// The path decides the order. The timestamp only breaks ties between equal paths.
		int result = super.compareTo(pathname);
		if (result == 0)
			return (new Long(lastModified)).compareTo(pathname.lastModified);
		else
			return result;
	}
	
	/** Returns true if the two files have the same path; the modification time is ignored. */
	@Override
	public boolean equals(Object obj) {
		// The timestamp is left out so that equals stays consistent with hashCode, which also
		// depends only on the path.
		boolean sameFile = super.equals(obj);
		return sameFile;
	}
	/** The hash code of this doesn't change even if the file does and has a new timestamp. */
	@Override
	public int hashCode() {
		// Only Integer.MAX_VALUE itself maps to 0. The result keeps the sign of the path's hash.
		return super.hashCode() % Integer.MAX_VALUE;
	}
	/**
	 * Returns true if this file could replace the other file. This happens if the paths are the 
	 * same, but the timestamps are different.
	 */
	public boolean canReplace(File other) {
		// A DataFile argument uses its stored snapshot, and a plain File is read from disk now.
		// Any timestamp difference counts, older as well as newer.
		if (super.equals(other) && lastModified != (other instanceof DataFile
				? ((DataFile) other).lastModified : other.lastModified()))
			return true;
		else
			return false;
	}
	
	/**
	 * Creates a new DataFile
	 * @param pathname
	 */
	public DataFile(String pathname) {
		this(pathname, null);
	}
	/**
	 * Creates a new DataFile
	 * @param path
	 */
	public DataFile(File path) {
		// Only the path is taken, so the data set name is null and the timestamp is read again.
		this(path.getPath(), null);
	}
	/**
	 * Creates a new DataFile
	 * @param pathname
	 * @param dataSetName
	 */
	public DataFile(String pathname, String dataSetName) {
		super(pathname);
		initLastModified();
		this.dataSetName  = dataSetName;
	}
	
	/**
	 * @return the dataSetName
	 */
	public String getDataSetName() {
		return dataSetName;
	}
	/**
	 * @param dataSetName the dataSetName to set
	 */
	public void setDataSetName(String dataSetName) {
		this.dataSetName = dataSetName;
	}
	
	public long getLastModified() {
		return lastModified;
	}

	/** Returns an array of all the files in this directory, or null if this is not a directory. */
	public DataFile[] listDataFiles() {
		File[] files = null;
		// listFiles gives null when this is not a directory or on an I/O error, and that null is
		// passed on.
		files = this.listFiles();
		DataFile[] dataFiles = null;
		if (files != null) {
			dataFiles = new DataFile[files.length];
			for (int i = 0; i < files.length; i++) {
				// Each entry takes its own timestamp snapshot at this point.
				dataFiles[i] = new DataFile(files[i]);
			}
		}
		return dataFiles;
	}
	
	/** Returns the parent. If the parent is null, null is returned. */
	public DataFile getParentDataFile() {
		String parent = getParent();
		if (parent == null)
			return null;
		else
			return new DataFile(parent);
	}
}
