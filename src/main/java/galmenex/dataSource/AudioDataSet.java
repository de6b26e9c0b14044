package galmenex.dataSource;

import java.io.File;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Loads an audio file into one resampled short row per output frame, with columns left and right.
 * It serves slices by absolute time.
 */
public class AudioDataSet extends DataSet{
	  //DataNames to use in Graph. This class has two data sets.
	  public static final String[] DATA_NAMES = {
		  "Audio of Left Channel", // 0
		  "Audio of Right Channel"};     // 1
	  
	  /** ID for Left Channel */
	  public static final int LEFT_CHANNEL = 0;
	  /** ID for Right Channel */
	  public static final int RIGHT_CHANNEL = 1;
	  
	  //Instance variables
	  private short[][] 				    data 			= null;
	  private short[]						maxValue 		= null;
	  private short[]						minValue 		= null;
	  private int 					bytesPerFrame 	= 4;
	  private float					frameRate 		= 8000f;//Original frame rate
	  private int 					channels 		= 1;
	  private boolean					isBigEndian     = false;
	  /**
	   * This is static, so all instances share it. Changing it after a load changes how
	   * getTimeSeriesData maps times to rows.
	   */
	  public static float                   newFrameRate    = 1000f;//New frame rate to resample
	  
	public void loadAudioFile(String fileName, IProgressMonitor progress) throws Exception {
		if (progress == null)
			progress = new NullProgressMonitor();
		// Recorded before opening, so the name is set even if opening throws.
		setDataFileName(fileName);
		File fin = null;
		AudioInputStream audioInputStream = null;

		fin = new File(fileName);
		// Opened outside the try, so the finally only ever closes a stream that was actually
		// opened.
		audioInputStream = AudioSystem.getAudioInputStream(fin);
		try {

		bytesPerFrame = audioInputStream.getFormat().getFrameSize();
		if (bytesPerFrame == AudioSystem.NOT_SPECIFIED)  bytesPerFrame = 1;
		
		//Retrieve Original FrameRate
		frameRate = audioInputStream.getFormat().getFrameRate();
		
		//Retrieve Channel Count
		channels = audioInputStream.getFormat().getChannels();  
		
		//Retrieve Big Endian or Little Endian
		isBigEndian = audioInputStream.getFormat().isBigEndian();
		System.out.println("channels: "+audioInputStream.getFormat().getChannels());
		System.out.println("bytesPerFrame: "+bytesPerFrame);
		System.out.println("frameRate:"+frameRate);
		System.out.println("bitsPerSample: "+audioInputStream.getFormat().getSampleSizeInBits());
		System.out.println("sampleRate: "+audioInputStream.getFormat().getSampleRate());
		System.out.println("isBigEndian: "+audioInputStream.getFormat().isBigEndian());
		
		int count = 0;
		int left	= 0;
		int right 	= 0;
		
		byte [] audioBytes = new byte[bytesPerFrame];
		

		// Rows = frames × newFrameRate / frameRate. For example, 441000 frames at 44100 to 1000
		// gives 10000 rows.
		data = new short[(int)(audioInputStream.getFrameLength()*newFrameRate/frameRate)][2];
		System.out.println(data.length);		
		progress.beginTask("Loading audio from " + fileName, data.length);
		maxValue = new short[2];
		minValue = new short[2];
		for (int i = 0; i < 2; i ++)
		{
			// Set inverted so the first sample replaces both. If nothing is read they stay
			// inverted.
			maxValue[i] = Short.MIN_VALUE;//Minimum Value of Short
			minValue[i] = Short.MAX_VALUE; //Maximum Value of Short
		}
		
		// Reading stops once the array is full, so frames left over from rounding the row count
		// are not read.
		while(audioInputStream.read(audioBytes)!=-1 && count < data.length)
		{
			int num = 0;
			//Retrieve Sample Value
			if (channels == 1)
			{
				if (bytesPerFrame == 2)
				{
					left = bytes2short(audioBytes, 0);
				}
				else
				{
					left = byte2short(audioBytes, 0);
				}
				
			}
			else
			{
				if (bytesPerFrame == 4)
				{
				    left = bytes2short(audioBytes, 0);
					right = bytes2short(audioBytes, 2);
				}
				else
				{
					left = byte2short(audioBytes, 0);
					right = byte2short(audioBytes, 1);
				}
			}
			
			// Number of original frames folded into one resampled frame
			num = (int)(frameRate/newFrameRate);
			if (count % (newFrameRate/( frameRate%newFrameRate )) == 0)
			{
				num++;
			}

			for (int index = 1; 
			     index < num && audioInputStream.read(audioBytes)!=-1; 
			     index++) 
			{
				//Retrieve Sample Value
				if (channels == 1)
				{
					if (bytesPerFrame == 2)
					{
						left += bytes2short(audioBytes, 0);
					}
					else
					{
						left += byte2short(audioBytes, 0);
					}
					
				}
				else
				{
					if (bytesPerFrame == 4)
					{
						left += bytes2short(audioBytes, 0);
						
						right += bytes2short(audioBytes, 2);
					}
					else
					{
						left += byte2short(audioBytes, 0);
						
						right += byte2short(audioBytes, 1);
					}
					
				}
				
			}
			left = left/num;
			right = right/num;
				data[count][0] = (short)left;
				data[count][1] = (short)right;

			// These are extremes over the whole file. For mono, right stays 0, so channel 1 ends
			// with a max and min of 0.
			if (maxValue[0] < left)
				maxValue[0] = (short)left;
			
			if (minValue[0] > left)
				minValue[0] = (short)left;
			
			if (maxValue[1] < right)
				maxValue[1] = (short)right;
			
			if (minValue[1] > right)
				minValue[1] = (short)right;
			
			count ++;
			// One unit per row, matching the total given to beginTask.
			progress.worked(1);
		}
		
		} finally {
		audioInputStream.close();
		}
			
		audioInputStream = null;
	

		fin = null;
		progress.done();
	}
 
