package galmenex.dataSource;

import galmenex.exception.DataNotAlignedException;

import java.util.ArrayList;

/**
 * This class is a data structure for storing time-series data.
 * Its main structre is a two-dimensional array. Assume A is a two-dimensional array. A.length is the number of data.
 * A[i][0] is the data value of index i and A[i][1] is the time stamp of index i.
 * For event data, A[i][0] and A[i][1] are the begin and end time of the ith event.
 */
public class TimeSeriesData {

	private String subjectName;
	private String dataName;
	private DataSourceType dataSourceType;

	/**
	 * data is left null here. clone and negative fill it in right after construction.
	 */
	private TimeSeriesData(DataSourceType dataSourceType, String dataName) {
		this.dataSourceType = dataSourceType;
		this.dataName = new String(dataName);
	}

	/**
	 * Constructor when initializing the class instance.
	 * 
	 * @param dataSourceType
	 *            the dataSourceType of the TimeSeriesData instance
	 * @param dataName
	 *            the name of the data, this is one of the field to identify the
	 *            instance from others which have the same data source type and
	 *            subject
	 * @param data
	 *            the time-series data stored in a two dimensional array
	 * @param timeOffset
	 *            the start time of the data
	 */
	public TimeSeriesData(DataSourceType dataSourceType, String dataName,
			double[][] data, long timeOffset) {

		// Extreme and top/bottom values stay at 0 with this constructor.
		this.dataSourceType = dataSourceType;
		this.dataName = new String(dataName);
		this.data = data;
		this.timeOffset = timeOffset;
	}

	/**
	 * Constructor when initializing the class instance. The top and bottom
	 * values are set to the global maximum and minimum values.
	 * 
	 * @param dataSourceType
	 *            data source type of the instance
	 * @param dataName
	 *            the name of the data, this is one of the field to identify the
	 *            instance from others which have the same data source type and
	 *            subject
	 * @param data
	 *            the time-series data stored in a two dimensional array
	 * @param localMaxValue
	 *            the maximum value of the data in local view
	 * @param localMinValue
	 *            the minimum value of the data in local view
	 * @param globalMaxValue
	 *            the maximum value of the data in global view
	 * @param globalMinValue
	 *            the minimum value of the data in global view
	 * @param timeOffset
	 *            the start time of the data
	 */
	public TimeSeriesData(DataSourceType dataSourceType, String dataName,
			double[][] data, double localMaxValue, double localMinValue,
			double globalMaxValue, double globalMinValue, long timeOffset) {

		this(dataSourceType, dataName, data, localMaxValue, localMinValue,
				globalMaxValue, globalMinValue, globalMaxValue, globalMinValue,
				timeOffset);
	}

	/**
	 * Constructor when initializing the class instance.
	 * 
	 * @param dataSourceType
	 *            data source type of the instance
	 * @param dataName
	 *            the name of the data, this is one of the field to identify the
	 *            instance from others which have the same data source type and
	 *            subject
	 * @param data
	 *            the time-series data stored in a two dimensional array
	 * @param localMaxValue
	 *            the maximum value of the data in local view
	 * @param localMinValue
	 *            the minimum value of the data in local view
	 * @param globalMaxValue
	 *            the maximum value of the data in global view
	 * @param globalMinValue
	 *            the minimum value of the data in global view
	 * @param topValue
	 *            data could used by chart view, this is the max value of the y
	 *            axis of the chart view
	 * @param bottomValue
	 *            data could used by chart view, this is the min value of the y
	 *            axis of the chart view
	 * @param timeOffset
	 *            the start time of the data
	 */
	public TimeSeriesData(DataSourceType dataSourceType, String dataName,
			double[][] data, double localMaxValue, double localMinValue,
			double globalMaxValue, double globalMinValue, double topValue,
			double bottomValue, long timeOffset) {
		this.dataSourceType = dataSourceType;
		this.dataName = new String(dataName);
		this.data = data;

		this.localMaxValue = localMaxValue;
		this.localMinValue = localMinValue;
		this.globalMaxValue = globalMaxValue;
		this.globalMinValue = globalMinValue;
		this.topValue = topValue;
		this.bottomValue = bottomValue;

		this.timeOffset = timeOffset;
	}

