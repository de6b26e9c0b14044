package galmenex.dataSource;

import galmenex.data.DataFile;
import galmenex.event.LoadedFileChangedEvent;
import galmenex.event.LoadedFileChangedListener;
import galmenex.exception.DataTimeRangeOutOfBoundsException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.event.EventListenerList;

import net.vellaren.experiment.ExperimentProperties;
import net.vellaren.experiment.Subject;
import net.vellaren.experiment.TimingInfoProvider;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Display;

/**
 * A combination of multiple data sources.
 */
public class MultiDataSet {
	
	private static MultiDataSet multiDataSet = null;
	
	/**
	 * Extracts a subject name from a file name. The subject name is the name of the
	 * nearest parent folder whose name starts with "__".
	 * 
	 * @param fileName The full filename to use.
	 * @return The subject name, or "UNKNOWN" if no such folder exists
	 */
	public static String fileNameToSubjectName(String fileName) {
		// Starts from the given path. Only its parents are examined, never the file's own name.
		File f = new File(fileName);
		
		LinkedList<File> list = new LinkedList<File>();
		// Parents are collected nearest first, so the first match below is the nearest. For
		// "/data/__A/run/__B/x.wav" the result is "__B". A bare "x.wav" has no parent and gives
		// "UNKNOWN".
		while((f = f.getParentFile()) != null) {
			list.add(f);
		}
		
		// go through all folders until we get one that starts with "__"
		// that will be the subject
		Iterator<File> it = list.iterator();
		while(it.hasNext()) {
			f = it.next();
			if(f.getName().startsWith("__"))
				return f.getName();
		}
		
		return "UNKNOWN";
	}
	
	// list events for listeners
	private EventListenerList listenerList = null;
	
	private String subjectName = null;

	private SensorDataSet sensorDataSet = null;

	private AudioDataSet audioDataSet = null;

	private MatlabMultiDataSet matlabDataSet = null;
	
	private SpeechEventDataSet speechEventDataSet = null;
	
	private CSVMultiDataSet csvDataSet = null;
	
	/**
	 * Gets the multi data set in its only instance, or creates it if there is none yet.
	 * 
	 * @return the one and only instance
	 */
	public synchronized static MultiDataSet getMultiDataSet(){
		// The synchronized method ensures only one instance is created even with concurrent first
		// calls.
		if (multiDataSet == null)
			multiDataSet = new MultiDataSet();
		return multiDataSet;
	}
	
	
	/**
	 * Private empty constructor. Use getMultiDataSet() for instantiation.
	 */
	private MultiDataSet(){};

	/**
	 * Adds a listener that is notified when files are loaded or removed.
	 * 
	 * @param listener The listener to register
	 */
	public synchronized void addLoadedFileChangedListener(LoadedFileChangedListener listener){
		// Created on first registration. Firing checks for null, so no listener list is needed
		// until then.
		if(listenerList == null)
			listenerList = new EventListenerList() ;
		listenerList.add(LoadedFileChangedListener.class, listener);
	}
	
	/**
	 * Clears all currently loaded data.
	 * 
	 * @see galmenex.data.DataFile
	 */
	public void clearAllData() {
		// Listeners are notified before the fields are dropped, so they can still read the old
		// data. Because the notification runs via syncExec, all listeners have returned before the
		// clearing starts.
		this.fireLoadedFileChangedEvent(null, LoadedFileChangedEvent.ActionType.CLEAR, LoadedFileChangedEvent.EventSource.SUPER);
		
		audioDataSet = null;
		sensorDataSet = null;
		matlabDataSet = null;
		csvDataSet = null;
		speechEventDataSet = null;
		
		subjectName = null;
	}
	
