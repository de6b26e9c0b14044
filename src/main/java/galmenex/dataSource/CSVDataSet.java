/*
 * Wraps an array of (time, value) rows as one continuous series. The constructor swaps each row in
 * place to (value, time) and records the set's extremes and 5% cut-off values. getTimeSeriesData
 * maps an absolute millisecond window onto row indices with a binary search over the times, which
 * are held in seconds relative to offset. It then copies the covered rows into a new array with
 * absolute millisecond times. The search assumes times ascend and that the swap has already run.
 */
package galmenex.dataSource;

import galmenex.exception.DataTimeRangeOutOfBoundsException;

public class CSVDataSet extends DataSet {
    /**
     * The values array is kept by reference, not copied, so the caller's rows are reordered in
     * place; every row needs at least two columns.
     */
    public CSVDataSet(String fileName,
            String dataName,
            double[][] values) {
        setDataFileName(fileName);
        this.dataName = dataName;
        offset = 0;

        // --- initialize data set with given values + find max value in data set
        assert (values != null);
        data = values;
        // min starts at the largest double and max at its negative, so the first row sets both.
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;

        for(int i = 0; i < data.length; i++) {
            // swap values (time, value) to (value, time)
            double temp = data[i][0];
            data[i][0] = data[i][1];
            data[i][1] = temp;

            if(data[i][0] > max) {
                max = data[i][0];
            }
            if(data[i][0] < min) {
                min = data[i][0];
            }
        }

        // --- calculate outliers (the 5 lowest + largest percent of all data points are ignored)
        findTopAndBottomValues(5);

        // Assigned after the loop, so these are the extremes of the value column, not of the
        // times.
        maxValue = max;
        minValue = min;
    }


    @Override
    public TimeSeriesData getTimeSeriesData(String dataName,
            long absBeginTime,
            long absEndTime) throws DataTimeRangeOutOfBoundsException {
        double[][] points = null;
        double localMaxValue = 0;
        double localMinValue = 0;
        int beginIndex = 0;
        int endIndex = 0;

        // A begin of zero, or any begin before offset, is clamped to offset; e.g. offset 5000 and
        // absBeginTime 2000 give beginTime 0.
        if(absBeginTime == 0) {
            absBeginTime = offset;
        } else if(absBeginTime < offset) {
            absBeginTime = offset;
        }

        long beginTime = absBeginTime - offset;
        beginIndex = getIndexOfTime(beginTime);

        // now look for data which is after absEndTime
        if(absEndTime == 0) {
            // An end of zero means "through the last row".
            endIndex = data.length - 1;
        } else {
            long endTime = absEndTime - offset;
            endIndex = getIndexOfTime(endTime);
            // The search returns the row at or before endTime, so stepping one further includes
            // the first sample past the end and the series reaches the window edge.
            if(endIndex < data.length - 1) {
                endIndex++;
            }
        }

        // At least two rows are needed; a single row or an inverted range gives null.
        if(endIndex > beginIndex) {
            int count = 0;
            localMaxValue = -Double.MAX_VALUE;
            localMinValue = Double.MAX_VALUE;

            points = new double[endIndex - beginIndex + 1][2];
            for(int index = beginIndex; index <= endIndex; index++) {
                points[count][0] = data[index][0];
                // Relative seconds become absolute milliseconds; e.g. offset 5000 and time 2.5
                // give 7500.
                points[count][1] = offset + (data[index][1] * 1000);
                if(localMaxValue < points[count][0]) {
                    localMaxValue = points[count][0];
                }
                if(localMinValue > points[count][0]) {
                    localMinValue = points[count][0];
                }
                count++;
            }
            // Both the window's own extremes and the whole set's extremes and cut-offs are passed
            // on.
            return new TimeSeriesData(getDataSourceType(),
                    dataName,
                    points,
                    localMaxValue,
                    localMinValue,
                    maxValue,
                    minValue,
                    topValue,
                    bottomValue,
                    absBeginTime);
        } else {
            return null; // there is no data available for the asked time range
        }
    }


    /**
     * Binary search for the row whose time and the next row's time (both ms, truncated) bracket
     * currentTime; e.g. times 0, 1, 2 s and 1500 stop at index 1 on the first probe. If nothing
     * brackets the value, the last probed midpoint is returned.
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
                // On the last row the bracket collapses to its own time, so only an exact match
                // stops there.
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