	/**
	 * @param data
	 *            the data to set
	 */
	public void setData(double[][] data) {
		this.data = data;
	}

	/**
	 * @return the data
	 */
	public double[][] getData() {
		return this.data;
	}

	/**
	 * @return the localMaxValue
	 */
	public double getLocalMaxValue() {
		return this.localMaxValue;
	}

	/**
	 * @return the localMinValue
	 */
	public double getLocalMinValue() {
		return this.localMinValue;
	}

	/**
	 * @return the globalMaxValue
	 */
	public double getGlobalMaxValue() {
		return this.globalMaxValue;
	}

	/**
	 * @return the globalMinValue
	 */
	public double getGlobalMinValue() {
		return this.globalMinValue;
	}

	/**
	 * data could used by chart view, this is the max value of the y axis of the
	 * chart view
	 * 
	 * @return the topValue
	 */
	public double getTopValue() {
		return this.topValue;
	}

	/**
	 * data could used by chart view, this is the min value of the y axis of the
	 * chart view
	 * 
	 * @return the bottomValue
	 */
	public double getBottomValue() {
		return this.bottomValue;
	}

	/**
	 * @param timeOffset
	 *            the timeOffset to set
	 */
	public void setTimeOffset(long timeOffset) {
		this.timeOffset = timeOffset;
	}

	/**
	 * @return the timeOffset
	 */
	public long getTimeOffset() {
		return this.timeOffset;
	}

	/**
	 * Maps the position x within [minX, maxX] linearly onto the time span
	 * between the first and the last time stamp of the data.
	 * 
	 * @return the interpolated time stamp for position x
	 */
	public long getTimeStamp(int x, int minX, int maxX) {
		int iDataStart = 0, iDataEnd = data.length - 1;
		long t;

		// Out-of-range positions are reported and then clamped to the nearest bound.
		if (x < minX) {
			System.out.println("Something must be wrong " + x
					+ " is less than " + minX);
			x = minX;
		}
		if (x > maxX) {
			System.out.println("Something must be wrong " + x
					+ " is great than " + maxX);
			x = maxX;
		}

		// The time stamp is linear in x. Example: stamps from 1000 to 2000 with minX 0, maxX 100
		// and x 25 give 1000 * 0.25 + 1000 = 1250.
		double factor = data[iDataEnd][1] - data[iDataStart][1];
		double portion = ((double) x - minX) / (maxX - minX);
		t = (long) (factor * portion + data[iDataStart][1]);
		return t;
	}

	/**
	 * get the overlap of the two data
	 * 
	 * @return null if there is no overlap.
	 */
	public static TimeSeriesData getOverlapOfTwoTimeSeriesData(
			TimeSeriesData tsFirst, TimeSeriesData tsSecond) {

		// Callers may pass a complement that came back null because the event covers the whole
		// range. That case yields null rather than throwing.
		if (tsFirst == null || tsSecond == null)
			return null;
		int length = 0;
		double[][] firstData = tsFirst.getData();
		double[][] secondData = tsSecond.getData();

		length = firstData.length;
		if (length < secondData.length)
			length = secondData.length;
		// Each loop pass advances exactly one index and writes at most one entry. The output
		// therefore holds at most len1 + len2 entries, which is no more than twice the longer
		// length.
		length = length * 2;

		double[][] eventTime = new double[length][2];
		int index = 0;
		int indexFirst = 0, indexSecond = 0;

		// Both inputs are walked as begin-sorted lists. When one begin lies inside the other
		// entry, that shared part is emitted and the entry that ends first within it is consumed.
		// Disjoint entries consume the one lying earlier.
		while (indexFirst < firstData.length && indexSecond < secondData.length) {
			if (firstData[indexFirst][0] >= secondData[indexSecond][0]
					&& firstData[indexFirst][0] <= secondData[indexSecond][1]) {
				if (firstData[indexFirst][1] >= secondData[indexSecond][0]
						&& firstData[indexFirst][1] <= secondData[indexSecond][1]) {
					eventTime[index][0] = firstData[indexFirst][0];
					eventTime[index++][1] = firstData[indexFirst++][1];
				} else {
					eventTime[index][0] = firstData[indexFirst][0];
					eventTime[index++][1] = secondData[indexSecond++][1];
				}
			} else if (secondData[indexSecond][0] >= firstData[indexFirst][0]
					&& secondData[indexSecond][0] <= firstData[indexFirst][1]) {
				if (secondData[indexSecond][1] >= firstData[indexFirst][0]
						&& secondData[indexSecond][1] <= firstData[indexFirst][1]) {
					eventTime[index][0] = secondData[indexSecond][0];
					eventTime[index++][1] = secondData[indexSecond++][1];
				} else {
					eventTime[index][0] = secondData[indexSecond][0];
					eventTime[index++][1] = firstData[indexFirst++][1];
				}
			} else {
				if (firstData[indexFirst][0] > secondData[indexSecond][1]) {
					indexSecond++;
				} else {
					indexFirst++;
				}
			}
		}

		if (index == 0) {
			System.out
					.println("There are no overlap between the two event!");
			return null;
		}

		double[][] eventData = new double[index][2];
		for (int i = 0; i < index; i++) {
			eventData[i][0] = eventTime[i][0];
			eventData[i][1] = eventTime[i][1];
		}

		// The result has a time offset of 0 and takes the data source type of the first argument.
		return new TimeSeriesData(tsFirst.dataSourceType, "overlaped event",
				eventData, 0);
	}

