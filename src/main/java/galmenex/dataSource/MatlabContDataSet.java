/*
 * Builds a continuous series from MATLAB values through the shared DataSet constructor. Each row
 * is swapped in place to (value, time) and NaN values become 0, before extremes and 5% cut-offs
 * are computed. Window queries then work exactly as in CSVDataSet: clamp, two bracketing searches,
 * and copying with absolute millisecond times.
 */
package galmenex.dataSource;

import galmenex.exception.DataTimeRangeOutOfBoundsException;

public class MatlabContDataSet extends DataSet {

    public MatlabContDataSet(String fileName,
            String dataName,
            double[][] values,
            long beginTime,
            double maxValue,
            double minValue) {
    		// The passed max and min are stored first but are overwritten below whenever data is
    		// non-null; beginTime becomes the offset.
    		super(fileName, dataName, values, beginTime, maxValue, minValue);
    	
    		double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;

        // With a null array the given max and min remain, and the cut-offs stay at their default
        // of 0.
        if(data != null) {
	        for(int i = 0; i < data.length; i++) {
	            // swap values (time, value) to (value, time)
	            double temp = data[i][0];
	            data[i][0] = data[i][1];
	            data[i][1] = temp;
	            
	            // Replace NaN values with 0
	            if(Double.isNaN(data[i][0])){
	            	// The replacement happens before the extremes update, so a NaN counts as 0 in
	            	// max, min and the sorted cut-offs.
	            	data[i][0] = 0.0;
	            }
	
	            // Find max and min
	            if(data[i][0] > max) {
	                max = data[i][0];
	            }
	            if(data[i][0] < min) {
	                min = data[i][0];
	            }
	        }
	
	        // set outliers (the 5 lowest + largest percent of all data points are ignored)
	        findTopAndBottomValues(5);
	
	        this.maxValue = max;
	        this.minValue = min;
        }
        else {
        	System.out.println("The matlab cont data set is empty");
        }
        
    }

    @Override
    public TimeSeriesData getTimeSeriesData(String dataName, long absBeginTime, long absEndTime) throws DataTimeRangeOutOfBoundsException {
      double[][] points = null;
      double localMaxValue = 0;
      double localMinValue = 0;
      
      int beginIndex = 0;
      int endIndex = 0; 
     
      // Begin is clamped to offset, e.g. offset 3000 and absBeginTime 0 become 3000 and beginTime
      // 0.
      if(absBeginTime == 0) {
          absBeginTime = offset;
      } 
      else if(absBeginTime < offset) {
          absBeginTime = offset;
      }
      
      long beginTime = absBeginTime - offset;
      beginIndex = getIndexOfTime(beginTime);

      // now look for data which is after absEndTime
      if(absEndTime == 0) {
          endIndex = data.length - 1;
      } 
      else {
          long endTime = absEndTime - offset;
          endIndex = getIndexOfTime(endTime);
          
          // Include the sample just past the end so the series reaches the window edge.
          if(endIndex < data.length - 1)
          	endIndex++;
      }

      // At least two rows are required, otherwise null.
      if(endIndex > beginIndex) {
          int count = 0;
          localMaxValue = -Double.MAX_VALUE;
          localMinValue = Double.MAX_VALUE;

          points = new double[endIndex - beginIndex + 1][2];
          for(int index = beginIndex; index <= endIndex; index++) {
              points[count][0] = data[index][0];
              // Time in seconds times 1000 plus offset; e.g. 1.2 s with offset 3000 gives 4200.
              points[count][1] = offset + (data[index][1] * 1000);
              if(localMaxValue < points[count][0])
                  localMaxValue = points[count][0];
              if(localMinValue > points[count][0])
                  localMinValue = points[count][0];
              count++;
          }

          TimeSeriesData tsd =  new TimeSeriesData(getDataSourceType(), dataName, points , localMaxValue, localMinValue, maxValue, minValue, topValue, bottomValue, absBeginTime);
       
          return tsd;
      } 
      // if !(endIndex > beginIndex), no data available in display range
      else {
          return null; // there is no data available for the asked time range
      }
  }

	/**
	 * Same bracketing search as in CSVDataSet. For a time before the first sample it falls through
	 * to index 0; e.g. times 1, 2, 3 s and 500 probe index 1, then 0, and return 0.
	 */
	private int getIndexOfTime(long currentTime) {
		int index = 0, low = 0, high = data.length - 1;
		long time = 0, nextTime = 0;
		
		while(low <= high) {
			index = (low + high) / 2;
			time = (long) (data[index][1] * 1000);
			if(index < data.length - 1) {
				nextTime = (long) (data[index + 1][1] * 1000);
			} else {
				nextTime = time;
			}
	
			if((currentTime >= time) && (currentTime <= nextTime)) {
				break;
			} else if(time < currentTime) {
				low = index + 1;
			} else {
				high = index - 1;
			}
		}
		return index;
	}
}
