/*
 * Keeps one shared registry of per-subject data sets and routes every query, load and setting to
 * the SingleSubjectDataSet whose subject name matches the given one. Callers reach the single
 * instance through getMultiSubjectDataSet, load data by file (the subject is taken from the path)
 * or by variable, and then ask for names, series, speech texts, sensor rows or peak values by
 * subject. Each lookup is a linear scan of the list comparing names exactly, and the first match
 * wins. Registered listeners are notified through fireLoadedFileChangedEvent, which runs on the
 * SWT display thread.
 */
package galmenex.dataSource;

import galmenex.data.DataFile;
import galmenex.event.LoadedFileChangedEvent;
import galmenex.event.LoadedFileChangedListener;
import galmenex.exception.DataTimeRangeOutOfBoundsException;

import java.io.File;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

import javax.swing.event.EventListenerList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Display;

public class MultiSubjectDataSet {

	// the subject name is the name of the file's grandparent directory
	public static String fileNameToSubjectName(String fileName) throws Exception {
		// Walks up two levels, so "root/S01/raw/run.dat" gives "S01"; with fewer than two parent
		// levels getParentFile returns null and the next call throws a NullPointerException, which
		// is rethrown to the caller.
		File f = new File(fileName);
		try {
			f =f.getParentFile();
			f =f.getParentFile();
			return f.getName();
		}
		catch(Exception e) {
			throw e;
		}
	}
		
    /**
     * Created lazily on the first add, so it stays null until someone registers and firing or
     * removing before then does nothing.
     */
    private EventListenerList listenerList = null;
    
    /**
     * The one shared instance, created on the first call to getMultiSubjectDataSet and handed to
     * each new SingleSubjectDataSet as its owner.
     */
    private static MultiSubjectDataSet multiSubjectDataSet = null;
    
    /**
     * One entry per subject, in the order subjects were first loaded; lookups assume names are
     * unique and use the first match.
     */
    private ArrayList<SingleSubjectDataSet> alSSDataSet=null;
    
    
    /**
     * Private so that instances come only from getMultiSubjectDataSet.
     */
    private MultiSubjectDataSet() {
    	alSSDataSet = new ArrayList<SingleSubjectDataSet>();
    }
    
    public static MultiSubjectDataSet getMultiSubjectDataSet() {
    	if(multiSubjectDataSet == null)
    		multiSubjectDataSet = new MultiSubjectDataSet();
    	return multiSubjectDataSet;
    }
    
    /**
     * Adds a LoadedFileChanged listener.
     *
     * @param listener a LoadedFileChanged listener
     */
    public synchronized void addLoadedFileChangedListener(LoadedFileChangedListener listener) {
        // The list is created under this method's lock, the same lock the fire and remove methods
        // hold.
        if (listenerList == null) {
            listenerList = new EventListenerList();
        }
        listenerList.add(LoadedFileChangedListener.class, listener);
    }
    
    public void clearAllData() {
    	// Subject and data names are null because a CLEAR event concerns all subjects; no loaded
    	// data is removed here, only listeners are told.
    	fireLoadedFileChangedEvent(null, null, LoadedFileChangedEvent.ActionType.CLEAR, LoadedFileChangedEvent.EventSource.SUPER);
    }
    
    /**
     * Returns false when no subject matches; otherwise the subject set's own answer.
     */
    public boolean findAndSetStartTime(String subjectName, DataSet ds) {
    	for (SingleSubjectDataSet ssds: alSSDataSet) {
    		if (ssds.getSubjectName().compareTo(subjectName)==0) {
    			return ssds.findAndSetStartTime(ds);
    		}
    	}
    	return false;
    }
    