	/**
	 * get the union of two event
	 * 
	 * @return null if the union is empty
	 */
	public static TimeSeriesData getUnionOfTwoTimeSeriesData(
			TimeSeriesData tsFirst, TimeSeriesData tsSecond) {

		int length = 0;
		double[][] firstData = tsFirst.getData();
		double[][] secondData = tsSecond.getData();

		length = firstData.length + secondData.length;

		// Every closed union entry consumes at least one input entry, so len1 + len2 slots are
		// enough.
		double[][] eventTime = new double[length][2];
		boolean finding_begin = true;
		int index = 0;
		int indexFirst = 0, indexSecond = 0;

		// finding_begin alternates between choosing the smaller head begin and extending the open
		// interval until a gap appears.
		while (indexFirst < firstData.length || indexSecond < secondData.length) {
			if (finding_begin) {
				if (indexFirst == firstData.length) {
					eventTime[index][0] = secondData[indexSecond][0];
					finding_begin = false;
					continue;
				}
				if (indexSecond == secondData.length) {
					eventTime[index][0] = firstData[indexFirst][0];
					finding_begin = false;
					continue;
				}
				if (firstData[indexFirst][0] < secondData[indexSecond][0]) {
					eventTime[index][0] = firstData[indexFirst][0];
				} else {
					eventTime[index][0] = secondData[indexSecond][0];
				}
				finding_begin = false;
			} else {
				// Once one list is exhausted, the other list's current entry closes the open
				// interval.
				if (indexFirst == firstData.length) {
					eventTime[index++][1] = secondData[indexSecond][1];
					indexSecond++;
					finding_begin = true;
					continue;
				}
				if (indexSecond == secondData.length) {
					eventTime[index++][1] = firstData[indexFirst][1];
					indexFirst++;
					finding_begin = true;
					continue;
				}

				// The comparisons are strict, so touching intervals merge. Example: [1,3] and
				// [3,5] give the single entry [1,5].
				if (firstData[indexFirst][0] < secondData[indexSecond][0]) {
					if (firstData[indexFirst][1] < secondData[indexSecond][0]) {
						eventTime[index++][1] = firstData[indexFirst][1];
						indexFirst++;
						finding_begin = true;
					} else {
						if (firstData[indexFirst][1] < secondData[indexSecond][1]) {
							indexFirst++;
						} else {
							indexSecond++;
						}
					}
				} else {
					if (secondData[indexSecond][1] < firstData[indexFirst][0]) {
						eventTime[index++][1] = secondData[indexSecond][1];
						indexSecond++;
						finding_begin = true;
					} else {
						if (secondData[indexSecond][1] < firstData[indexFirst][1]) {
							indexSecond++;
						} else {
							indexFirst++;
						}
					}
				}
			}
		}

		// Only two empty inputs reach this.
		if (index == 0) {
			System.out.println("There are no union with the two events!");
			return null;
		}

		double[][] eventData = new double[index][2];
		for (int i = 0; i < index; i++) {
			eventData[i][0] = eventTime[i][0];
			eventData[i][1] = eventTime[i][1];
		}

		return new TimeSeriesData(tsFirst.dataSourceType, "union event",
				eventData, 0);

	}

