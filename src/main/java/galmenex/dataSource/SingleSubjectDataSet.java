/*
 * Holds one subject's loaded data: at most one sensor, one audio and one speech-event data set,
 * plus a single MatlabMultiDataSet that collects every .mat file and in-memory variable.
 * loadDataFromFile chooses the target from the file's extension and name substrings. It builds the
 * set, sets its offset from the experiment timing through findAndSetStartTime, loads it, and then
 * tells the owning MultiSubjectDataSet with an ADD event. removeDataFromDataSet sends the matching
 * DELETE event before dropping the data. Queries by data name go through getTSSourceByDataName,
 * which sends any name not claimed by the fixed-name sets to the matlab set.
 */
package galmenex.dataSource;

import galmenex.data.DataFile;
import galmenex.event.LoadedFileChangedEvent;
import galmenex.exception.DataTimeRangeOutOfBoundsException;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.vellaren.experiment.ExperimentProperties;
import net.vellaren.experiment.Subject;
import net.vellaren.experiment.TimingInfoProvider;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * DataSet for a subject. Currently set up for sensor data (.txt), audio (.wav), and matlab files (.mat) continuous and event data.
 *
 */

public class SingleSubjectDataSet
{
	/** 
	 * Constructor for subject DataSet
	 * @param multiSubjectDataSet The calling multiSubjectDataSet
	 */
	public SingleSubjectDataSet(MultiSubjectDataSet multiSubjectDataSet)
	{
		this.multiSubjectDataSet = multiSubjectDataSet;
	}
	
	/**
	 * Grabs name of subject based on directory path
	 * @param fileName file of subject data
	 * @return subject name
	 * @throws Exception
	 */
	public static String fileNameToSubjectName(String fileName) throws Exception
	{
		// The subject name is the grandparent directory of the file, e.g. "/data/s01/audio/a.wav"
		// gives parent "audio" and subject "s01"; a path with fewer than two parent levels makes
		// getParentFile return null, and the NullPointerException reaches the caller.
		File file = new File(fileName);
		File parent = null;
		
		try
		{
			parent = file.getParentFile();
			parent = parent.getParentFile(); //subject
			return parent.getName();
		}
		catch (Exception ex){throw ex;}
	}

	/**
	 * Finds start time from TimingInfoProvider if available and aligns data based on that time
	 * @param dataSet
	 * @return true if a start time was found
	 */
	public boolean findAndSetStartTime(DataSet dataSet)
	{
		// With no timing provider the data set keeps its default offset and false is returned.
		TimingInfoProvider timing = Subject.getParser();
		
		if (timing == null)
			return false;
		
		ExperimentProperties props = null;
		
		// Audio and speech events both take the speech properties, sensors take the position
		// properties, and any other type, such as matlab data, gets none; a start time of -1 means
		// not set.
		if (dataSet instanceof AudioDataSet)
			props = timing.getSpeechProps();
		else if (dataSet instanceof SensorDataSet)
			props = timing.getPositionProps();
		else if (dataSet instanceof SpeechEventDataSet)
			props = timing.getSpeechProps();
		
		if (props != null && props.getStartTime() != -1)
		{
			dataSet.setOffset(props.getStartTime());
			return true;
		}
		
		return false;
	}
	
	/**
	 * Joins the names in the order sensor, audio, matlab, and returns null rather than an empty
	 * array when none are loaded; e.g. 3 sensor names and 1 audio name give a 4-slot array with
	 * the audio name at index 3.
	 */
	public String[] getContDataSetNames()
	{
		String[] dataNames, sensorDataNames, audioDataNames, matlabDataNames;
		dataNames = sensorDataNames = audioDataNames = matlabDataNames = null;
		int length, sensorLength, audioLength, matlabLength;
		length = sensorLength = audioLength = matlabLength = 0;
		
		if (sensorDataSet != null)
		{
			sensorDataNames = sensorDataSet.getSensorDataNames();
			sensorLength = sensorDataNames.length;
		}
		
		if (audioDataSet != null)
		{
			audioDataNames = audioDataSet.getAudioDataNames();
			audioLength = audioDataNames.length;
		}
		
		// The matlab set can exist with no continuous names, so the getter result is checked as
		// well as the field.
		if (matlabDataSet != null && matlabDataSet.getMatlabContDataNames() != null)
		{
			matlabDataNames = matlabDataSet.getMatlabContDataNames();
			matlabLength = matlabDataNames.length;
		}
		
		length = sensorLength + audioLength + matlabLength;
		
		if (length != 0)
		{
			dataNames = new String[length];
			int index = 0;
			
			if (sensorLength != 0)
				for (int i = 0; i < sensorLength; i++)
					dataNames[index++] = sensorDataNames[i];
			
			if (audioLength != 0)
				for (int i = 0; i < audioLength; i++)
					dataNames[index++] = audioDataNames[i];
			
			if (matlabLength != 0)
				for (int i = 0; i < matlabLength; i++)
					dataNames[index++] = matlabDataNames[i];
		}
		return dataNames;
	}
	
