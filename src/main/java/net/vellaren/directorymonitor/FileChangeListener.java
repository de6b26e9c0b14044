package net.vellaren.directorymonitor;

import java.util.EventListener;

/**
 * This interface is used by classes to be notified of
 * changes in a file hierarchy.
 * 
 * @see SubjectDir
 * @see FileChangeEvent
 *
 */
public interface FileChangeListener extends EventListener {

	/**
	 * Called when a subject directory reported
	 * file changed.
	 * 
	 * @param e The file change event that happened.
	 */
	public void fileChanged(FileChangeEvent e);
}