	/**
	 * the complement of this event between the end of its first and the end
	 * of its last entry
	 */
	public static TimeSeriesData getComplementOfOneTimeSeriesData(
			TimeSeriesData tsFirst) {

		double[][] firstData = tsFirst.getData();
		// The range runs from the end of the first entry to the end of the last. With a single
		// entry minTime equals maxTime, so the result is null.
		double minTime = firstData[0][1];
		double maxTime = firstData[firstData.length - 1][1];

		return getComplementOfOneTimeSeriesData(tsFirst, minTime, maxTime);

	}

	/**
	 * The complement of this event within [minTime, maxTime]
	 * 
	 * @param minTime
	 *            the lower bound of the range
	 * @param maxTime
	 *            the upper bound of the range
	 * @return null if minTime is not less than maxTime or the event covers the
	 *         whole range
	 */
	public static TimeSeriesData getComplementOfOneTimeSeriesData(
			TimeSeriesData tsFirst, double minTime, double maxTime) {

		double[][] firstData = tsFirst.getData();
		int length = firstData.length + 1;

		// A list of n events leaves at most n + 1 gaps in the range, so this array always has
		// room. Example: events [2,4] and [6,8] in range [0,10] give the gaps [0,2], [4,6] and
		// [8,10].
		double[][] eventTime = new double[length][2];
		if (minTime >= maxTime)
			return null;

		boolean finding_begin = true;
		boolean finding_initial_begin = true;
		int indexFirst = 0;
		int index = 0;

		while (indexFirst < firstData.length) {
			// Entries that end before minTime are skipped. The first entry that reaches minTime
			// decides whether the first gap opens at its end, or at minTime with that same entry
			// closing it.
			if (finding_initial_begin) {
				if (firstData[indexFirst][1] < minTime) {
					indexFirst++;
				} else {
					if (firstData[indexFirst][0] <= minTime) {
						if (firstData[indexFirst][1] >= maxTime)
							return null;
						eventTime[index][0] = firstData[indexFirst++][1];
						finding_begin = false;
						finding_initial_begin = false;
					} else {
						// indexFirst is not advanced here, so the next pass uses this entry's
						// begin as the end of the gap [minTime, begin].
						eventTime[index][0] = minTime;
						finding_begin = false;
						finding_initial_begin = false;
					}
				}
			} else {
				if (finding_begin) {
					if (firstData[indexFirst][1] >= maxTime) {
						break;
					} else {
						eventTime[index][0] = firstData[indexFirst++][1];
						finding_begin = false;
					}
				} else {
					if (firstData[indexFirst][0] > maxTime) {
						break;
					} else {
						eventTime[index++][1] = firstData[indexFirst][0];
						finding_begin = true;
					}
				}
			}
		}

		// This is reached when no entry reaches minTime, including when the data is empty. The
		// whole range is then a single gap.
		if (finding_initial_begin) {
			eventTime[index][0] = minTime;
			eventTime[index++][1] = maxTime;
		} else {
			// A gap left open after the last entry is closed at maxTime.
			if (!finding_begin) {
				eventTime[index++][1] = maxTime;
			}
		}

		double[][] eventData = new double[index][2];
		for (int i = 0; i < index; i++) {
			eventData[i][0] = eventTime[i][0];
			eventData[i][1] = eventTime[i][1];
		}

		return new TimeSeriesData(tsFirst.dataSourceType, "overlaped event",
				eventData, 0);
	}

