/*
 * Loads a recording through the inherited multiDataSet, copies each sensor's records into its own
 * Vector, and holds six display flags that callers switch on one at a time. getCurrentIndex turns
 * the inherited currentTime, counted in milliseconds from a sensor's first record, into a record
 * position by scanning from the start.
 */
package galmenex.dataSource;

import java.util.ArrayList;
import java.util.Vector;

public class SensorDataGenerator extends DataGenerator {

	public SensorDataGenerator(String fileName) throws Exception{
		this.multiDataSet.loadDataFromFile(fileName, null);
		ArrayList<SensorData>[] data = multiDataSet.getSensorData();
		// Java cannot create a generic array directly, so a raw Vector array is made and filled,
		// one Vector per sensor list.
		vectorOfSensorDatas = new Vector[data.length];
		for (int i = 0; i < data.length; i++)
			vectorOfSensorDatas[i] = new Vector<SensorData>(data[i]);
	}

	/**
	 * Returns the index of the first record of the given sensor at or after the current time,
	 * or the number of records when there is none.
	 */
	protected int getCurrentIndex(int sensor) {
		ArrayList<SensorData> data = multiDataSet.getSensorData()[sensor];
		int index = 0;
		// With times 10.0, 10.5 and 11.0 s and currentTime 600, the offsets are 0, 500 and 1000
		// ms, so the scan stops at index 2. An empty list returns 0, and the size check runs
		// first, so get(0) is never reached on it.
		while (index < data.size() && (data.get(index).time - data.get(0).time) * 1000 < currentTime)
			index++;
		return index;
	}

	public void setXDisplay(boolean isXDisplay) {
		this.isXDisplay = isXDisplay;
	}

	public void setYDisplay(boolean isYDisplay) {
		this.isYDisplay = isYDisplay;
	}

	public void setZDisplay(boolean isZDisplay) {
		this.isZDisplay = isZDisplay;
	}

	public void setADisplay(boolean isADisplay) {
		this.isADisplay = isADisplay;
	}

	public void setBDisplay(boolean isBDisplay) {
		this.isBDisplay = isBDisplay;
	}

	public void setCDisplay(boolean isCDisplay) {
		this.isCDisplay = isCDisplay;
	}

	/**
	 * All flags start false, so no channel is marked for display until its setter is called.
	 */
	protected boolean isXDisplay = false;
	protected boolean isYDisplay = false;
	protected boolean isZDisplay = false;
	protected boolean isADisplay = false;
	protected boolean isBDisplay = false;
	protected boolean isCDisplay = false;
	protected Vector<SensorData>[] vectorOfSensorDatas = null;
}