	/**
	 * Returns the id (really the index into DATA_NAMES of the data set - a convenience
	 * method)
	 * @param dataName
	 * @return the index, or -1 if the name is unknown
	 */
	public static int getDataIdFromDataName(String dataName) {
		int index = -1;
		for (int i = 0; i < DATA_NAMES.length; i++) {
			// An exact, case-sensitive match. A null name throws NullPointerException.
			if (dataName.compareTo(DATA_NAMES[i]) == 0) {
				index = i;
				break;
			}
		}
		return index;
	}
	
	/** 
	 * Returns an array copy of the <code>DATA_NAMES</code> array. 
	 */
	public String[] getAudioDataNames() {
		// A copy, so callers cannot change the shared static array.
		String[] dataNames = new String[DATA_NAMES.length];
		for (int i = 0; i < dataNames.length; i++) {
			dataNames[i] = DATA_NAMES[i];
		}
		return dataNames;
	}
	
	/**
	 * Returns a TimeSeriesData describing the specified data set.
	 */
	@Override
	public TimeSeriesData getTimeSeriesData(String dataName, long absBeginTime, long absEndTime) {
		int channel = -1;
		channel = getDataIdFromDataName(dataName);
		if (channel != -1)
			return getTimeSeriesData(channel, absBeginTime, absEndTime);
		else
			return null;
	}
	
	/**
	 * Returns a new TimeSeriesData object containing only the data values from the specified 
	 * channel within the specified range.
	 * @param channel
	 * @param absBeginTime The absolute start time of the range.
	 * @param absEndTime The absolute end time of the range.
	 */
	public TimeSeriesData getTimeSeriesData(int channel, long absBeginTime, long absEndTime) {
		
		double[][] d = null;
		int fromIndex = 0;
		int endIndex = 0;
		double localMaxValue = -Double.MAX_VALUE;
		double localMinValue = Double.MAX_VALUE;
		
		// A begin of 0, or one before offset, starts at row 0. offset is the absolute time of row
		// 0.
		if(absBeginTime == 0)
		{
			absBeginTime = offset;
		}
		else
		{
			if(absBeginTime < offset)
			{
				absBeginTime = offset;
			}
		}

		long beginTime = absBeginTime-offset;

		// With offset 0 at 1000 rows/s, 2500 ms gives row 2500. At 500 rows/s it gives row 1250.
		fromIndex = (int) (beginTime*newFrameRate/1000f);
		
		// An end of 0 means up to the last row. Other ends are clamped to the row count.
		if (absEndTime == 0)
		{
			endIndex = data.length;
		}
		else
		{
			long endTime = absEndTime - offset;
			endIndex = (int) (endTime*newFrameRate/1000f);
			if (endIndex > data.length)
			{
				endIndex = data.length;
			}
		}

		// An empty or inverted range gives null instead of an empty TimeSeriesData.
		if (endIndex > fromIndex)
		{
			System.out.println("allocating memory: " + (endIndex-fromIndex) + "lil arrays.");
			d = new double[(endIndex-fromIndex)][2];

			for (int idx = 0; idx < d.length; idx++)
			{
				d[idx][0] = data[idx+fromIndex][channel];
				// Each row is stamped one millisecond after the previous one. That equals the row
				// spacing only when newFrameRate is 1000.
				d[idx][1] = absBeginTime+idx;
				
				if (localMaxValue < d[idx][0])
					localMaxValue = d[idx][0];
				
				if (localMinValue > d[idx][0])
					localMinValue =  d[idx][0];
			}
		}
		else
			return null;

		TimeSeriesData tsd = new TimeSeriesData(getDataSourceType(),
												DATA_NAMES[channel],
												d, localMaxValue, localMinValue, 
												// These values should be the GLOBAL max and min values
												maxValue[channel], // max value
												minValue[channel], // min value
												absBeginTime);

		return tsd;
	}
	
	/** 
	 * Returns the largest sample value loaded for the given channel.
	 */
	public double getAudioMaxValue(int chanel)
	{
		// The channel must be 0 or 1, and loadAudioFile must have run first.
		return this.maxValue[chanel];
	}
	
	/** 
	 * Returns the smallest sample value loaded for the given channel.
	 */
	public double getAudioMinValue(int chanel)
	{
		return this.minValue[chanel];
	}
	
	public float getNewFrameRate() {
		return newFrameRate;
	}
	
	public float getFrameRate()
	{
	    return frameRate;
	}
    
	private short bytes2short(byte[] arr, int index) {
		short result = 0;
		short mask = 0xff;
		short temp = 0;
		
		if (isBigEndian)
		{
			result = (short)arr[index];
			result <<= 8;
			temp = (short)(arr[index+1]&mask);
			result |= temp;
		}
		else
		{
			result = (short)arr[index+1];
			result <<= 8;
			temp = (short)(arr[index]&mask);
			result |= temp;
		}
		
		return result;
	}
	
	private short byte2short(byte[] arr, int index) {
		return (short)(arr[index]&0xff);
	}
}
