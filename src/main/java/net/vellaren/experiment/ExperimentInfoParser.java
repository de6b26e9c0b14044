package net.vellaren.experiment;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Scanner;


/**
 * Extracts information needed to replay a trial.  
 * Simple information, such as the recording start times and
 * sample rates, is extracted and put into properties objects.
 * 
 * <p> Format is so:
 * <ul><li> Any line beginning with # is a comment and is disregarded.
 * <li> Blank lines are disregarded.
 * <li> Lines of comma separated numbers hold the data; the sections come
 * in a fixed order: trial info (3 fields per line), position (4 fields),
 * speech (5 fields) and video (5 fields), separated by comment or blank lines.
 * <li> Position, speech and video lines hold hour, minute, second, millisecond,
 * followed by the sample rate for speech and video.
 * </ul>
 */

public class ExperimentInfoParser implements TimingInfoProvider {

	private Scanner scan;
	private ArrayList<String> lines = new ArrayList<String>();
	private ArrayList<String> annotations = new ArrayList<String>();
	/**
	 * Set only after the whole input parsed without error; the getters assert it.
	 */
	private boolean parseDone = false;  
	
	public static final String VIDEO = "video";
	public static final String SPEECH = "speech";
	public static final String POSITION = "position";
	
	/**
	 * The expected sequence of comments, etc is defined here.
	 * If the data tracked is changed, this list should probably also change.
	 * 
	 * <p>
	 * "commentblank" shall be used to denote informational lines.
	 * Other entries give the field count of the line, followed
	 * by the type of the line.
	 */
	private String[] expectations = {
			"commentblank",		//Trial info comment and table header
			"3 trialinfo",		//Trial indicies
			"commentblank",		//Position info comment and table header
			"4 position",		//Time information
			"commentblank",		//Speech info comment and table header
			"5 speech",			//Time information
			"commentblank",		//Video info comment and table header
			"5 video",			//Time information
			"commentblank"		//Trial end comment
	};
	
	
	
	/**
	 * Parse the contents of the named file, which should be unicode text.
	 * If there is a problem opening it then throw an exception.
	 * @param infoFile
	 * @throws FileNotFoundException
	 * @throws ParseException 
	 */
	public ExperimentInfoParser(File infoFile) throws FileNotFoundException, ParseException
	{
		scan = new Scanner(infoFile);
		try {
			parse();
		} finally {
			// The file's scanner is always closed, even when parse fails.
			scan.close();
		}
	}
	
	/**
	 * Parse the contents of a readable object containing unicode text.
	 * @param infoStream A unicode text object.
	 * @throws ParseException Problems interpreting the text data.
	 */
	public ExperimentInfoParser(Readable infoStream) throws ParseException
	{
		scan = new Scanner(infoStream);
		// The caller keeps ownership of the stream; it is not closed here.
		parse();
	}
	
	private void parse() throws ParseException
	{
		int expect = 0;		//pointer to what we think we should expect
		// True once the current expectation has matched at least one line. A section may be left
		// only after it has matched, so no section can be empty or skipped.
		boolean started = false;
		
		while(scan.hasNextLine())
		{
			String line = scan.nextLine();
			// A line that misses the current expectation is tried against the next one. Example: a
			// blank line after "1,1,587" fails "3 trialinfo", advances to "commentblank" and
			// matches. Input that ends early is accepted, leaving later sections absent.
			while(!match(line, expectations[expect]))
			{
				if(started && expect + 1 < expectations.length)
				{
					expect++;
					started=false;
				} else
				{
					// Thrown when the line matches neither the current nor the next expectation,
					// or no expectation is left. The line is the message and the error offset is
					// -1.
					throw new ParseException(line,-1);
				}
			}
			started = true;
			
			lines.add(line);
			annotations.add(expectations[expect]);
		}
		
		parseDone = true;
	}
	
	

	
	private boolean match(String line, String expectation)
	{
		if(expectation.equals("commentblank"))
		{
			// Whitespace-only lines count as blank. A comment needs '#' as the very first
			// character; "  #x" is neither blank nor a comment.
			if(line.matches("^\\s*$"))		//Line is empty (with optional space)
			{
				return true;
			}
			else if (line.matches("^#.*"))	//Comment line
			{
				return true;
			}
			else
				return false;
		}
		else 
			if(expectation.matches("^\\d+ \\w+$"))	//fieldcount <space> type
			{
				String[] parts = expectation.split(" ");
				int fieldcount = Integer.parseInt(parts[0]);
				
				// Only the number of commas is checked, not that the fields are numeric. split
				// drops trailing empty strings, so "1,2," has 2 fields.
				if (line.split(",").length == fieldcount)
				{
				return true;
				}
				else
					return false;
			}
		//Otherwise it's something we don't recognize, or maybe a syntax error
		assert(false);
		
		// An unrecognized expectation never matches, so parse ends in a ParseException.
		return false;
	}


	
	/**
	 * Return each parsed line followed by the kind of line
	 * it was recognized as.
	 * 
	 * @return The lines, one per row, each annotated with its expected type.
	 */
	public String getAnnotatedText()
	{
		assert parseDone;
		
		StringBuffer both = new StringBuffer();
		Iterator<String> lineIter = lines.iterator();
		Iterator<String> annIter = annotations.iterator();
		
		while(lineIter.hasNext())
		{
			assert annIter.hasNext();
			
			String line = lineIter.next();
			String ann = annIter.next();
			// Each row looks like "18,48,23,0,44100 <-5 speech".
			both.append(line + " <-" + ann);
			both.append("\n");
		}
		
		assert(!annIter.hasNext());
		
		return both.toString();
	}
	
	
	