    /**
     * Notifies LoadedFileChanged listeners of a change, on the display thread.
     */
    protected synchronized void fireLoadedFileChangedEvent(final String subjectName, final String[] dataNames, final LoadedFileChangedEvent.ActionType actionType, final LoadedFileChangedEvent.EventSource eventSource) {
    	// syncExec blocks the caller until every listener has run on the display thread, so
    	// listeners may touch widgets directly.
    	Display.getDefault().syncExec(
    			new Runnable() {
    				public void run() {
    					// Checked inside the runnable so no event object is built when nobody has
    					// registered.
    					if (MultiSubjectDataSet.this.listenerList == null) return;
    					LoadedFileChangedEvent tce = new LoadedFileChangedEvent(MultiSubjectDataSet.this, subjectName, dataNames, actionType, eventSource);
    					// Guaranteed to return a non-null array
    					EventListener[] list = MultiSubjectDataSet.this.listenerList.getListeners(LoadedFileChangedListener.class);
    					for (int i = 0; i < list.length; i++) {
    						LoadedFileChangedListener tcl = (LoadedFileChangedListener) list[i];
    						tcl.updateLoadedFile(tce);
    					}
    				}
    			});
    }

    /**
     * Returns the names of the loaded subjects. If no subjects are loaded then return null
     */
    public String[] getSubjectNames() {
    	// Stays null rather than an empty array when no subject is loaded, so callers must check
    	// for null.
    	String [] subjectNames = null;

    	if(alSSDataSet.size() != 0) {
    		subjectNames = new String[alSSDataSet.size()];
    		for (int i = 0; i < subjectNames.length; i++) 
    			subjectNames[i] = new String(alSSDataSet.get(i).getSubjectName());
    		return subjectNames;
    	}
    	return subjectNames;
    }
    
	/**
	 * Null means the subject is unknown, not that it has no continuous data sets.
	 */
	public String[] getContDataSetNames(String subjectName) {
	    for (SingleSubjectDataSet ssds: alSSDataSet) {
	    	if (ssds.getSubjectName().compareTo(subjectName)==0) {
	    		return ssds.getContDataSetNames();
	    	}
	    }
	    return null;
	}
	
	public String[] getEventDataSetNames(String subjectName) {
	    for (SingleSubjectDataSet ssds: alSSDataSet) {
	    	if (ssds.getSubjectName().compareTo(subjectName)==0) {
	    		return ssds.getEventDataSetNames();
	    	}
	    }
	    return null;
	}
	
	/**
	 * Find the sum of data time series specified by dataNames at the time series' peak value
	 * @return peak of the sum of timeseries
	 */
	public double getMaxSumOfContData(String[] subjectName, String[] dataNames) {
		// subjectName and dataNames are parallel arrays: entry i names the series dataNames[i] of
		// subject subjectName[i].
		double maxSum, sum;
		double[][] data;
		ArrayList<double[][]> arrayListOfData;
		int[] indexs;

		// Starting at 0 means the result is never negative and is 0 when nothing could be fetched.
		maxSum = 0.0;
	
		arrayListOfData = new ArrayList<double[][]>();
		
		for(int i=0; i<dataNames.length; i++) {
			data = null;
			try {
				// Fetches each whole series with 0 for both time bounds; a series that is missing,
				// null or out of range is skipped rather than failing the whole sum.
				TimeSeriesData tsData = getTimeSeriesData(subjectName[i], dataNames[i], 0, 0);
				if (tsData != null)
					data = tsData.getData();
			} catch (DataTimeRangeOutOfBoundsException e) {
			}
        	if(data != null)
        		arrayListOfData.add(data);
		}
		
		if (arrayListOfData.isEmpty())
			return maxSum;
		
		indexs = new int[arrayListOfData.size()];
		for(int i=0; i<indexs[i]; i++)
			indexs[i] = 0;
		
		// The first fetched series sets how many rows are summed; a shorter series adds nothing
		// past its end. For A rows 1,3,2 and B rows 2,0 the sums are 3,3,2, so the result is 3.
		data = arrayListOfData.get(0);
		for(int i=0; i<data.length; i++) {
			sum=0.0;
			for(int j=0; j<arrayListOfData.size(); j++) {
				double[][] curData = arrayListOfData.get(j);
				// Only column 0 of each row is summed.
				if(i<curData.length)
					sum+=curData[i][0];
			}
			if(sum>maxSum)
				maxSum=sum;
		}
		return maxSum;
	}

