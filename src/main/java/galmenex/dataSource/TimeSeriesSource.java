package galmenex.dataSource;

import galmenex.exception.DataTimeRangeOutOfBoundsException;

/**
 * This interface is an abstract representatioin of a source of time-series
 * data that is looked up by subject name and time range.
 */
public interface TimeSeriesSource {

	/**
	 * Get the data with the information of a given subject and given range of
	 * time.
	 * 
	 * @param subjectName
	 *            the subject name
	 * @param startTime
	 *            the strat time stamp
	 * @param endTime
	 *            the end time stamp
	 * @return a instance of time-series data structure for the requested data
	 * @throws DataTimeRangeOutOfBoundsException
	 *             when the requested time range is out of bounds.
	 */
	public TimeSeriesData getTimeSeriesData(String subjectName, long startTime,
			long endTime) throws DataTimeRangeOutOfBoundsException;

}
