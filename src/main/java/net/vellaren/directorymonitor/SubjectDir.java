package net.vellaren.directorymonitor;

import galmenex.data.DataFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Timer;
import javax.swing.event.EventListenerList;

/**
 *	Represents a subtree of files, and has facilities to help determine 
 *	changes to these files.
 *
 * @see FileChangeListener
 *
 */
public class SubjectDir extends DataFile {
	
	/**
	 * Snapshot from the previous scan, used as the baseline for the next diff.
	 */
	private HashSet<File> oldChildren;
	
	/**
	 * Swing Timer ticks run on the event dispatch thread, so refresh() and every listener callback
	 * run there too.
	 */
	private Timer timer;
	
	EventListenerList listeners = new EventListenerList();
	
	private static final double DEFAULT_REFRESH_INTERVAL = 5.0;
	
	
	/**
	 * Create a new instance that reports on the entire subtree
	 * under the provided file. 
	 * 
	 * <p> The subtree files are polled every 5 seconds.
	 * @param root Defines the subtree.
	 * @throws IOException Problem reading the directory tree.
	 */
	public SubjectDir(DataFile root) throws IOException
	{
		this(root, 5000);
	}
	
	/**
	 * Create a new instance that reports all the files under the provided file.
	 * 
	 * @param root The root of the subtree.
	 * @param delay Milliseconds to wait between polling the subject directory.
	 * @see FileChangeEvent
	 * @throws IOException 
	 */
	public SubjectDir(File root, int delay) throws IOException
	{
		super(root.getPath());
		
		timer = new Timer(delay, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refresh();
			}		
		}
		);
		// Ticks that pile up behind a slow scan are merged into a single refresh.
		timer.setCoalesce(true);
		// Polling starts as soon as the object is constructed.
		start();
	}
	
	/**
	 * Begin periodically polling the file system.
	 * 
	 * <p>
	 * The current contents of the file system are read first
	 * and used as the baseline; a failure to read them is printed.
	 */
	public void start()
	{
		try {
			// The baseline is read before the timer starts, so the first refresh reports only
			// later changes. If the read fails, the timer is not started.
			oldChildren = getFileSet();
			timer.start();
		} catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Stop polling for changes in files.
	 */
	public void stop()
	{
		timer.stop();
	}
	
	
	
	/**
	 * Construct a set of all the files under a file, including the file itself.
	 * Directories whose name contains "cam" are not descended into.
	 * 
	 * @return The files under the directory.
	 * @throws IOException Error scanning directory.
	 */
	public HashSet<File> getFileSet() throws IOException
	{
		// Presized to the previous snapshot, or 1000 before the first one.
		HashSet<File> files = getEmptyHashSet();
		LinkedList<File> toScan = new LinkedList<File>();
		toScan.add(this);
		
		while( !toScan.isEmpty())
		{
			File curr = toScan.remove();
			files.add(curr);
			if(!curr.isDirectory() ) 
			{	continue;}
			else
			{
				// A matching directory is still added to the set; only its contents are skipped.
				if(curr.getName().toLowerCase().contains("cam"))
				{ continue;}
				
				File[] theseFiles = curr.listFiles();
				// listFiles returns null when the directory cannot be read. The directory itself
				// stays in the set.
				if(theseFiles != null)
				{
					// Children go to the front of the queue, so the walk is depth first.
					toScan.addAll(0, Arrays.asList(curr.listFiles()));
				}
				else
				{
					System.err.println("Could not read " + curr);
				}
			}
		}
		
		
		return files;
	}
	

	
	private HashSet<File> getEmptyHashSet()
	{
		int size;
		if(oldChildren == null)
		{
			size = 1000;
		}
		else
		{
			size = oldChildren.size();
		}
		
		return new HashSet<File>(size);

	}
	
	


	/**
	 * Scan and report what changed in the filesystem since last called.
	 * 
	 * @return A listing of all changes since the last time this method was called.
	 * @throws IOException
	 */
	private	List<FileChangeEvent> findAllChanges() throws IOException
	{
		HashSet<File> currentState = getFileSet();
		List<FileChangeEvent> changes = findSetDifferences(currentState, oldChildren);
		// The baseline is replaced only after the diff succeeds, so each change is reported once.
		oldChildren = currentState;
		return changes;
	}
	
	
	private List<FileChangeEvent> findSetDifferences(HashSet<File> newSet, HashSet<File> oldSet)
	{
		List<FileChangeEvent> changes = new  LinkedList<FileChangeEvent>();
		
		// The containsAll checks avoid cloning when nothing was removed or added. Removals are
		// listed before additions.
		if(!newSet.containsAll(oldSet))
		{
			// Works on a clone so that neither snapshot is modified.
			HashSet<File> removedSet = (HashSet<File>)oldSet.clone();
			removedSet.removeAll(newSet);
			for(File removed:removedSet)
			{
				changes.add(new FileChangeEvent(removed, FileChangeType.REMOVED));
			}
		}
				
		if(!oldSet.containsAll(newSet))
		{
			HashSet<File> addedSet = (HashSet<File>)newSet.clone();
			addedSet.removeAll(oldSet);
			for(File added:addedSet)
			{
				changes.add(new FileChangeEvent(added, FileChangeType.ADDED));
			}
		}
		
		return changes;
	}
	

	private void fireFileChangeEvents(List<FileChangeEvent> changes)
	{
		FileChangeListener[] toNotify = listeners.getListeners(FileChangeListener.class);
		// Each event goes to every listener before the next event is sent.
		for(FileChangeEvent event:changes)
		{
			for(FileChangeListener listener:toNotify)
			{
				listener.fileChanged(event);
			}
		}
	}
	
	/**
	 * Add a {@link FileChangeListener} that will be notified whenever a file in this subtree
	 * changes.
	 * 
	 * @param listener Callback for file changes.
	 * @see FileChangeListener
	 */
	public void addFileChangeListener(FileChangeListener listener) {

		listeners.add(FileChangeListener.class, listener);
	}

	/**
	 * Remove a {@link FileChangeListener}.  It will no longer hear about file changes.
	 * @param listener Callback to remove.
	 * @see FileChangeListener
	 */
	public void removeFileChangeListener(FileChangeListener listener)
	{
		listeners.remove(FileChangeListener.class, listener);
	}

	
	/**
	 * Scan the subject directory and fire off events if anything has changed.
	 */
	public void refresh()
	{

		try
		{
			List<FileChangeEvent> changes = findAllChanges();
			fireFileChangeEvents(changes);
		}catch(IOException e1){
			// On failure the old snapshot is kept, so the changes show up on the next successful
			// scan.
			System.err.println(e1.getMessage());
		}
		
	}
}