	/**
	 * Checks whether we can find a start time for a data set.
	 * 
	 * @param ds The DataSet to process
	 * @return {@code true} if a ds specific start time was found and set, {@code false} otherwise
	 */
	private boolean findAndSetStartTime(DataSet ds) {
		TimingInfoProvider parser = Subject.getParser();
		// Without a parser the offset is left untouched.
		if(parser == null)
			return false;
		
		// get the appropriate information for the data set
		ExperimentProperties props;
		// Audio and speech events both take their start time from the speech properties.
		if(ds instanceof AudioDataSet)
			props = parser.getSpeechProps();
		else if(ds instanceof SensorDataSet)
			props = parser.getPositionProps();
		else if(ds instanceof SpeechEventDataSet)
			props = parser.getSpeechProps();
		else
			props = null;
		
		// set the start time if available
		if(props == null)
			return false;
		// A start time of -1 means none was recorded, so the offset is not set.
		if(props.getStartTime() == -1)
			return false;
		
		ds.setOffset(props.getStartTime());
		return true;
	}
	
	/**
	 * Notifies all listeners on the display thread that loaded data changed.
	 * @param dataNames the names of the affected data sets
	 * @param actionType the kind of change
	 * @param eventSource the kind of data source that changed
	 */
	protected synchronized void fireLoadedFileChangedEvent(final String[] dataNames, final LoadedFileChangedEvent.ActionType actionType, final LoadedFileChangedEvent.EventSource eventSource){
		// Listeners run on the SWT display thread, and the caller blocks until all of them have
		// returned.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				Object [] list;
				// No listener has ever been added, so there is nobody to notify.
				if(listenerList != null){
					LoadedFileChangedEvent tce = new LoadedFileChangedEvent(MultiDataSet.this, dataNames, actionType, eventSource);
					list = listenerList.getListeners(LoadedFileChangedListener.class);
					for(int i=0;i<list.length;i++){
						LoadedFileChangedListener tcl;
						tcl = (LoadedFileChangedListener) list[i];
						tcl.updateLoadedFile(tce);					
					}
				}	
			}
		});		
	}
	
	public String [] getContDataSetNames() {
		/* contData is the array of data names of the sensor, audio, matlab and csv data sets */
		String[] contDataNames = null;
		/* Combine sensor, audio, matlab and csv data names */
		String [] sensorDataNames = null;
		String [] audioDataNames = null;
		String [] matlabDataNames = null;
		String [] csvDataNames = null;
		int count = 0;
		int countSensor = 0, countAudio = 0, countMatlab = 0, countCSV = 0;
		
		/* Get the array of data names of sensor data set */
		if (sensorDataSet != null) {
			sensorDataNames = sensorDataSet.getSensorDataNames();
			countSensor = sensorDataNames.length;
		}
		/* Get the array of data names of audio data set */
		if (audioDataSet != null) {
			audioDataNames = audioDataSet.getAudioDataNames();
			countAudio = audioDataNames.length;
		}
		/* Get the array of data names of matlab data set */
		if (matlabDataSet != null && matlabDataSet.getMatlabContDataNames() != null) {
			matlabDataNames = matlabDataSet.getMatlabContDataNames();
			countMatlab = matlabDataNames.length;
		}
		/* Get the array of data names of csv data set */
		if (csvDataSet != null) {
			csvDataNames = csvDataSet.getCSVDataNames();
			countCSV = csvDataNames.length;
		}

		/* Calculate how many continuous data sets are loaded now */
		count = countSensor + countAudio + countMatlab + countCSV;
		int dataNamesCount = 0;
		if(count != 0) {
			// Nothing is allocated when no names exist, so the method returns null rather than an
			// empty array. Names appear in the order sensor, audio, matlab, csv.
			contDataNames = new String[count];
			/* Add all data names of sensor data set to contData */
			if (countSensor != 0) {
				for (int i = 0; i < countSensor; i++) {
					contDataNames[dataNamesCount++] = sensorDataNames[i];
				}
			}
			/* Add all data names of audio data set to contData */
			if (countAudio != 0) {
				for (int i = 0; i < countAudio; i++) {
					contDataNames[dataNamesCount++] = audioDataNames[i];
				}
			}
			/* Add all data names of matlab data set to contData */
			if (countMatlab != 0) {
				for (int i = 0; i < countMatlab; i++) {
					contDataNames[dataNamesCount++] = matlabDataNames[i];
				}
			}
			/* Add all data names of csv data set to contData */
			if (countCSV != 0) {
				for (int i = 0; i < countCSV; i++) {
					contDataNames[dataNamesCount++] = csvDataNames[i];
				}
			}
		}
		return contDataNames;
	}
	
	/* Get the array of event data names of matlab data set */
	public String [] getEventDataSetNames() {
		String [] eventDataNames = null;
		if (matlabDataSet != null && matlabDataSet.getMatlabEventDataNames() != null) {
			eventDataNames = matlabDataSet.getMatlabEventDataNames();
		} 
		return eventDataNames;
	}
	
	/**
	 * Checks what the maximum sum of the given data sets is.
	 * 
	 * @param dataSetNames The data set names to use
	 * @return The maximum sum of all the data sets
	 */
	public double getMaxSumOfContData(String [] dataSetNames) {
		// Starts at 0, so when every row sum is negative, or no data is found, the result is 0.
		double retMaxSum = 0.0;
		ArrayList<double[][]> listOfData = new ArrayList<double[][]>();
		int [] index;
		for(int i=0; i<dataSetNames.length; i++) {
			double [][] d = null;
			try {
				// Uses the same 0, 0 range that the range-less getMaxValue passes.
				TimeSeriesData tsd = getTimeSeriesData(dataSetNames[i], 0, 0);
				if (tsd != null)
					d = tsd.getData();
			} catch (DataTimeRangeOutOfBoundsException e) {
				// ignore... you can't really do anything about it anyway
			}
			if(d == null)
				continue;
			listOfData.add(d);
		}
		if (listOfData.isEmpty())
			return retMaxSum;
		index = new int[listOfData.size()];
		for(int i=0; i<index[i]; i++)
			index[i] = 0;
		double[][] compareData = null;
		compareData = listOfData.get(0);
		// The first data set's row count drives the loop. Rows that later sets have beyond that
		// length are never summed, and shorter sets add nothing for missing rows. Only column 0
		// counts.
		for(int i=0; i<compareData.length; i++) {
			// sum of the i-th values over all data sets
			double sum = 0;
			for(int j=0; j<listOfData.size(); j++) {
				double[][] curData = listOfData.get(j);
				// avoid index out of bounds
				if (i < curData.length) {
					sum = sum + curData[i][0];
				}
			}
			// keep the maximum value of the sum
			if(sum > retMaxSum)
				retMaxSum = sum;
		}
		return retMaxSum;
	}
	
	/**
	 * Gets the maximal value from all data sets over all times.
	 * 
	 * @param dataSetNames The data set names to use
	 * @return The maximum value of the data sets
	 */
	public double getMaxValue(String [] dataSetNames) {
		return getMaxValue(dataSetNames, 0, 0);
	}
	
	/**
	 * Gets the maximal value from all data sets in the specified range.
	 * 
	 * @param dataSetNames The data set names to use
	 * @param beginTime The beginning time
	 * @param endTime The ending time
	 * @return The maximum value of the data sets
	 */
	public double getMaxValue(String [] dataSetNames, long beginTime, long endTime) {
		// This start value is returned unchanged when no name yields data, so callers can tell "no
		// data" from a real maximum.
		double retMaxSum = -Double.MAX_VALUE;
		ArrayList<double[][]> listOfData = new ArrayList<double[][]>();
		
		if(dataSetNames == null)
			return retMaxSum;
		
		for(int i=0; i<dataSetNames.length; i++) {
			double [][] d = null;
			try {
				TimeSeriesData tsd = getTimeSeriesData(dataSetNames[i], beginTime, endTime);
				if (tsd != null)
					d = tsd.getData();
			} catch (DataTimeRangeOutOfBoundsException e) {
				// ignore
			}
			if(d == null)
				continue;
			listOfData.add(d);
		}
		
		for(int i=0; i<listOfData.size(); i++) {
			double[][] curData = listOfData.get(i);
			for(int j=0; j<curData.length; j++) {
				if(curData[j][0] > retMaxSum)
					retMaxSum = curData[j][0];
			}
		}
		
		return retMaxSum;
	}
	
	/**
	 * Gets the minimal value from all data sets over all times.
	 * 
	 * @param dataSetNames The data set names to use
	 * @return The minimum value of the data sets
	 */
	public double getMinValue(String [] dataSetNames) {
		return getMinValue(dataSetNames, 0, 0);
	}
	
	/**
	 * Gets the minimal value from all data sets in the specified range.
	 * 
	 * @param dataSetNames The data set names to use
	 * @param beginTime The beginning time
	 * @param endTime The ending time
	 * @return The minimum value of the data sets
	 */
	public double getMinValue(String [] dataSetNames, long beginTime, long endTime) {
		// This start value is returned unchanged when no name yields data.
		double retMinSum = Double.MAX_VALUE;
		ArrayList<double[][]> listOfData = new ArrayList<double[][]>();
		
		if(dataSetNames == null)
			return retMinSum;
			
		for(int i=0; i<dataSetNames.length; i++) {
			double [][] d = null;
			try {
				TimeSeriesData tsd = getTimeSeriesData(dataSetNames[i], beginTime, endTime);
				if (tsd != null)
					d = tsd.getData();
			} catch (DataTimeRangeOutOfBoundsException e) {
				// ignore ...
			}
			if(d == null)
				continue;
			listOfData.add(d);
		}
		
		for(int i=0; i<listOfData.size(); i++) {
			double[][] curData = listOfData.get(i);
			for(int j=0; j<curData.length; j++) {
				if(curData[j][0] < retMinSum)
					retMinSum = curData[j][0];
			}
		}
		
		return retMinSum;
	}
	
	/**
	 * Gets a list of all category values from the given data sets specified for all times.
	 * 
	 * @param dataSetNames The data set names to use
	 * @return A list of double arrays representing all the category values
	 */
	public ArrayList<double[]> getCategoriyValues(String [] dataSetNames) {
		return getCategoriyValues(dataSetNames, 0, 0);
	}
	
	/**
	 * Gets a list of all category values from the given data sets specified for specific times.
	 * 
	 * @param dataSetNames The data set names to use
	 * @param beginTime The begin time for the range
	 * @param endTime The ending time for the range
	 * @return A list of double arrays representing all the category values
	 */
	public ArrayList<double[]> getCategoriyValues(String [] dataSetNames, long beginTime, long endTime) {
		double retMinSum = Double.MAX_VALUE;
		double retMaxSum = -Double.MAX_VALUE;
		ArrayList<double[]> retListOfCategory = new ArrayList<double[]>();
		ArrayList<double[][]> listOfData = new ArrayList<double[][]>();

		if(dataSetNames == null)
			return retListOfCategory;
		
		for(int i=0; i<dataSetNames.length; i++) {
			double [][] d = null;
			try {
				TimeSeriesData tsd = getTimeSeriesData(dataSetNames[i], beginTime, endTime);
				// Only MAT_SYMBOL sets are used, and skipped names leave no entry. So list
				// positions in the result need not match positions in dataSetNames.
				if (tsd!= null && tsd.getDataSourceType() == DataSourceType.MAT_SYMBOL) {
					d = tsd.getData();
				}
			} catch (DataTimeRangeOutOfBoundsException e) {
				// ignore ...
			}
			if (d == null)
				continue;
			
			listOfData.add(d);
		}
		
		for(int i=0; i<listOfData.size(); i++) {
			double[][] curData = listOfData.get(i);
			
			//reset for each single categorical data set!
			retMinSum = Double.MAX_VALUE;
			retMaxSum = -Double.MAX_VALUE;
			for(int j=0; j<curData.length; j++) {
					if(curData[j][0] < retMinSum)
						retMinSum = curData[j][0];
					if(curData[j][0] > retMaxSum)
						retMaxSum = curData[j][0];
			}
			// Per-set category range, one value per whole step from min up. For values 2..5 this
			// gives 4 entries: 2, 3, 4, 5. For min 0.5 and max 2.7 it truncates to 3 entries: 0.5,
			// 1.5, 2.5. An empty set leaves min and max at their start values, so the difference
			// overflows to negative infinity and the cast gives a negative length.
			int categoryLength = (int)(retMaxSum - retMinSum + 1d);

			double[] categoryValues;
			if (categoryLength > 0) {
				categoryValues = new double[categoryLength];

				for (int j=0;j<categoryValues.length;j++)
					categoryValues[j] = retMinSum + j;

			} else {
				categoryValues = new double[0];
			}
			retListOfCategory.add(categoryValues);
			
		}
		
		return retListOfCategory;
	}
	
	/**
	 * Gets the category values of each of the given data sets specified for specific times.
	 * 
	 * @param dataSetNames The data set names to use
	 * @param beginTime The begin time for the range
	 * @param endTime The ending time for the range
	 * @return A map from each data set name to its category values
	 */
	public Map<String, double[]> getMapOfNameAndCategories(String [] dataSetNames, long beginTime, long endTime) {
		double retMinSum = Double.MAX_VALUE;
		double retMaxSum = -Double.MAX_VALUE;
		Map<String, double[]> mapOfNameAndCategory = new HashMap<String, double[]>();

		if(dataSetNames == null)
			return mapOfNameAndCategory;
		
		for(int i=0; i<dataSetNames.length; i++) {
			double [][] d = null;

			try {
				TimeSeriesData tsd = getTimeSeriesData(dataSetNames[i], beginTime, endTime);

				if (tsd!= null && tsd.getDataSourceType() == DataSourceType.MAT_SYMBOL) {
					d = tsd.getData();
				}
				
			} catch (DataTimeRangeOutOfBoundsException e) {
				// ignore ...
			}
						
			// Every requested name gets a key, mapped to an empty array when no MAT_SYMBOL data
			// was found for it. A name given twice keeps only the result of its last pass.
			double[] categories = new double[0];
			
			if(d != null) {
			
				//reset for each single categorical data set!
				retMinSum = Double.MAX_VALUE;
				retMaxSum = -Double.MAX_VALUE;
				for(int j=0; j<d.length; j++) {
						if(d[j][0] < retMinSum)
							retMinSum = d[j][0];
						if(d[j][0] > retMaxSum)
							retMaxSum = d[j][0];
				}
				// Same range rule as in getCategoriyValues: for values 2..5 the length is 4. A set
				// with no rows makes this negative, so the empty array stays.
				int categoryLength = (int)(retMaxSum - retMinSum + 1d);
	
				if (categoryLength > 0) {
					categories = new double[categoryLength];
	
					for (int j=0;j<categories.length;j++)
						categories[j] = retMinSum + j;
	
				} 
			}
			mapOfNameAndCategory.put(dataSetNames[i], categories);
			
		}
		
		return mapOfNameAndCategory;
	}
	
	
	/**
	 * Gets the currently loaded sensor data.
	 * 
	 * @return Array of data
	 */
	public ArrayList<SensorData>[] getSensorData(){
		return sensorDataSet.getSensorData();
	}

	/**
	 * @return the speechEventDataSet
	 */
	public SpeechEventDataSet getSpeechEventDataSet() {
		return speechEventDataSet;
	}
	
	/**
	 * Gets all speech texts for the given time range.
	 * 
	 * @param startTime The beginning time
	 * @param endTime The ending time
	 * @return An array of all speech text values
	 */
	public String[] getSpeechTexts(long startTime, long endTime) {
		// return null if we don't have speech data
		if(speechEventDataSet == null)
			return null;
		// otherwise use the given time range
		return speechEventDataSet.getSpeechTexts(startTime, endTime);
	}
	
	/**
	 * Gets the subject name for the session.
	 * 
	 * @return The subject name
	 */
	public String getSubjectName(){
		return subjectName;
	}
	
	/**
	 * Gets the time series data for the given data set name.
	 * 
	 * @param dataName The data set name
	 * @param startTime The beginning time
	 * @param endTime The ending time
	 * @return The time series data for the given time range
	 * @throws DataTimeRangeOutOfBoundsException When the time range is out of bounds
	 */
	public TimeSeriesData getTimeSeriesData(String dataName, long startTime, long endTime) 
			throws DataTimeRangeOutOfBoundsException{
				
		TimeSeriesData tsData = null;
		
		TimeSeriesSource tsSource = getTSSourceByDataName(dataName);
		
		// A null source, from an unloaded or unknown set, yields null rather than an exception.
		if (tsSource != null){
			tsData = tsSource.getTimeSeriesData(dataName,startTime,endTime);
		}

		return tsData;
	}


	/**
	 * Gets the time series source for the given data set name.
	 * 
	 * @param dataName The data set name
	 * @return The time series source for the given data set name
	 */
	private TimeSeriesSource getTSSourceByDataName(String dataName) {
		TimeSeriesSource tsSource = null;
		
		/* Have a look into which dataset the dataName can be found */
		if (SensorDataSet.getDataIdFromDataName(dataName) != -1)
			tsSource = sensorDataSet;
		else if (AudioDataSet.getDataIdFromDataName(dataName) != -1)
			tsSource = audioDataSet;
		else if(SpeechEventDataSet.getDataIdFromDataName(dataName) != -1)
			tsSource = speechEventDataSet;
		else if (csvDataSet != null && csvDataSet.containsDataSet(dataName)) 
			tsSource = csvDataSet;
		else 
			tsSource = matlabDataSet;
		
		return tsSource;
	}


	/**
	 * Loads the specified data from a file.
	 * 
	 * @param fileName The file to load
	 * @param monitor The progress monitor, may be null
	 * @throws Exception When loading the file fails
	 * @see IProgressMonitor
	 * @see galmenex.data.DataFile
	 */
	public void loadDataFromFile(String fileName,IProgressMonitor monitor) throws Exception{
		// make sure the progress monitor is always non-null
		if(monitor == null)
			monitor = new NullProgressMonitor();
		
		// get the subject name from the filename
		subjectName = fileNameToSubjectName(fileName);
		
		// do the actual work now
		if (fileName.endsWith(".wav")){
			audioDataSet = new AudioDataSet();
			// The offset is set before loading, and the result is ignored. Without timing info the
			// new set keeps its own default offset.
			findAndSetStartTime(audioDataSet);
			audioDataSet.loadAudioFile(fileName, monitor);
			fireLoadedFileChangedEvent(audioDataSet.getAudioDataNames(), LoadedFileChangedEvent.ActionType.ADD,LoadedFileChangedEvent.EventSource.AUDIO);
		}
		/* speech event files are text files with "speech" in their name */
		else if(fileName.contains("speech") && fileName.endsWith(".txt")) {
			speechEventDataSet = new SpeechEventDataSet();
			findAndSetStartTime(speechEventDataSet);
			speechEventDataSet.loadSpeechEventFile(fileName);
			fireLoadedFileChangedEvent(speechEventDataSet.getSpeechEventDataNames(), LoadedFileChangedEvent.ActionType.ADD,LoadedFileChangedEvent.EventSource.SPEECH_EVENT);
		}
		else if(fileName.endsWith(".txt")) {
			sensorDataSet = new SensorDataSet();
			findAndSetStartTime(sensorDataSet);
			sensorDataSet.loadSensorFile(fileName, monitor);
			fireLoadedFileChangedEvent(sensorDataSet.getSensorDataNames(), LoadedFileChangedEvent.ActionType.ADD,LoadedFileChangedEvent.EventSource.SENSOR);
		}
		else if(fileName.endsWith(".csv")) 
		{
			// CSV and mat files accumulate in one shared set across loads. Wav and txt loads
			// replace the previous set of their kind.
			if (csvDataSet == null)
				csvDataSet = new CSVMultiDataSet();

			csvDataSet.loadCSVFile(new File(fileName));
			fireLoadedFileChangedEvent(csvDataSet.getCSVDataNames(), LoadedFileChangedEvent.ActionType.ADD,LoadedFileChangedEvent.EventSource.CSV);
		}
		else if (fileName.endsWith(".mat")) {
			if (matlabDataSet == null) {
				matlabDataSet = new MatlabMultiDataSet();
			}
			matlabDataSet.loadMatLabFile(fileName, monitor);
			
			// Order matters. A name containing "cevent" also contains "event", so "cevent" must be
			// tested first or it would be reported as MAT_EVENT. A name containing "cont" is
			// reported as MAT_CONT whatever else it contains.
			if (fileName.contains("cont"))
				fireLoadedFileChangedEvent(matlabDataSet.getMatlabContDataNames(), LoadedFileChangedEvent.ActionType.ADD,LoadedFileChangedEvent.EventSource.MAT_CONT);
			else if (fileName.contains("cstream"))
				fireLoadedFileChangedEvent(matlabDataSet.getMatlabContDataNames(), LoadedFileChangedEvent.ActionType.ADD,LoadedFileChangedEvent.EventSource.MAT_SYMBOL);
			else if (fileName.contains("cevent")) {
				fireLoadedFileChangedEvent(matlabDataSet.getMatlabEventDataNames(), LoadedFileChangedEvent.ActionType.ADD,LoadedFileChangedEvent.EventSource.MAT_CATEGORY_EVENT);
			} else if (fileName.contains("event")) {
				fireLoadedFileChangedEvent(matlabDataSet.getMatlabEventDataNames(), LoadedFileChangedEvent.ActionType.ADD,LoadedFileChangedEvent.EventSource.MAT_EVENT);
			} else {
				// The file has already been loaded into matlabDataSet at this point. Only the
				// notification is skipped.
				System.err.println("Don't know how to load that matlab file: "+fileName);
				System.err.println("Try adding cont_ or event_ to the start of the filename.");
			}
		}
	}
	

	/**
	 * Loads the specified event data from a matlab variable.
	 * 
	 * @param identifier The data set name
	 * @param data The data array
	 */
	public void loadDataFromVariable(String identifier, double[][] data) {
		// Created on demand, like in loadDataFromFile. The event lists all matlab event names, not
		// just the one just added.
		if (matlabDataSet == null)
			matlabDataSet = new MatlabMultiDataSet();
		
		matlabDataSet.addEventDataSet(identifier, data);
		fireLoadedFileChangedEvent(matlabDataSet.getMatlabEventDataNames(), LoadedFileChangedEvent.ActionType.ADD,LoadedFileChangedEvent.EventSource.MAT_EVENT);
	}


	/**
	 * Removes the data loaded from the given file.
	 * 
	 * @param fileName The file whose data to remove
	 */
	public void removeDataFromDataSet(String fileName) {
		if(fileName.contains("speech") && fileName.endsWith(".txt")) {
			// Each DELETE event is fired before the set is dropped, so listeners can still look up
			// the names being removed.
			fireLoadedFileChangedEvent(speechEventDataSet.getSpeechEventDataNames(), LoadedFileChangedEvent.ActionType.DELETE,LoadedFileChangedEvent.EventSource.SPEECH_EVENT);
			speechEventDataSet = null;
		}
		else if(fileName.endsWith(".txt")){
			fireLoadedFileChangedEvent(sensorDataSet.getSensorDataNames(), LoadedFileChangedEvent.ActionType.DELETE,LoadedFileChangedEvent.EventSource.SENSOR);
			sensorDataSet = null;
		}
		else if (fileName.endsWith(".wav")){
			fireLoadedFileChangedEvent(audioDataSet.getAudioDataNames(), LoadedFileChangedEvent.ActionType.DELETE,LoadedFileChangedEvent.EventSource.AUDIO);
			audioDataSet = null;
		} else if(fileName.endsWith(".csv")) {
			// Only this file's set name is reported and removed. Data from other CSV files stays
			// loaded.
			String longName = CSVMultiDataSet.getDataSetName(new File(fileName));
			fireLoadedFileChangedEvent(new String[] {longName}, LoadedFileChangedEvent.ActionType.DELETE,LoadedFileChangedEvent.EventSource.CSV);
			csvDataSet.removeData(longName);
		} else if(fileName.endsWith("mat") && matlabDataSet.containsData(fileName))
		{
			// The prefix is matched at the start of the file's own name, right after a separator.
			// Both cont and cstream files are removed as MAT_CONT.
			if (fileName.contains(File.separator + "cont") || fileName.contains(File.separator + "cstream")){
				fireLoadedFileChangedEvent(matlabDataSet.getMatlabContDataNames(fileName), LoadedFileChangedEvent.ActionType.DELETE,LoadedFileChangedEvent.EventSource.MAT_CONT);
				matlabDataSet.removeMatlabContData(fileName);
			}
			else{
				fireLoadedFileChangedEvent(matlabDataSet.getMatlabEventDataNames(fileName), LoadedFileChangedEvent.ActionType.DELETE,LoadedFileChangedEvent.EventSource.MAT_EVENT);
				matlabDataSet.removeMatlabEventData(fileName);
			}
		} else
			System.out.println("Can not catch the type of the file!");
	}
	
	/**
	 * Removes a listener that is notified when files are loaded or removed.
	 * 
	 * @param listener The listener to remove
	 */
	public synchronized void removeLoadedFileChangedListener(LoadedFileChangedListener listener){
		if(listenerList != null)
			listenerList.remove(LoadedFileChangedListener.class, listener);
	}

	/**
	 * Sets the beginning time for the audio data set.
	 * 
	 * @param curTime The beginning time
	 */
	public void setAudioBeginTime(long curTime) {
		audioDataSet.setOffset(curTime);
	}

	
	/**
	 * Sets the matlab data set from the given data set.
	 * 
	 * @param dataSet The MatlabMultiDataSet to use
	 */
	public void setMatlabDataSet(MatlabMultiDataSet dataSet) {
		matlabDataSet = dataSet;
	}
	
	/**
	 * Sets the beginning time for the sensor data set.
	 * 
	 * @param curTime the beginning time
	 */
	public void setSensorBeginTime(long curTime) {
		sensorDataSet.setOffset(curTime);
		
	}

	/**
	 * Gets the file the given data set was loaded from.
	 * 
	 * @param dsName The data set name
	 * @return The data file, or null if the source is unknown
	 */
	public DataFile getFileByDataSetName(String dsName) {
		DataFile dsFile = null;
		
		TimeSeriesSource tsSource = getTSSourceByDataName(dsName);
		if (tsSource instanceof MatlabMultiDataSet) {
			MatlabMultiDataSet mmds = (MatlabMultiDataSet)tsSource;
		
			dsFile = new DataFile(mmds.getDataSetByName(dsName).getDataFileName());
		} else if(tsSource instanceof CSVMultiDataSet) {
			CSVMultiDataSet csvmds = (CSVMultiDataSet)tsSource;
			
			dsFile = new DataFile(csvmds.getDataFileByName(dsName));
		} else if(tsSource instanceof DataSet) {
			DataSet ds = (DataSet)tsSource;
			
			dsFile = new DataFile(ds.getDataFileName());
		}
		
		// Stays null when no source matches the name.
		return dsFile;
	}

	/**
	 * Gets all currently loaded data files.
	 * 
	 * @return The list of loaded data files
	 */
	public List<DataFile> getListOfLoadedDataFiles() {
		LinkedList<DataFile> loaded = new LinkedList<DataFile>();
		
		// Only these three single-file sets are listed here. Unloaded ones are skipped.
		for(DataSet ds : new DataSet[] {sensorDataSet,audioDataSet,speechEventDataSet}) {
			if(ds == null)
				continue;
			
			loaded.add(new DataFile(ds.getDataFileName(), ds.getDataName()));
		}
		
		if(matlabDataSet != null)
			loaded.addAll(matlabDataSet.getLoadedDataFiles());
		
		if(csvDataSet != null)
			loaded.addAll(Arrays.asList(csvDataSet.getCSVDataFiles()));
		
		return loaded;
	}

}