	/**
	 * Get the transition matrix among the given events and prints it.
	 * 
	 * @param arrayListOftsd
	 *            array list of time-series data
	 * @return transition matrix among event1, event2, event3......, the
	 *         complements of the corresponding events and, for two or three
	 *         events, their overlaps
	 */
	public static int[][] getTransMatrixAmongTimeSeriesData(
			ArrayList<TimeSeriesData> arrayListOftsd) {

		// TM from ei to ej means TM[i][j]
		int[][] tm = null;
		int eventNumber = arrayListOftsd.size();
		double[][] data = arrayListOftsd.get(0).getData();

		// The common range spans the earliest first begin and the latest last end over all events.
		// This assumes each event list is sorted.
		double minTime = data[0][0];
		double maxTime = data[data.length - 1][1];

		for (int i = 1; i < eventNumber; i++) {
			data = arrayListOftsd.get(i).getData();
			if (data[0][0] < minTime)
				minTime = data[0][0];
			if (data[data.length - 1][1] > maxTime)
				maxTime = data[data.length - 1][1];
		}

		// {ne1, ne2, ne3}
		ArrayList<TimeSeriesData> alOfTsd = new ArrayList<TimeSeriesData>();
		for (int i = 0; i < eventNumber; i++) {
			alOfTsd.add(getComplementOfOneTimeSeriesData(arrayListOftsd.get(i),
					minTime, maxTime));
		}
		// {e1, e2, e3, ne1, ne2, ne3}
		ArrayList<TimeSeriesData> alTsd = new ArrayList<TimeSeriesData>();
		for (int i = 0; i < eventNumber; i++) {
			alTsd.add(arrayListOftsd.get(i).clone());
		}
		for (int i = 0; i < eventNumber; i++) {
			// A complement is null when its event covers the whole range, so it cannot be cloned.
			// Null sets are skipped in the merge below.
			alTsd.add(alOfTsd.get(i) == null ? null : alOfTsd.get(i).clone());
		}
		// The set order fixes the matrix indices. Two events give 8 sets and three give 26. Any
		// other count gives only the 2n events and complements.
		if (eventNumber == 2) {
			// overlap {e1Ke2, e1Kne2, ne1Ke2, ne1Kne2}
			alTsd.add(getOverlapOfTwoTimeSeriesData(arrayListOftsd.get(0),
					arrayListOftsd.get(1)));
			alTsd.add(getOverlapOfTwoTimeSeriesData(arrayListOftsd.get(0),
					alOfTsd.get(1)));
			alTsd.add(getOverlapOfTwoTimeSeriesData(arrayListOftsd.get(1),
					alOfTsd.get(0)));
			alTsd.add(getOverlapOfTwoTimeSeriesData(alOfTsd.get(0),
					alOfTsd.get(1)));
		} else {
			if (eventNumber == 3) {
				// overlap {e1Ke2, e1Ke3, e2Ke3, e1Kne2, e1Kne3, e2Kne1,
				// e2Kne3, e3Kne1, e3Kne2, ne1Kne2, ne1Kne3, ne2Kne3}
				// followed by every (e1|ne1)K(e2|ne2)K(e3|ne3)
				alTsd.add(getOverlapOfTwoTimeSeriesData(arrayListOftsd.get(0),
						arrayListOftsd.get(1)));
				alTsd.add(getOverlapOfTwoTimeSeriesData(arrayListOftsd.get(0),
						arrayListOftsd.get(2)));
				alTsd.add(getOverlapOfTwoTimeSeriesData(arrayListOftsd.get(1),
						arrayListOftsd.get(2)));
				alTsd.add(getOverlapOfTwoTimeSeriesData(arrayListOftsd.get(0),
						alOfTsd.get(1)));
				alTsd.add(getOverlapOfTwoTimeSeriesData(arrayListOftsd.get(0),
						alOfTsd.get(2)));
				alTsd.add(getOverlapOfTwoTimeSeriesData(arrayListOftsd.get(1),
						alOfTsd.get(0)));
				alTsd.add(getOverlapOfTwoTimeSeriesData(arrayListOftsd.get(1),
						alOfTsd.get(2)));
				alTsd.add(getOverlapOfTwoTimeSeriesData(arrayListOftsd.get(2),
						alOfTsd.get(0)));
				alTsd.add(getOverlapOfTwoTimeSeriesData(arrayListOftsd.get(2),
						alOfTsd.get(1)));
				alTsd.add(getOverlapOfTwoTimeSeriesData(alOfTsd.get(0),
						alOfTsd.get(1)));
				alTsd.add(getOverlapOfTwoTimeSeriesData(alOfTsd.get(0),
						alOfTsd.get(2)));
				alTsd.add(getOverlapOfTwoTimeSeriesData(alOfTsd.get(1),
						alOfTsd.get(2)));
				alTsd.add(getOverlapOfTwoTimeSeriesData(
						getOverlapOfTwoTimeSeriesData(arrayListOftsd.get(0),
								arrayListOftsd.get(1)), arrayListOftsd.get(2)));
				alTsd.add(getOverlapOfTwoTimeSeriesData(
						getOverlapOfTwoTimeSeriesData(arrayListOftsd.get(0),
								arrayListOftsd.get(1)), alOfTsd.get(2)));
				alTsd.add(getOverlapOfTwoTimeSeriesData(
						getOverlapOfTwoTimeSeriesData(arrayListOftsd.get(0),
								alOfTsd.get(1)), arrayListOftsd.get(2)));
				alTsd.add(getOverlapOfTwoTimeSeriesData(
						getOverlapOfTwoTimeSeriesData(arrayListOftsd.get(0),
								alOfTsd.get(1)), alOfTsd.get(2)));
				alTsd.add(getOverlapOfTwoTimeSeriesData(
						getOverlapOfTwoTimeSeriesData(alOfTsd.get(0),
								arrayListOftsd.get(1)), arrayListOftsd.get(2)));
				alTsd.add(getOverlapOfTwoTimeSeriesData(
						getOverlapOfTwoTimeSeriesData(alOfTsd.get(0),
										arrayListOftsd.get(1)), alOfTsd.get(2)));
				alTsd.add(getOverlapOfTwoTimeSeriesData(
						getOverlapOfTwoTimeSeriesData(alOfTsd.get(0),
								alOfTsd.get(1)), arrayListOftsd.get(2)));
				alTsd.add(getOverlapOfTwoTimeSeriesData(
						getOverlapOfTwoTimeSeriesData(alOfTsd.get(0),
								alOfTsd.get(1)), alOfTsd.get(2)));
			}
		}

		ArrayList<Integer> series = new ArrayList<Integer>();
		int index[] = new int[alTsd.size()];
		for (int i = 0; i < index.length; i++)
			index[i] = 0;

		// merge all entries by begin time into one sequence of set indices
		while (true) {
			int current = -1;
			double minimumTime = Double.MAX_VALUE;
			for (int i = 0; i < alTsd.size(); i++) {
				if (alTsd.get(i) == null)
					continue;
				double d[][] = alTsd.get(i).getData();
				if (index[i] < d.length) {
					if (d[index[i]][0] < minimumTime) {
						minimumTime = d[index[i]][0];
						current = i;
					}
				}
			}

			if (current == -1)
				break;
			series.add(new Integer(current));
			index[current]++;
		}

		tm = new int[alTsd.size()][alTsd.size()];

		for (int i = 0; i < tm.length; i++) {
			for (int j = 0; j < tm[i].length; j++) {
				tm[i][j] = 0;
			}
		}
		// Consecutive picks count as one transition. Example: series [0,3,0] gives tm[0][3] = 1
		// and tm[3][0] = 1.
		for (int i = 0; i < series.size() - 1; i++) {
			tm[series.get(i)][series.get(i + 1)]++;
		}
		// Each row is printed after a line break, with tab-separated counts.
		for (int i = 0; i < tm.length; i++) {
			System.out.println();
			for (int j = 0; j < tm[i].length; j++) {
				System.out.print(tm[i][j] + "\t");
			}
		}

		return tm;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = new String(subjectName);
	}

