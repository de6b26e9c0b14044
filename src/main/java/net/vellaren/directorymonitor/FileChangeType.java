package net.vellaren.directorymonitor;

/**
 * Declares the actions that may have happened when a file changes.
 * 
 *
 * @see FileChangeEvent
 * @see FileChangeListener
 */
public enum FileChangeType {
 
	/** A file has been added. */
	ADDED,
	
	/** A file has been removed.*/
	REMOVED;
}
