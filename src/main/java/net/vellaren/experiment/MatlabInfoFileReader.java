package net.vellaren.experiment;

import com.jmatio.io.MatFileReader;
import com.jmatio.types.MLDouble;
import com.jmatio.types.MLStructure;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Experiment timing info extracted from a .mat file.
 * 
 *	<p>This class seeks to find any timing information from a matlab .mat file.
 *	It reads a structure named <b>results</b> (or <b>trialInfo</b> if that is absent)
 *	and uses these fields when present:
 *	<ul><li><b>motionTime</b> The system time to correlate with the recording of motion capture.
 * <li><b>speechTime</b> The system time to correlate with the recording of speech.
 * <li><b>camTime</b> The system time to correlate with the video recording.
 * <li><b>frameRate</b> or <b>camRate</b> The frame rate of the video sequence.
 *</ul>
 *
 */
public class MatlabInfoFileReader implements TimingInfoProvider {

	
	private static final String MOTION = "motion";
	private static final String SPEECH = "speech";
	private static final String VIDEO = "video";

	
	/**
	 * Keyed by MOTION, SPEECH and VIDEO. A missing key makes the getters return null.
	 */
	private Map<String, ExperimentProperties> timing;
	
	/**
	 * Read the provided Matlab file.
	 * 
	 * @param matFile File to read.
	 */
	public MatlabInfoFileReader(File matFile) throws IOException
	{
		timing = extractTiming(new MatFileReader(matFile));
	}

	
	/**
	 * Parse timing information from a matlab .mat file.
	 * @param loaded The Matlab file reader to extract information from.
	 */
	private Map<String, ExperimentProperties> extractTiming(MatFileReader loaded)
	{
		// If neither "results" nor "trialInfo" exists, results stays null and the key read below
		// throws NullPointerException.
		MLStructure results = (MLStructure)loaded.getMLArray("results");
		if(results == null) //there is no variable named results.  Must be analysis
		{
			results = (MLStructure)loaded.getMLArray("trialInfo");
		}
		
		//We'll store properties about the recorded sequences in these
		Map<String, ExperimentProperties> props = new HashMap<String, ExperimentProperties>(7);
		
		//The key names are joined into one string with the NUL separators
		//replaced by spaces, and then tested to see whether a key is present
		byte[] namesBytes = results.getKeySetToByteArray();
		// Decoded with the platform default charset. Every key test below is a substring test on
		// this joined string.
		String keyNames = new String(namesBytes);
		keyNames = keyNames.replace('\000', ' ');
		
		System.out.println("*******" + keyNames + namesBytes.length + keyNames.length());
		
		//Start times of the cameras, motion capture and speech.
		
	
		if(keyNames.contains("camTime"))
		{
			// Reads the field of the first struct element, then its first value.
			MLDouble tmpArray = (MLDouble)results.getField("camTime", 0);
			
			// Replaces the whole VIDEO entry, so camTime must be handled before frameRate and
			// camRate or their rate would be lost.
			props.put(VIDEO, new ExperimentProperties(toInternalTime(tmpArray.get(0))));
		}	
		
		if(keyNames.contains("frameRate"))
		{
			// Stored as a rounded Integer. When camRate is also present, it is handled after this
			// and overwrites the rate.
			MLDouble tmpArray = (MLDouble)results.getField("frameRate", 0);
			
			
			//The frame rate is rounded to the nearest whole number.
			props.computeIfAbsent(VIDEO, k -> new ExperimentProperties()).put(ExperimentProperties.SAMPLE_RATE,
					(int)Math.round(tmpArray.get(0).doubleValue()));
		}
		
		if(keyNames.contains("camRate"))
		{
			MLDouble tmpArray = (MLDouble)results.getField("camRate", 0);
			// Stored as an unrounded Float.
			props.computeIfAbsent(VIDEO, k -> new ExperimentProperties()).put(ExperimentProperties.SAMPLE_RATE,
					tmpArray.get(0).floatValue());
		}
		
		
		
		if(keyNames.contains("speechTime"))
		{
			MLDouble tmpArray = (MLDouble)results.getField("speechTime", 0);		

			props.put(SPEECH,new ExperimentProperties(toInternalTime(tmpArray.get(0))));
		}
		
		
		if(keyNames.contains("motionTime"))
		{
			MLDouble tmpArray = (MLDouble)results.getField("motionTime", 0);
			props.put(MOTION, new ExperimentProperties(toInternalTime(tmpArray.get(0))));
		}
		

		
		return props;
	}
	
	
	private long toInternalTime(Double dbl)
	{
		// Multiplied by 1000 and truncated toward zero, e.g. 12.3456 gives 12345. A null value
		// throws on unboxing.
		return (long) (dbl*1000);
	}


	
	//-----interface 
	/* (non-Javadoc)
	 * @see net.vellaren.experiment.TimingInfoProvider#getPositionProps()
	 */
	public ExperimentProperties getPositionProps() {
		
		return timing.get(MOTION);
	}

	/* (non-Javadoc)
	 * @see net.vellaren.experiment.TimingInfoProvider#getSpeechProps()
	 */
	public ExperimentProperties getSpeechProps() {
		
		return  timing.get(SPEECH);
	}

	/* (non-Javadoc)
	 * @see net.vellaren.experiment.TimingInfoProvider#getVideoProps()
	 */
	public ExperimentProperties getVideoProps() {
		
		return timing.get(VIDEO);
	}

}
