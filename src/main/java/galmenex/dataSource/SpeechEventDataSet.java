/*
 * Reads a speech transcript text file of "start end text" lines into a two-column array of
 * start/end values and a parallel list of transcript strings. It then serves parts of them by
 * time. Both query methods subtract the offset from absolute times, use two binary searches on the
 * values scaled by 1000 to find the first and last overlapping segments, and return rows (scaled
 * to the query units) or the matching transcript strings.
 */
package galmenex.dataSource;

import galmenex.exception.DataTimeRangeOutOfBoundsException;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.regex.MatchResult;

public class SpeechEventDataSet extends DataSet
{
	public SpeechEventDataSet()
	{
	}

	public SpeechEventDataSet(String fileName, String dataName, double[][] data, long beginTime, double maxValue, double minValue)
	{
		super(fileName, dataName, data, beginTime, maxValue, minValue);
	}
	
	public void loadSpeechEventFile(String fileName)
			throws Exception
	{
		setDataFileName(fileName);
		FileReader fin = new FileReader(fileName);
		Scanner scan = new Scanner(fin);
		// Optional leading space, two numbers made of digits and dots, then text up to a tab; e.g.
		// "1.5 2.25 hello" gives 1.5, 2.25 and "hello".
		String validStr = "\\s*([\\d\\.]+)\\s+([\\d\\.]+)\\s+([^\\t]*)";
		int count = 0;
		// The first pass only counts matching lines to size the array, so both passes must use the
		// same pattern for the counts to agree.
		while (scan.hasNext())
		{
			if (scan.findInLine(validStr) != null)
			{
				++count;
			}
			scan.nextLine();
		}
		fin.close();
		scan.close();

		fin = new FileReader(fileName);
		scan = new Scanner(fin);
		data = new double[count][2];
		count = 0;
		// Cleared so a reload replaces the old text and transcript i stays aligned with data row
		// i.
		transcripts.clear();
		try {
		while (scan.hasNext())
		{
			if (scan.findInLine(validStr) != null)
			{
				MatchResult result = scan.match();
				data[count][0] = Double.parseDouble(result.group(1));
				data[count][1] = Double.parseDouble(result.group(2));
				transcripts.add(result.group(3));
				++count;
			}
			scan.nextLine();
		}
		} finally {
		scan.close();
		fin.close();
		}
	}
	
	@Override
	public TimeSeriesData getTimeSeriesData(String dataName, long absBeginTime, long absEndTime)
			throws DataTimeRangeOutOfBoundsException
	{
		double[][] scaledData = null;
		int beginIndex = 0;
		int endIndex = 0;
		// A begin time of zero or one before the offset is clamped to the offset.
		if (absBeginTime == 0L)
			absBeginTime = this.offset;
		else if (absBeginTime < this.offset)
			absBeginTime = this.offset;
		long beginTime = absBeginTime - this.offset;
		beginIndex = getIndexOfFromTime(beginTime);
		// An end time of 0 means through the last segment.
		if (absEndTime == 0L)
			endIndex = this.data.length - 1;
		else
		{
			long endTime = absEndTime - this.offset;
			endIndex = getIndexOfToTime(endTime);
		}
		if (endIndex >= beginIndex)
		{
			int count = 0;
			this.maxValue = -Double.MAX_VALUE;
			this.minValue = Double.MAX_VALUE;
			scaledData = new double[endIndex - beginIndex + 1][3];
			for (int index = beginIndex; index <= endIndex; index++)
			{	
				scaledData[count][0] = (this.data[index][0]*1000);
				scaledData[count][1] = (this.data[index][1]*1000);
					
				// A third column is copied only when the data has one, as data from the full
				// constructor may; loaded files have two columns, so this becomes 1.
				if(this.data[0].length == 3 )
					scaledData[count][2] = this.data[index][2];
				else
					scaledData[count][2] = 1;
				count++;
				
			}
			
			for(int i = 0;i < scaledData.length;i++)
				System.out.println(scaledData[i][0] + ":" + scaledData[i][1]);
			
			TimeSeriesData tsd = new TimeSeriesData(DataSourceType.SPEECH_EVENT, dataName, scaledData, this.offset);
			return tsd;
		}
		return null;
	}
	
