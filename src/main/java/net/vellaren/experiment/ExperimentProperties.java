package net.vellaren.experiment;

import java.util.TreeMap;

/**
 * An easy-to-use container for playback information.
 *
 */

public class ExperimentProperties extends TreeMap<String, Object> {
	
	public static final String START_TIME = "start";
	public static final String SAMPLE_RATE = "sample rate";
	
	public ExperimentProperties()
	{
		super();
	}
	
	/**
	 * Create a Properties object that just has
	 * a start time in it.
	 * 
	 * @param startTime Absolute start time in milliseconds.
	 */
	public ExperimentProperties(long startTime)
	{
		this();
		put(START_TIME, startTime);
	}
	
	/**
	 * The time the experiment started.
	 * 
	 * @return Absolute time in milliseconds, or -1 if undefined.
	 */
	public long getStartTime()
	{
		// The start value must be a Long; any other type throws ClassCastException.
		if (containsKey(START_TIME))
			return (Long)get(START_TIME);
		else
			return -1;
	}
	
	/**
	 * The sample rate of the sample.
	 * 
	 * @return Samples per second, or -1 if it's not defined.
	 */
	public float getSampleRate()
	{
		if(containsKey(SAMPLE_RATE))
		{
			// Any Number is accepted, whether Integer from the text parser or Integer or Float
			// from the Matlab reader.
			Number millis = (Number)get(SAMPLE_RATE);
			return millis.floatValue(); 
		}
		else
			return -1;
	}
}
