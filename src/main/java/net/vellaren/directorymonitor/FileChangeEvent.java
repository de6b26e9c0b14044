package net.vellaren.directorymonitor;

import java.io.File;

/**
 * A simple class describing how an individual file has changed.
 *
 * @see SubjectDir
 * @see FileChangeType
 */
public class FileChangeEvent {

	/**
	 * Both fields are set only by the constructor; the event has no setters.
	 */
	private FileChangeType action;
	private File file;
	
	/**
	 * Create a new instance with specific properties.
	 * @param affectedFile The file that has changed.
	 * @param action How it has changed.
	 */
	public FileChangeEvent(File affectedFile, FileChangeType action)
	{
		super();
		this.file = affectedFile;
		this.action = action;
	}
	
	/**
	 * What happened to the file.
	 * @return Type of the change.
	 */
	public FileChangeType getAction()
	{
		return action;
	}
	
	/**
	 * The affected file.
	 * @return File.
	 */
	public File getFile()
	{
		return file;
	}
	
	/**
	 * Create a human understandable description of the change.
	 */
	public String toString()
	{
		// Uses the enum constant name, e.g. "/data/a.txt was ADDED".
		return file + " was " + action;
	}


}