    /**
     *  Get max over all values.
     */
	public double getMaxValue(String subjectName, String[] dataNames) {
		// Passes 0 for both bounds, the same bounds getMaxSumOfContData uses to fetch whole
		// series.
		return getMaxValue(subjectName, dataNames, 0, 0);
	}
	
	/**
	 * Returns 0.0 for an unknown subject, which callers cannot tell apart from a real maximum of
	 * 0.
	 */
	public double getMaxValue(String subjectName, String[] dataNames, long wallClockBeginTime, long wallClockEndTime) {
	    for (SingleSubjectDataSet ssds: alSSDataSet) {
	    	if (ssds.getSubjectName().compareTo(subjectName)==0) {
	    		return ssds.getMaxValue(dataNames,wallClockBeginTime, wallClockEndTime);
	    	}
	    }
	    return 0.0;
	}
	
	/**
	 * One list of SensorData rows per sensor, or null for an unknown subject.
	 */
	public ArrayList<SensorData>[] getSensorData(String subjectName) {
	    for (SingleSubjectDataSet ssds: alSSDataSet) {
	    	if (ssds.getSubjectName().compareTo(subjectName)==0) {
	    		return ssds.getSensorData();
	    	}
	    }
	    return null;
	}
	
	public SpeechEventDataSet getSpeechEventDataSet(String subjectName) {
	    for (SingleSubjectDataSet ssds: alSSDataSet) {
	    	if (ssds.getSubjectName().compareTo(subjectName)==0) {
	    		return ssds.getSpeechEventDataSet();
	    	}
	    }
	    return null;
	}
	
	public String[] getSpeechTexts(String subjectName, long beginTime, long endTime) {
		SpeechEventDataSet sesets = getSpeechEventDataSet(subjectName);
		
		// An unknown subject, or one without speech events, yields null rather than an empty
		// array.
		if (sesets==null)
			return null;
		
		return sesets.getSpeechTexts(beginTime, endTime);
	}
		
	// Get the data set dataName for subject subjectName in the specified time range
	// If no source holds dataName then return null
	public TimeSeriesData getTimeSeriesData(String subjectName, String dataName, long beginTime, long endTime) throws DataTimeRangeOutOfBoundsException {
		// Null is returned both for an unknown subject and for a data name that no source of that
		// subject holds.
		TimeSeriesData tsData = null;
		TimeSeriesSource tsSource = null;

		tsSource = getTSSourceByDataName(subjectName, dataName);
		if (tsSource != null) {
			tsData = tsSource.getTimeSeriesData(dataName, beginTime, endTime);
			// Stamps the subject on the returned data so later consumers, such as the peak sum,
			// know which subject it came from.
			if (tsData != null)
				tsData.setSubjectName(subjectName);
		}
		return tsData;
	}
	
	/**
	 * Returns the source from the first matching subject only, or null if none matches.
	 */
	private TimeSeriesSource getTSSourceByDataName(String subjectName, String dataName) {
	    for (SingleSubjectDataSet ssds: alSSDataSet) {
	    	if (ssds.getSubjectName().compareTo(subjectName)==0) {
	    		return ssds.getTSSourceByDataName(dataName);
	    	}
	    }
	    return null;
	}
	
    public void loadDataFromFile(String fileName, IProgressMonitor monitor) throws Exception {        
        // Substituting a no-op monitor lets the per-subject loader call it without null checks.
        if(monitor == null) {
        	monitor = new NullProgressMonitor();
        }
        // Any failure to derive the subject propagates before anything is loaded or added.
        String subjectName = fileNameToSubjectName(fileName);
        for (SingleSubjectDataSet ssds: alSSDataSet) {
        	if (ssds.getSubjectName().compareTo(subjectName)==0) {
        		ssds.loadDataFromFile(fileName, monitor);
        		return;
        	}
        }
        // if we get here, subjectName was not found in alSSDataSet
        SingleSubjectDataSet ssds = new SingleSubjectDataSet(multiSubjectDataSet);
        // The new set is added to the list before loading, so it stays registered even if its load
        // throws.
        alSSDataSet.add(ssds);     
        ssds.loadDataFromFile(fileName, monitor);
    }
    
