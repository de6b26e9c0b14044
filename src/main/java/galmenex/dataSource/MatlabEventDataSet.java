/*
 * Serves events whose rows hold start and end times in seconds relative to offset, plus an
 * optional third value; no column swap is done. getTimeSeriesData uses two binary searches. One
 * finds the first event ending at or after the window begin, the other the last event starting at
 * or before the window end. Those rows are copied with times in milliseconds and a value that
 * defaults to 1. Output times are not shifted by offset.
 */
package galmenex.dataSource;

import galmenex.exception.DataTimeRangeOutOfBoundsException;

public class MatlabEventDataSet extends DataSet {
	/**
	 * No swap or extremes pass is made, so the given max and min are kept as the set's range.
	 */
	public MatlabEventDataSet(String fileName, String dataName, double[][] data, long beginTime, double maxValue, double minValue) {
		super(fileName, dataName, data, beginTime, maxValue, minValue);
	}

	@Override
	public TimeSeriesData getTimeSeriesData(String dataName, long absBeginTime,
			long absEndTime) throws DataTimeRangeOutOfBoundsException {
	        double[][] points = null;

	        
            // An empty set returns an empty series with fixed 0/1 bounds rather than null.
            if(data.length == 0){
            	TimeSeriesData tsd =  new TimeSeriesData(getDataSourceType(), dataName, new double[0][0] , 0, 1, 0, 1, 0);
            	return tsd;
            }
            
	        int beginIndex = 0;
	        int endIndex = 0;

	        // Begin is clamped to offset, as for continuous sets.
	        if(absBeginTime == 0) {
	            absBeginTime = offset;
	        } else if(absBeginTime < offset) {
	            absBeginTime = offset;
	        }
	        
	        long beginTime = absBeginTime - offset;
	        beginIndex = getIndexOfFromTime(beginTime);

	        // now look for data which is after absEndTime
	        if(absEndTime == 0) {
	            endIndex = data.length - 1;
	        } else {
	            long endTime = absEndTime - offset;
	            // Returns -1 when the window ends before the first event starts, which makes the
	            // range empty below.
	            endIndex = getIndexOfToTime(endTime);
	        }

	        // Unlike continuous sets, a single event (equal indices) is enough.
	        if(endIndex >= beginIndex) {
	            int count = 0;
	            // These locals shadow the fields; the set-wide values are passed later via this.
	            double maxValue = -Double.MAX_VALUE;
	            double minValue = Double.MAX_VALUE;

	            points = new double[endIndex - beginIndex + 1][3];
	            for(int index = beginIndex; index <= endIndex; index++) {
	                points[count][0] = data[index][0] * 1000;
	                points[count][1] = data[index][1] * 1000;
	                // A three-column row supplies its value; a two-column row counts as 1 and
	                // resets both window extremes to 1.
	                if(data[index].length == 3) {
	                	 points[count][2] = data[index][2];
	                	 if(points[count][2] > maxValue)
	                		 maxValue = points[count][2];
	                	 if(points[count][2] < minValue)
	                		 minValue = points[count][2];
	                }
	                else {
	                	points[count][2] = 1;
	                	maxValue = minValue = 1;
	                }
	                
	                count++;
	            }
	            // Writes each copied event's start and end milliseconds to standard output on
	            // every query.
	            for(int i=0;i<points.length;i++){
	            	System.out.println(points[i][0]+":"+points[i][1]);
	            }

	            // This constructor form carries no top or bottom cut-offs.
	            TimeSeriesData tsd =  new TimeSeriesData(getDataSourceType(), dataName, points , maxValue, minValue, this.maxValue, this.minValue, absBeginTime);
	            return tsd;
	        } else {
	            return null; // there is no data available for the asked time range
	        }
	    }

	    /**
	     * Finds the first event whose end time is at or after currentTime while the previous one
	     * ends before it. E.g. ends 1, 3, 5 s and 2000 give index 1 at once; 500 moves high to 0,
	     * then returns 0.
	     */
	    private int getIndexOfFromTime(double currentTime) {
	        int mid = 0, low = 0, high = data.length - 1;
	        int endTime = 0;
	        int previous;
	        int previousEndTime;

	        // currentTime after the end of the last element
	        // return a nonexistent index
	        if(currentTime > data[data.length - 1][1] * 1000) {
	            return data.length;
	        }

	        while(low <= high) {
	            mid = (low + high) / 2;
	            // The int cast drops fractions of a millisecond.
	            endTime = (int) (data[mid][1] * 1000);

	            // element before mid
	            previous = mid - 1;
	            if(previous >= 0) {
	                previousEndTime = (int) (data[previous][1] * 1000);
	            } else {
	                // The sentinel makes the first event satisfy the "previous ends before" test.
	                previousEndTime = Integer.MIN_VALUE+1;
	            }

	            if(currentTime <= endTime) {
	                if(currentTime > previousEndTime) {
	                    break;
	                }
	                high = previous;
	            } else {
	                low = mid + 1;
	            }
	        }
	        return mid;
	    }

	    /**
	     * Finds the last event starting at or before currentTime whose successor starts after it;
	     * e.g. starts 0, 2, 4 s and 3000 return 1 on the first probe.
	     */
	    private int getIndexOfToTime(double currentTime) {
	        int mid = 0, low = 0, high = data.length - 1;
	        int beginTime = 0;
	        int next;
	        int nextBeginTime = 0;

	        if(currentTime < data[0][0] * 1000) {
	            return -1;
	        }

	        while(high >= low) {
	            mid = (low + high) / 2;
	            beginTime = (int) (data[mid][0] * 1000);

	            // mid points to last element - mid+1 leads to error
	            next = mid + 1;
	            if(next < data.length) {
	                nextBeginTime = (int) (data[next][0] * 1000);
	            } else {
	                // The sentinel lets the last event match whenever currentTime is at or after
	                // its start.
	                nextBeginTime = Integer.MAX_VALUE;
	            }

	            if(currentTime >= beginTime) {
	                if(currentTime < nextBeginTime) {
	                    break;
	                }
	                low = next;
	            } else {
	                high = mid - 1;
	            }
	        }
	        return mid;
	    }
}
