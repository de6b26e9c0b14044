package galmenex.data;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Maintains a list of data sets that have either already been loaded, or that could be loaded.
 */
public class DataSetListModel {
	/** The list of receivers who want to be notified when the group of available data sets changes.*/
	private LinkedList<AvailableDataSetListener> listeners = new LinkedList<AvailableDataSetListener>();
	/** The main data structure. This holds the data sources. */
	private TreeMap<DataFile, AbstractDataSet> dataSets = new TreeMap<DataFile, AbstractDataSet>();
	/** The shared instance, created on first use. */
	private static DataSetListModel theModel = null;
	
	/**
	 * Private, so getModel is the only way to get an instance.
	 */
	private DataSetListModel() {	
	}
	
	/**
	 * Returns the one true model! 
	 */
	public static DataSetListModel getModel() {
		// Created lazily on the first call, and every later caller shares this instance.
		if (theModel == null)
			theModel = new DataSetListModel();
		return theModel;
	}
	
	/**
	 * Returns a sorted copy of the data sets known to this class. 
	 */
	public SortedSet<AbstractDataSet> getDataSets() {
		// The copy is ordered by AbstractDataSet.compareTo. Data sets that compare equal collapse
		// into one entry in the result.
		return new TreeSet<AbstractDataSet>(dataSets.values());
	}
	
	
	/**
	 * Given a collection of files that could be loaded, this method returns the ones that have not 
	 * been loaded.
	 * @param nowAvailable
	 */
	public Set<DataFile> findUnloadedFiles(Collection<DataFile> nowAvailable) {
		// Works on a sorted copy, so the caller's collection is never modified. Entries matching a
		// key of the model under natural ordering are dropped.
		TreeSet<DataFile> newFiles = new TreeSet<DataFile>(nowAvailable);
		newFiles.removeAll(dataSets.keySet());
		return newFiles;
	}
	
	/**
	 * Adds a data set to this model. This adds something that has been loaded.
	 * @param source
	 * @param data
	 */
	public void addDataSet(DataFile source, AbstractDataSet data) {
		assert source != null;
		assert data != null;
		// put overwrites an existing entry for an equal key. Only an add event fires, with no
		// remove event for the data set it replaced.
		dataSets.put(source, data);
		fireAddEvent(data);
	}
	
	/**
	 * Checks to see if a file is being replaced. This should also remove the old
	 * file's data set.
	 * Returns true if the item was removed. 
	 */
	public boolean removeOldDataFile(DataFile newFile) {
		// Look through them one by one. Unfortunately, this isn't too efficient.
		DataFile currFile;
		// The scan is linear. Removal goes through the iterator to avoid a
		// ConcurrentModificationException. It stops at the first match, so at most one entry is
		// removed per call.
		Iterator<DataFile> currentFiles = dataSets.keySet().iterator();
		while (currentFiles.hasNext()) {
			currFile = currentFiles.next();
			if (currFile.canReplace(newFile))  {
				AbstractDataSet toBeRemoved = dataSets.get(currFile);
				currentFiles.remove();
				// Fired after removal, so listeners already see the updated map.
				fireRemoveEvent(toBeRemoved);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Registers a listener to be notified of data sets being added or removed.
	 * Adding a listener more that once may result in it being notified of changes more than once.
	 * This doesn't make a lot of sense to do anyway. 
	 */
	public void addListener(AvailableDataSetListener l) {
		// Duplicates are kept, so a listener added twice is called twice per event.
		listeners.add(l);
	}
	/**
	 * Removes the given object from the list of listeners. 
	 * If the listener isn't actually in the list, nothing happens.
	 * @param l
	 */
	public void removeListener(AvailableDataSetListener l) {
		// Only the first occurrence is removed.
		listeners.remove(l);
	}
	
	/**
	 * Notifies all that a new data set has been added. 
	 */
	private void fireAddEvent(AbstractDataSet newSet) {
		// Listeners run synchronously in registration order. Adding or removing a listener from
		// inside a callback breaks this loop with a ConcurrentModificationException.
		for (AvailableDataSetListener l : listeners) {
			l.dataSetAdded(newSet);
		}
	}
	
	/**
	 * Notifies all that a data set has been removed.
	 * @param oldSet
	 */
	private void fireRemoveEvent(AbstractDataSet oldSet) {
		for (AvailableDataSetListener l : listeners) {
			l.dataSetRemoved(oldSet);
		}
	}

}