	/**
	 * Event names come only from the matlab set; speech-event names are not included here.
	 */
	public String[] getEventDataSetNames()
	{
		String[] dataNames = null;
		
		if (matlabDataSet != null && matlabDataSet.getMatlabEventDataNames() != null)
			dataNames = matlabDataSet.getMatlabEventDataNames();
		
		return dataNames;
	}
	
	/**
	 * Fetches each named series over the range 0L to 0L, skipping names that throw out-of-range or
	 * give null. For each row position it sums column 0 across the series and returns the largest
	 * sum, never below 0.0.
	 */
	public double getMaxSumOfContData(String[] dataNames)
	{
		double maxSum = 0.0D;
		double[][] data = null;
		ArrayList<double[][]> arrayListOfData = new ArrayList<double[][]>();
		
		for (int i = 0; i < dataNames.length; i++)
		{
			data = null;
			try
			{
				TimeSeriesData tsData = getTimeSeriesData(dataNames[i], 0L, 0L);
				if (tsData != null)
					data = tsData.getData();
			}
			catch (DataTimeRangeOutOfBoundsException e) {}
			if (data != null) 
				arrayListOfData.add(data);
		}
		
		if (arrayListOfData.isEmpty())
			return maxSum;
		
		int[] indexs = new int[arrayListOfData.size()];
		
		for (int i = 0; i < indexs[i]; i++) 
			indexs[i] = 0;
		
		data = arrayListOfData.get(0);
		// Rows are matched by position, not by time, and the first series sets the row count; e.g.
		// A=[1,5] and B=[2,-1,7] give sums 3 and 4, so the result is 4 and B's third row is never
		// read.
		for (int i = 0; i < data.length; i++)
		{
			double value = 0.0D;
			for (int j = 0; j < arrayListOfData.size(); j++)
			{
				double[][] curData = arrayListOfData.get(j);
				if (i < curData.length)
					value += curData[i][0];
			}
			if (value > maxSum) 
				maxSum = value;
		}
		return maxSum;
	}
	
	public double getMaxValue(String[] dataNames)
	{
		return getMaxValue(dataNames, 0L, 0L);
	}
	
	/**
	 * Reads only from the matlab set; returns -Double.MAX_VALUE when no series yields data.
	 */
	public double getMaxValue(String[] dataNames, long beginTime, long endTime)
	{
		double maxValue = -Double.MAX_VALUE;
		double[][] data = null;
		ArrayList<double[][]> arrayListOfData = new ArrayList<double[][]>();
		
		for (int i = 0; i < dataNames.length; i++)
		{
			data = null;
			try
			{
				data = matlabDataSet.getTimeSeriesData(dataNames[i], beginTime, endTime).getData();
			}
			catch (DataTimeRangeOutOfBoundsException e) {}
			if (data != null) 
				arrayListOfData.add(data);
		}
		
		for (int i = 0; i < arrayListOfData.size(); i++)
		{
			data = arrayListOfData.get(i);
			for (int j = 0; j < data.length; j++) 
				if (data[j][0] > maxValue) 
					maxValue = data[j][0];
		}
		return maxValue;
	}
	

	public ArrayList<SensorData>[] getSensorData()
	{
		return sensorDataSet.getSensorData();
	}

	public SpeechEventDataSet getSpeechEventDataSet()
	{
		return speechEventDataSet;
	}

	/**
	 * Null when no speech file has been loaded.
	 */
	public String[] getSpeechTexts(long beginTime, long endTime)
	{
		if (speechEventDataSet == null)
			return null;
		return speechEventDataSet.getSpeechTexts(beginTime, endTime);
	}

	public String getSubjectName()
	{
		return subjectName;
	}

	public void setSubjectName(String subjectName)
	{
		this.subjectName = subjectName;
	}

	/**
	 * Null when no source claims the name or when the source itself returns null.
	 */
	public TimeSeriesData getTimeSeriesData(String dataName, long beginTime, long endTime) throws DataTimeRangeOutOfBoundsException
	{
		TimeSeriesData tsData = null;
		TimeSeriesSource source = getTSSourceByDataName(dataName);
		if (source != null)
			tsData = source.getTimeSeriesData(dataName, beginTime, endTime);
		return tsData;
	}

