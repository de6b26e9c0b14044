package galmenex.data;

import java.util.EventListener;

/**
 * A report when a data set (AbstractDataSet) is added or removed to/from the list of data sets.
 * This includes situations where files are available to be loaded.
 */
public interface AvailableDataSetListener extends EventListener {
	/**
	 * Called when a new data set is added to the known set of data sets. 
	 * This can also occur as a situation where the ready-to-load files have changed.
	 * @param dataSet
	 */
	public void dataSetAdded(AbstractDataSet dataSet);
	/**
	 * Called when a data set is removed from the known set of data sets. 
	 * This can also occur when a file changes, causing a new file to be used. 
	 * @param dataSet
	 */
	public void dataSetRemoved(AbstractDataSet dataSet);
}