    /**
     * Creates the subject on first use; later calls for the same name add the variable to the
     * existing set.
     */
    public void loadDataFromVariable(String subjectName, String variableName, double[][] d) {
        for (SingleSubjectDataSet ssds: alSSDataSet) {
        	if (ssds.getSubjectName().compareTo(subjectName)==0) {
        		ssds.loadDataFromVariable(variableName, d);
        		return;
        	}
        }
        // if we get here, subjectName was not found in alSSDataSet
        SingleSubjectDataSet ssds = new SingleSubjectDataSet(multiSubjectDataSet);
        // Named here because, unlike a file load, there is no path to take the name from.
        ssds.setSubjectName(subjectName);
        alSSDataSet.add(ssds);     
        ssds.loadDataFromVariable(variableName, d);
    }
    
    /**
     * An unknown subject is ignored silently.
     */
    public void removeDataFromDataSet(String subjectName, String fileName) {
        for (SingleSubjectDataSet ssds: alSSDataSet) {
        	if (ssds.getSubjectName().compareTo(subjectName)==0) {
        		ssds.removeDataFromDataSet(fileName);
        		return;
        	}
        }
    }
    
    /**
     * Removes a LoadedFileChanged listener.
     *
     * @param listener a LoadedFileChanged listener
     */
    public synchronized void removeLoadedFileChangedListener(LoadedFileChangedListener listener) {
       // Nothing has been added yet, so there is nothing to remove.
       if (listenerList == null)
           return;
       listenerList.remove(LoadedFileChangedListener.class, listener);
    }

    /**
     * An unknown subject is ignored silently, as in the other setters below.
     */
    public void setAudioBeginTime(String subjectName, long wallTime) {
    	SingleSubjectDataSet ssds = null;
    	
    	ssds = getSingleSubjectDataSet(subjectName);
    	if (ssds!=null)
    		ssds.setAudioBeginTime(wallTime);
    }
    
    public void setMatlabDataSet(String subjectName, MatlabMultiDataSet mmds) {
    	SingleSubjectDataSet ssds = null;
    	
    	ssds = getSingleSubjectDataSet(subjectName);
    	if (ssds!=null)
    		ssds.setMatlabDataSet(mmds);
    }
    
    public void setSensorBeginTime(String subjectName, long wallTime) {
    	SingleSubjectDataSet ssds = null;
    	
    	ssds = getSingleSubjectDataSet(subjectName);
    	if (ssds!=null)
    		ssds.setSensorBeginTime(wallTime);
    }

    /**
     * Return the DataFile for the dataset, null if no such dataset 
     */
	public DataFile getFileByDataSetName(String subjectName,String dsName) {
		// Stays null when the name is unknown or the source is of any other type; instanceof is
		// false for a null source.
		DataFile dsFile = null;

		TimeSeriesSource tsSource = getTSSourceByDataName(subjectName, dsName);
		
		if (tsSource instanceof DataSet) {
			dsFile = new DataFile(((DataSet) tsSource).getDataFileName());
		}
		else if (tsSource instanceof MatlabMultiDataSet) {
			// A MatlabMultiDataSet holds several data sets, so the one with this name supplies the
			// file name.
			dsFile = new DataFile(((MatlabMultiDataSet) tsSource).getDataSetByName(dsName).getDataFileName());
		}
		
		return dsFile;
	}
	
	/**
	 * Null for an unknown subject.
	 */
	public List<DataFile> getListOfLoadedDataFiles(String subjectName) {
    	SingleSubjectDataSet ssds = null;

    	ssds = getSingleSubjectDataSet(subjectName);
    	if (ssds!=null)
    		return ssds.getListOfLoadedDataFiles();
    	return null;
	}
    
	/**
	 * Shared lookup for the setters and the file list; the first exact name match wins.
	 */
	private SingleSubjectDataSet getSingleSubjectDataSet(String subjectName) {
	    for (SingleSubjectDataSet ssds: alSSDataSet) {
	    	if (ssds.getSubjectName().compareTo(subjectName)==0) {
	    		return ssds;
	    	}
	    }
	    return null;
	}
}