	/**
	 * Return the complete contents of the info file.
	 */
	public String toString()
	{
		return getAnnotatedText();
	}



	/**
	 * @param ofWhat Either video, speech, or position.
	 */
	public ExperimentProperties getProperties(String ofWhat)
	{
		assert parseDone;
		
		ExperimentProperties props = new ExperimentProperties();
		
		
		for(int i = 0; i < lines.size(); i++)
		{
			// Substring test on the annotation. Only the first data line of a section is used. An
			// ofWhat matching nothing returns empty properties, whose getters give -1.
			if(annotations.get(i).contains(ofWhat))
			{
				props = extractProperties(i, ofWhat);
				break;
			}
		}
				
		return props;
	}
	
	
	/* (non-Javadoc)
	 * @see net.vellaren.experiment.TimingInfoProvider#getVideoProps()
	 */
	public ExperimentProperties getVideoProps()
	{
		return getProperties(VIDEO);
	}
	
	/* (non-Javadoc)
	 * @see net.vellaren.experiment.TimingInfoProvider#getSpeechProps()
	 */
	public ExperimentProperties getSpeechProps()
	{
		return getProperties(SPEECH);

	}
	
	/* (non-Javadoc)
	 * @see net.vellaren.experiment.TimingInfoProvider#getPositionProps()
	 */
	public ExperimentProperties getPositionProps()
	{
		return getProperties(POSITION);
	}
	
	private ExperimentProperties extractProperties(int lineNum, String ofWhat)
	{
		// Spaces around commas are tolerated, e.g. "18,48,25, 123,10" gives five fields.
		String sFields[] = lines.get(lineNum).split("\\s*,\\s*");
	
		int fields[] = new int[sFields.length];
		
		// Same key strings as ExperimentProperties.START_TIME and SAMPLE_RATE, so its getters find
		// these values.
		final String START = "start";
		final String SAMPLE_RATE = "sample rate";
		
		
		for(int i=0; i < sFields.length; i++)
		{
			// A non-integer field throws NumberFormatException.
			fields[i] = Integer.parseInt(sFields[i]);
		}
		
		
		ExperimentProperties results = new ExperimentProperties();
		
		//Depending on what information we're analyzing
		
		if (ofWhat.equals(SPEECH))
		{
			// The start is stored as a Long and the rate as an Integer.
			results.put(START, timeToMillis(fields[0], fields[1], fields[2] ,fields[3]) );
			results.put(SAMPLE_RATE, fields[4]);
		}
		else if (ofWhat.equals(POSITION))
		{
			results.put(START, timeToMillis(fields[0], fields[1], fields[2] ,fields[3]) );
		}
		else if (ofWhat.equals(VIDEO))
		{
			results.put(START, timeToMillis(fields[0], fields[1], fields[2] ,fields[3]) );
			results.put(SAMPLE_RATE, fields[4]);
		}
		else
		{
			throw new UnsupportedOperationException();
		}

		
		return results;
	}
	
	
	/**
	 * Given hours, minutes, seconds, and milliseconds,
	 * return an absolute number milliseconds.
	 * @return The total time in milliseconds.
	 */
	public static long timeToMillis(int h, int m, int s, int ms)
	{
		// 18,48,25,123 gives 123 + 25,000 + 2,880,000 + 64,800,000 = 67,705,123. The products are
		// computed in int, so h must stay below 597 for an exact result.
		long result = ms;
		result += s*1000;
		result += m*60*1000;
		result += h*60*60*1000;
		
		return result;
	}

}