	public String getSubjectName() {
		return subjectName;
	}

	public String getDataName() {
		return dataName;
	}

	@Override
	public TimeSeriesData clone() {
		TimeSeriesData tsData = new TimeSeriesData(this.dataSourceType,
				this.dataName);

		// The row width is taken from row 0, so data must have at least one row. The copy is deep,
		// so changes to the clone never reach this instance.
		tsData.data = new double[this.data.length][this.data[0].length];
		for (int i = 0; i < this.data.length; i++) {
			for (int j = 0; j < this.data[i].length; j++) {
				tsData.data[i][j] = this.data[i][j];
			}
		}
		tsData.subjectName = this.subjectName;
		tsData.globalMaxValue = this.globalMaxValue;
		tsData.globalMinValue = this.globalMinValue;
		tsData.localMaxValue = this.localMaxValue;
		tsData.localMinValue = this.localMinValue;
		tsData.timeOffset = this.timeOffset;
		tsData.topValue = this.topValue;
		tsData.bottomValue = this.bottomValue;
		tsData.negative = this.negative;

		return tsData;
	}

	/**
	 * This scales both columns in place, time stamps included, and changes this instance.
	 */
	public void multiplyData(double mul) {
		for (int i = 0; i < this.data.length; i++) {
			this.data[i][0] = this.data[i][0] * mul;
			this.data[i][1] = this.data[i][1] * mul;
		}
	}