	/**
	 * The fixed-name sets are checked first, so every other name, including unknown ones, resolves
	 * to the matlab set, which may still be null.
	 */
	public TimeSeriesSource getTSSourceByDataName(String dataName)
	{
		TimeSeriesSource source = null;
		if (SensorDataSet.getDataIdFromDataName(dataName) != -1)
			source = sensorDataSet;
		else if (AudioDataSet.getDataIdFromDataName(dataName) != -1)
			source = audioDataSet;
		else if (SpeechEventDataSet.getDataIdFromDataName(dataName) != -1)
			source = speechEventDataSet;
		else
			source = matlabDataSet;
		return source;
	}

	/**
	 * Each non-matlab load replaces any earlier set of the same kind. The offset is set before
	 * loading, and listeners are told only after loading succeeds.
	 */
	public void loadDataFromFile(String fileName, IProgressMonitor monitor) throws Exception
	{
		if(monitor == null)
			monitor = new NullProgressMonitor();
		
		subjectName = fileNameToSubjectName(fileName);
		
		if (fileName.endsWith(".wav"))
		{
			audioDataSet = new AudioDataSet();
			findAndSetStartTime(audioDataSet);
			audioDataSet.loadAudioFile(fileName, monitor);
			multiSubjectDataSet.fireLoadedFileChangedEvent(subjectName, audioDataSet.getAudioDataNames(), LoadedFileChangedEvent.ActionType.ADD, LoadedFileChangedEvent.EventSource.AUDIO);
		}
		else if (fileName.contains("speech") && fileName.endsWith(".txt"))
		{
			speechEventDataSet = new SpeechEventDataSet();
			findAndSetStartTime(speechEventDataSet);
			speechEventDataSet.loadSpeechEventFile(fileName);
			multiSubjectDataSet.fireLoadedFileChangedEvent(subjectName, speechEventDataSet.getSpeechEventDataNames(), LoadedFileChangedEvent.ActionType.ADD, LoadedFileChangedEvent.EventSource.SPEECH_EVENT);
		}
		else if (fileName.endsWith(".txt"))
		{
			sensorDataSet = new SensorDataSet();
			findAndSetStartTime(sensorDataSet);
			sensorDataSet.loadSensorFile(fileName, monitor);
			multiSubjectDataSet.fireLoadedFileChangedEvent(subjectName, sensorDataSet.getSensorDataNames(), LoadedFileChangedEvent.ActionType.ADD, LoadedFileChangedEvent.EventSource.SENSOR);
		}
		else if (fileName.endsWith(".mat"))
		{
			// The matlab set is reused so that several .mat files build up in one place.
			if (matlabDataSet == null)
				matlabDataSet = new MatlabMultiDataSet();
			matlabDataSet.loadMatLabFile(fileName, monitor);
			// The substring tests run in order: "cont" before "cstream", and "cevent" before
			// "event" because "cevent" also contains "event". A .mat file matching none of them is
			// still loaded, but no event is sent.
			if (fileName.contains("cont"))
			{
				multiSubjectDataSet.fireLoadedFileChangedEvent(subjectName, matlabDataSet.getMatlabContDataNames(), LoadedFileChangedEvent.ActionType.ADD, LoadedFileChangedEvent.EventSource.MAT_CONT);
			}
			else if (fileName.contains("cstream"))
			{
				multiSubjectDataSet.fireLoadedFileChangedEvent(subjectName, matlabDataSet.getMatlabContDataNames(), LoadedFileChangedEvent.ActionType.ADD, LoadedFileChangedEvent.EventSource.MAT_SYMBOL);
			}
			else if (fileName.contains("cevent"))
			{
				multiSubjectDataSet.fireLoadedFileChangedEvent(subjectName, matlabDataSet.getMatlabEventDataNames(), LoadedFileChangedEvent.ActionType.ADD, LoadedFileChangedEvent.EventSource.MAT_CATEGORY_EVENT);
			}
			else if (fileName.contains("event"))
			{
				multiSubjectDataSet.fireLoadedFileChangedEvent(subjectName, matlabDataSet.getMatlabEventDataNames(), LoadedFileChangedEvent.ActionType.ADD, LoadedFileChangedEvent.EventSource.MAT_EVENT);
			}
			else
			{
				System.err.println("Don't know how to load that matlab file: " + fileName);
				System.err.println("Try adding cont_ or event_ to the start of the filename.");
			}
		}
	}

	/**
	 * Adds an in-memory array as matlab event data and reports all current event names to
	 * listeners.
	 */
	public void loadDataFromVariable(String variableName, double[][] values)
	{
		if (matlabDataSet == null)
			matlabDataSet = new MatlabMultiDataSet();
		matlabDataSet.addEventDataSet(variableName, values);
		
		multiSubjectDataSet.fireLoadedFileChangedEvent(subjectName, matlabDataSet.getMatlabEventDataNames(), LoadedFileChangedEvent.ActionType.ADD, LoadedFileChangedEvent.EventSource.MAT_EVENT);
	}