	/**
	 * Returns the first segment whose scaled end is at or after the time while the previous end
	 * lies before it. A time past the last end gives data.length, which makes callers return null;
	 * e.g. with ends 1,2,3 and time 1500, mid 1 has end 2000 and previous end 1000, so 1 is
	 * returned. Needs at least one row.
	 */
	private int getIndexOfFromTime(double currentTime)
	{
		int mid = 0;
		int low = 0;
		int high = this.data.length - 1;
		int endTime = 0;

		if (currentTime> this.data[(this.data.length - 1)][1]*1000)
			return this.data.length;
		while (low <= high)
		{
			mid = (low + high) / 2;
			endTime = (int)(this.data[mid][1]*1000 );

			int previous = mid - 1;
			int previousEndTime;
			if (previous >= 0)
				previousEndTime = (int)(this.data[previous][1]*1000);
			else
			{
				previousEndTime = Integer.MIN_VALUE+1;
			}

			if (currentTime <= endTime)
			{
				if (currentTime > previousEndTime)
					return mid;
				high = previous;
			}
			else
			{
				low = mid + 1;
			}
		}

		return mid;
	}
	
	/**
	 * Returns the last segment whose scaled start is at or before the time, or -1 when the time
	 * precedes the first start; e.g. with starts 0.5,1.5,2.5 and time 2000, mid 1 starts at 1500
	 * and the next start is 2500, so 1 is returned.
	 */
	private int getIndexOfToTime(double currentTime)
	{
		int mid = 0;
		int low = 0;
		int high = this.data.length - 1;
		int beginTime = 0;
		int nextBeginTime = 0;
		
		if (currentTime < this.data[0][0]*1000 )		
			return -1;
		while (high >= low)
		{
			mid = (low + high) / 2;
			beginTime = (int)(this.data[mid][0] *1000);

			int next = mid + 1;
			if (next < this.data.length)
				nextBeginTime = (int)(this.data[next][0]*1000);
			else
			{
				nextBeginTime = Integer.MAX_VALUE;
			}

			if (currentTime >= beginTime)
			{
				if (currentTime < nextBeginTime)
					return mid;
				low = next;
			}
			else
			{
				high = mid - 1;
			}
		}
		return mid;
	}
	
	/**
	 * Exact match against DATA_NAMES, giving -1 for no match; SingleSubjectDataSet uses this to
	 * send a name to this set.
	 */
	public static int getDataIdFromDataName(String dataName)
	{
		int index = -1;
		for (int i = 0; i < DATA_NAMES.length; i++)
			if (dataName.compareTo(DATA_NAMES[i]) == 0)
			{
				index = i;
				break;
			}
		return index;
	}
	
	/**
	 * Returns a new array so callers cannot change DATA_NAMES.
	 */
	public String[] getSpeechEventDataNames()
	{
		String[] dataNames = new String[DATA_NAMES.length];

		for (int i = 0; i < dataNames.length; i++)
			dataNames[i] = DATA_NAMES[i];

		return dataNames;
	}
	
	public String[] getSpeechTexts(long absBeginTime, long absEndTime)
	{
		String[] texts = null;
		int beginIndex = 0;
		int endIndex = 0;
		// Unlike getTimeSeriesData, only a begin time of zero or below is clamped.
		if (absBeginTime <= 0L)
			absBeginTime = this.offset;
		long beginTime = absBeginTime - this.offset;
		beginIndex = getIndexOfFromTime(beginTime);
		if (absEndTime == 0L)
			endIndex = this.data.length - 1;
		else
		{
			long endTime = absEndTime - this.offset;
			endIndex = getIndexOfToTime(endTime);
		}
		if (endIndex >= beginIndex)
		{
			int count = 0;
			texts = new String[endIndex - beginIndex + 1];
			for (int index = beginIndex; index <= endIndex; index++)
				texts[count++] = (transcripts.get(index));
			return texts;
		}
		return null;
	}
	
	public static final String[] DATA_NAMES =
		{ "Speech Event Coding" };
	
	/**
	 * Parallel to the data rows: entry i is the text of segment i.
	 */
	private ArrayList<String> transcripts = new ArrayList<String>();
}
