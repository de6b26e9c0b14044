/*
 * Decodes an audio file into averaged left and right samples and, as an ActionListener, appends
 * successive time windows of audio to the first two series of a TimeSeriesCollection.
 * loadAudioFile reads the format into fields that the byte helpers and averaging share, then folds
 * groups of original frames down to newFrameRate and keeps them in audioDatas. Each
 * actionPerformed call asks the inherited multiDataSet for the window from currentTime to
 * currentTime plus getDelay() and then moves currentTime forward. actionPerformedOld instead reads
 * audioDatas directly, so loadAudioFile must run before it.
 */
package galmenex.dataSource;

import galmenex.exception.DataTimeRangeOutOfBoundsException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.jfree.data.time.Day;
import org.jfree.data.time.Hour;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.Minute;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public class AudioDataGenerator extends DataGenerator implements ActionListener {
    
	public AudioDataGenerator(TimeSeriesCollection dataset) throws Exception{
		this.dataset = dataset;
	}
	
	
	/**
	 * This path fills multiDataSet only; audioDatas stays unset until loadAudioFile is called.
	 */
	public AudioDataGenerator(TimeSeriesCollection dataset,String fileName) throws Exception{
		this.dataset=dataset;
		this.multiDataSet.loadDataFromFile(fileName, null);
	}
    
    public void loadAudioFile(String fileName) throws Exception {
    try{
		File fin = null;
		AudioInputStream audioInputStream = null;

		fin = new File(fileName);
		audioInputStream = AudioSystem.getAudioInputStream(fin);

		bytesPerFrame = audioInputStream.getFormat().getFrameSize();
		// A frame size of NOT_SPECIFIED becomes 1, so the buffer has a usable length and the
		// single-byte decoding is used.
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
		
		audioDatas = new Vector<AudioData>();
		
		while(audioInputStream.read(audioBytes)!=-1)
		{
			int num = 0;
			//Retrieve Sample Value
			if (channels == 1)
			{
				// A mono 2-byte frame is one 16-bit sample; any other mono frame is read as a
				// single byte in the range 0 to 255.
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
				// A stereo 4-byte frame holds two 16-bit samples at offsets 0 and 2; otherwise
				// each channel is one byte.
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
			// With 44100 Hz and a rate of 1000, num is 44 and the remainder is 100, so every tenth
			// output sample takes 45 frames, averaging 44.1. With 8000 Hz the float division by a
			// zero remainder gives Infinity, and count % Infinity is count, so only the first
			// sample takes an extra frame (9).
			if (count % (newFrameRate/( frameRate%newFrameRate )) == 0)
			{
				num++;
			}

			// The first frame is already in left and right, so this reads the other num - 1 frames
			// and stops early at the end of the stream.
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
			// The sum is divided by num even when fewer frames were read. For mono, right stays 0.
			left = left/num;
			right = right/num;
			if (channels == 1)
			{
				if (bytesPerFrame == 2)
				{
					audioDatas.add(new AudioData(left, 0));
				}
				else
				{
					audioDatas.add(new AudioData(left,0));
				}
				
			}
			else
			{
				if (bytesPerFrame == 4)
				{
					audioDatas.add(new AudioData(left, right));
				}
				else
				{
					audioDatas.add(new AudioData(left, right));
				}
				
			}

			// count is the index of the output sample and drives the extra-frame schedule above.
			count ++;
		}
		
		audioInputStream.close();
			
		audioInputStream = null;
	

		fin = null;
    }
    catch(Exception ex)
    {
    	throw ex;
    }
}
	
	public void actionPerformed(ActionEvent event) {
		long beginTime = 0;
		long endTime = 0;
		TimeSeriesData[] tsData = null;
		TimeSeries[] audioData = null;
	
		if(currentTime == 0)
		{
			beginTime = currentTime;
			endTime = beginTime+getDelay();
		}
		else
		{
			beginTime = currentTime;
		 	endTime = beginTime + getDelay();
		}
		
		tsData = new TimeSeriesData[2];
		audioData = new TimeSeries[2];
		
		for (int i = 0; i < 2; i++)
		{
			if( (i == 0 && isLeftDisplay) || (i==1 && isRightDisplay))
			{
				try
				{
					// A window outside the data's time range leaves this channel empty for this
					// tick.
					tsData[i] = multiDataSet.getTimeSeriesData(AudioDataSet.DATA_NAMES[i],beginTime,endTime);
				}
				catch (DataTimeRangeOutOfBoundsException de)
				{
					tsData[i] = null;
				}
				// Series index i matches DATA_NAMES index i: 0 is left and 1 is right.
				audioData[i] = dataset.getSeries(i);
				
				if (tsData[i] == null)
				{
					continue;
				}
				
				double[][] d = tsData[i].getData();
				
				for (int index = 0; index < d.length; index++)
				{
					int hour = 0;
					int minute = 0;
					int second = 0;
					int millisecond = 0;
					Millisecond ms = null;
					// Column 1 holds a time in milliseconds, which is split into clock fields on
					// the current Day. For example, 3723456 gives hour 1, minute 2, second 3 and
					// millisecond 456.
					millisecond = (int) d[index][1];
					second = (millisecond/1000)%60;
					minute = (millisecond/1000/60)%60;
					hour = (millisecond/1000)/3600;
					millisecond = (millisecond%1000);
					ms = new Millisecond(millisecond, new Second(second,new Minute(minute,new Hour(hour,new Day()))));
					// addOrUpdate overwrites a point already present at the same millisecond.
					audioData[i].addOrUpdate(ms,d[index][0]);
				}	 
			}
		}
	
	 // The window moves forward even when no data was returned.
	 currentTime += getDelay();
	}
	
	public void actionPerformedOld(ActionEvent event) {
		TimeSeries audioDataLeft = dataset.getSeries(0);
		TimeSeries audioDataRight = dataset.getSeries(1);
		
		int fromIndex = 0;
		int endIndex = 0;
		
		// Times convert to sample indices at newFrameRate. For example, a delay of 100 ms at 1000
		// Hz covers 100 samples.
		fromIndex = (int)(currentTime*newFrameRate/1000f);
		endIndex = (int)((currentTime+getDelay())*newFrameRate/1000f);
		
		
		if (endIndex > audioDatas.size())
		{
			endIndex = audioDatas.size();
		}
	    
		
	    
		if (fromIndex == 0)
		{
			// Starting a pass from index 0 clears both series so that a replay does not mix with
			// old points.
			audioDataLeft.clear();
			audioDataRight.clear();
		}
		System.out.println(endIndex);
		for (int index = fromIndex; index < endIndex; index++)
		{
			int hour = 0;
			int minute = 0;
			int second = 0;
			int millisecond = 0;
			Millisecond ms = null;
			
			// The sample index is used as the millisecond, which lines up with real time only when
			// newFrameRate is 1000.
			millisecond = (int) index;
			second = (millisecond/1000)%60;
			minute = (millisecond/1000/60)%60;
			hour = (millisecond/1000)/3600;
			millisecond = (millisecond%1000);
			ms = new Millisecond(millisecond, new Second(second,new Minute(minute,new Hour(hour,new Day()))));
			
			
			if (channels == 1)
			{
				audioDataLeft.addOrUpdate(ms, audioDatas.elementAt(index).left);
			}
			else
			{
				if (isLeftDisplay)
				audioDataLeft.addOrUpdate(ms, audioDatas.elementAt(index).left);
				if (isRightDisplay)
				audioDataRight.addOrUpdate(ms, audioDatas.elementAt(index).right);
			}
			
		}
		// Reaching the end resets currentTime, so the next call starts over and clears the series.
		if (endIndex == audioDatas.size())
		{
			currentTime = 0;
		}
		else
		{
			currentTime += getDelay();
		}
	}
    
    @Override
    public String toString(){
    	return "audioDataGenerator";
    }
    
    public float getNewFrameRate() {
		return newFrameRate;
	}

	public void setNewFrameRate(float newFrameRate) {
		this.newFrameRate = newFrameRate;
	}
    
    public float getFrameRate()
    {
        return frameRate;
    }
    
	public void setLeftDisplay(boolean isDisplay)
	{
		isLeftDisplay = isDisplay;
	}
    
	public void setRightDisplay(boolean isDisplay)
	{
		isRightDisplay = isDisplay;
	}
    
	/**
	 * The high byte keeps its sign and the low byte is masked to 0 to 255. In little-endian order
	 * the bytes {0x34, 0x12} give 0x1234, which is 4660.
	 */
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
    
      
	    //Instance variables
	private int 					bytesPerFrame 	= 4;
	/**
	 * These defaults are replaced by the file's format in loadAudioFile.
	 */
	private float					frameRate 		= 8000f;//Original frame rate
	private int 					channels 		= 1;
	private boolean					isBigEndian     = false;
	/**
	 * This rate must be set before loading; changing it afterwards does not resample samples
	 * already stored.
	 */
	private float                   newFrameRate    = 1000f;//New frame rate to resample
	private boolean                 isLeftDisplay   = true; //Left audio need to display?
	private boolean                 isRightDisplay  = true; //Right audio need to  display?
	private Vector<AudioData>  audioDatas;//Original audio data
	private TimeSeriesCollection dataset;//Time series dataset use to draw audio data
}