	/**
	 * Each branch sends its DELETE event before clearing the data, so listeners still get the
	 * names; the branch order matches loadDataFromFile.
	 */
	public void removeDataFromDataSet(String fileName)
	{	
		if (fileName.contains("speech") && fileName.endsWith(".txt"))
		{
			multiSubjectDataSet.fireLoadedFileChangedEvent(subjectName, speechEventDataSet.getSpeechEventDataNames(), LoadedFileChangedEvent.ActionType.DELETE, LoadedFileChangedEvent.EventSource.SPEECH_EVENT);
			speechEventDataSet = null;
		}
		else if (fileName.endsWith(".txt"))
		{
			multiSubjectDataSet.fireLoadedFileChangedEvent(subjectName, sensorDataSet.getSensorDataNames(), LoadedFileChangedEvent.ActionType.DELETE, LoadedFileChangedEvent.EventSource.SENSOR);
			sensorDataSet = null;
		}
		else if (fileName.endsWith(".wav"))
		{
			multiSubjectDataSet.fireLoadedFileChangedEvent(subjectName, audioDataSet.getAudioDataNames(), LoadedFileChangedEvent.ActionType.DELETE, LoadedFileChangedEvent.EventSource.AUDIO);
			audioDataSet = null;
		}
		else if (fileName.endsWith("mat"))
		{
			// Only a path containing a separator followed by "cont" counts as continuous; every
			// other matlab file, cstream included, is removed as event data by file name.
			if (fileName.contains(File.separator+"cont"))
			{
				multiSubjectDataSet.fireLoadedFileChangedEvent(subjectName, matlabDataSet.getMatlabContDataNames(fileName), LoadedFileChangedEvent.ActionType.DELETE, LoadedFileChangedEvent.EventSource.MAT_CONT);
				matlabDataSet.removeMatlabContData(fileName);
			}
			else
			{
				multiSubjectDataSet.fireLoadedFileChangedEvent(subjectName, matlabDataSet.getMatlabEventDataNames(fileName), LoadedFileChangedEvent.ActionType.DELETE, LoadedFileChangedEvent.EventSource.MAT_EVENT);
				matlabDataSet.removeMatlabEventData(fileName);
			}
		}
		else
			System.out.println("Can not catch the type of the file!");
	}

	public void setAudioBeginTime(long time)
	{
		// Requires audio to be loaded already.
		audioDataSet.setOffset(time);
	}

	public void setMatlabDataSet(MatlabMultiDataSet dataSet)
	{
		matlabDataSet = dataSet;
	}

	public void setSensorBeginTime(long time)
	{
		// Requires sensor data to be loaded already.
		sensorDataSet.setOffset(time);
	}
	
	/**
	 * Single-file sets give their own file name, while the matlab set first looks up the
	 * sub-data-set that owns the name; any other source type, or none, gives null.
	 */
	public DataFile getFileByDataSetName(String dsName) {
		DataFile dsFile = null;

		TimeSeriesSource tsSource = getTSSourceByDataName(dsName);

		if (tsSource instanceof DataSet) {
			dsFile = new DataFile(((DataSet)tsSource).getDataFileName());
		} else if (tsSource instanceof MatlabMultiDataSet) {
			dsFile = new DataFile((((MatlabMultiDataSet)tsSource).getDataSetByName(dsName)).getDataFileName());
		}
		
		return dsFile;
	}
	
	public List<DataFile> getListOfLoadedDataFiles() {
		LinkedList<DataFile> loaded = new LinkedList<DataFile>();
		
		// Files are listed in the order sensor, audio, speech, then every file the matlab set
		// holds.
		for (DataSet ds : new DataSet[] {sensorDataSet, audioDataSet, speechEventDataSet}) {
			if (ds == null)
				continue;
			loaded.add(new DataFile(ds.getDataFileName(), ds.getDataName()));
		}
		
		if (matlabDataSet != null)
			loaded.addAll(matlabDataSet.getLoadedDataFiles());
		
		return loaded;
	}
	
	/**
	 * Owner that receives the ADD and DELETE notifications from load and remove.
	 */
	private MultiSubjectDataSet multiSubjectDataSet;
	private String subjectName = null;
	private SensorDataSet sensorDataSet = null;
	private AudioDataSet audioDataSet = null;
	private MatlabMultiDataSet matlabDataSet = null;
	private SpeechEventDataSet speechEventDataSet = null;
}