	public TimeSeriesData negative() {
		TimeSeriesData tsData = new TimeSeriesData(this.dataSourceType,
				this.dataName);

		// Only column 0 is negated; the time stamps in column 1 are kept.
		tsData.data = new double[this.data.length][this.data[0].length];
		for (int i = 0; i < this.data.length; i++) {
			for (int j = 0; j < this.data[i].length; j++) {
				if (j == 0) {
					tsData.data[i][j] = -this.data[i][j];
				} else {
					tsData.data[i][j] = this.data[i][j];
				}
			}
		}
		tsData.subjectName = this.subjectName;
		// The extremes are swapped as well as negated so that max stays at least min. Example:
		// local max 5 and min -2 become max 2 and min -5.
		tsData.globalMaxValue = -this.globalMinValue;
		tsData.globalMinValue = -this.globalMaxValue;
		tsData.localMaxValue = -this.localMinValue;
		tsData.localMinValue = -this.localMaxValue;
		tsData.timeOffset = this.timeOffset;
		tsData.topValue = -this.bottomValue;
		tsData.bottomValue = -this.topValue;
		// Flipping the flag means that negating twice restores the original flag.
		tsData.negative = !this.negative;
		return tsData;
	}

	public TimeSeriesData add(TimeSeriesData ts)
			throws DataNotAlignedException {
		TimeSeriesData tsData = null;
		if (this.data.length != ts.data.length)
			throw new DataNotAlignedException(ts.getDataName(),
					"Data length is not equal.");

		tsData = this.clone();

		// This starts from -Double.MAX_VALUE, because Double.MIN_VALUE is the smallest positive
		// value.
		double maxValue = -Double.MAX_VALUE;
		double minValue = Double.MAX_VALUE;
		for (int i = 0; i < tsData.data.length; i++) {
			// Time stamps must match within 0.1 at every index. A mismatch throws part way
			// through, but only the clone has been changed by then.
			if (Math.abs(tsData.data[i][1] - ts.data[i][1]) > 0.1)
				throw new DataNotAlignedException(ts.getDataName(),
						"Time stamp is not equal in some position");

			tsData.data[i][0] += ts.data[i][0];
			if (tsData.data[i][0] > maxValue) {
				maxValue = tsData.data[i][0];
			}
			if (tsData.data[i][0] < minValue) {
				minValue = tsData.data[i][0];
			}
		}
		// Only the local extremes are recomputed from the sums. Global, top and bottom values are
		// copied unchanged from this instance.
		tsData.localMaxValue = maxValue;
		tsData.localMinValue = minValue;

		return tsData;
	}

	public TimeSeriesData sub(TimeSeriesData ts)
			throws DataNotAlignedException {
		// The argument is replaced by a negated copy, so the caller's instance is left unchanged.
		// The result keeps this instance's negative flag.
		ts = ts.negative();
		return this.add(ts);
	}

	public TimeSeriesData zero() {
		TimeSeriesData tsData = this.clone();

		if (tsData.data == null)
			return tsData;

		for (int i = 0; i < tsData.data.length; i++) {
			// Only values are cleared; the time stamps in column 1 are kept.
			tsData.data[i][0] = 0;
		}
		return tsData;
	}

	public boolean isNegative() {
		return this.negative;
	}

	/**
	 * @return the dataSourceType
	 */
	public DataSourceType getDataSourceType() {
		return this.dataSourceType;
	}

	/**
	 * The data in this data set, stored in a two dimensional array
	 */
	private double[][] data = null;
	/**
	 * The start time of the data
	 */
	private long timeOffset = 0;

	private double localMaxValue = 0;
	private double localMinValue = 0;

	private double globalMaxValue = 0;
	private double globalMinValue = 0;
	private double topValue = 0;
	private double bottomValue = 0;

	private boolean negative = false;

}
