/*
 * Holds the state common to series sources. Rows are stored as (value, time), with an offset in
 * milliseconds, global extremes and percentile cut-offs. The file name decides the source kind in
 * getDataSourceType. Subclasses fill data, with values in column 0, before calling
 * findTopAndBottomValues.
 */
package galmenex.dataSource;

import java.util.Arrays;

public abstract class DataSet implements TimeSeriesSource {

	public DataSet() { }
	
	/**
	 * Fields are assigned directly, and the array is kept by reference so subclasses may reorder
	 * it in place.
	 */
	public DataSet(String fileName, String dataName, double[][] data, long offset, double maxValue, double minValue) {
	    setDataFileName(fileName);
	    this.dataName = dataName;
	    this.data = data;
	    this.offset = offset;
	    this.maxValue = maxValue;
	    this.minValue = minValue;
	}
	
    public void setOffset(long offset) {
        this.offset = offset;
    }

    public long getOffset() {
        return offset;
    }
    
    public String getDataName() {
    		return dataName;
    }
    
    public void setDataFileName(String dataFileName) {
        // A null name throws NullPointerException here; getDataSourceType relies on the name being
        // set.
        this.dataFileName = new String(dataFileName);
    }
    
    public String getDataFileName() {
    		return dataFileName;
    }

    /**
     * Sorts a copy of column 0 and takes the value at the given percentage from each end; e.g. 100
     * rows at 5 give indices 5 and 95. Below 20 rows bottomIndex is 0, so with 10 rows the
     * cut-offs are simply the minimum and index 9, the maximum.
     */
    protected void findTopAndBottomValues(int percent) {
        if(data.length == 0)
            return;
        double dataValues[] = new double[data.length];
        for(int i=0;i<data.length;i++) {
            dataValues[i] = data[i][0];
        }
        Arrays.sort(dataValues);
        int bottomIndex = (data.length * percent) / 100;
        bottomValue = dataValues[bottomIndex];
        int topIndex = data.length - Math.max(1, bottomIndex);
        topValue = dataValues[topIndex];
    }
    
    /**
     * Tests run in order and the first match wins: speech .txt is checked before plain .txt, and
     * "cstream" and "cevent" before "event", which "cevent" contains. Any other name, including a
     * .mat with none of the markers, stays MAT_CONT; matching is case-sensitive.
     */
    public DataSourceType getDataSourceType() {
    	    DataSourceType sourceType = DataSourceType.MAT_CONT;

    	    if(dataFileName.endsWith(".wav"))
    	    		sourceType = DataSourceType.AUDIO;
    	    else if (dataFileName.contains("speech") && dataFileName.endsWith(".txt")) {
    	    		sourceType = DataSourceType.SPEECH_EVENT;
    	    }
    	    else if(dataFileName.endsWith(".txt"))
        		sourceType = DataSourceType.SENSOR;
    	    else if(dataFileName.endsWith(".csv"))
    	    		sourceType = DataSourceType.CSV;
    	    else if(dataFileName.endsWith(".mat")) {
    	    		if(dataFileName.contains("cont")) {
    	    			sourceType = DataSourceType.MAT_CONT;
    	    		}
    	    		else if(dataFileName.contains("cstream")) {
    	    			sourceType = DataSourceType.MAT_SYMBOL;
    	    		}
    	        	else if(dataFileName.contains("cevent")) {
    	        		sourceType = DataSourceType.MAT_CATEGORY_EVENT;
    	        	}
    	    		else if(dataFileName.contains("event")) {
    	    			sourceType = DataSourceType.MAT_EVENT;
    	    		}
    	    }

    	    return sourceType;
    }

    protected String dataName;
    protected String dataFileName;
    /**
     * Absolute start in milliseconds, added to the relative row times when building output.
     */
    protected long offset = 0;
    protected double data[][];	// <value><time>
    protected double maxValue;
    protected double minValue;
    protected double topValue;
    protected double bottomValue;	// the given percentage of smallest values is ignored (only applys to cont data sets)
}
