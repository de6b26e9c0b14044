package galmenex.dataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class SensorDataSet extends DataSet{
	  //DataNames to use in Graph. This class has two sensors, six values each.
	  public static final String[] DATA_NAMES = {
		  "x of the first sensor", "x of the second sensor",			// 0, 1
		  "y of the first sensor", "y of the second sensor",			// 2, 3
		  "z of the first sensor", "z of the second sensor",			// 4, 5
		  "alpha of the first sensor", "alpha of the second sensor",	// 6, 7
		  "beta of the first sensor", "beta of the second sensor",		// 8, 9
		  "gama of the first sensor", "gama of the second sensor"};		// 10, 11

	  //Instance variables
	  private ArrayList<SensorData>[]		sensorDatas		= null;

	/**
	 * Loads a sensor file: one record per line, whitespace separated,
	 * <code>sensor x y z alpha beta gamma index time</code> (sensor 1 or 2, time in seconds);
	 * lines starting with # and blank lines are skipped.
	 */
	@SuppressWarnings("unchecked")
	public void loadSensorFile(String fileName, IProgressMonitor progress) throws Exception {
		if (progress == null)
			progress = new NullProgressMonitor();
		setDataFileName(fileName);
		File fin = new File(fileName);
		progress.beginTask("Loading sensor data from " + fileName, (int)fin.length());

		sensorDatas = new ArrayList[] {new ArrayList<SensorData>(), new ArrayList<SensorData>()};
		BufferedReader reader = new BufferedReader(new FileReader(fin));
		try
		{
			String line;
			while ((line = reader.readLine()) != null)
			{
				progress.worked(line.length() + 1);
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#"))
					continue;
				String[] f = line.split("\\s+");
				int sensor = Integer.parseInt(f[0]) - 1;
				sensorDatas[sensor].add(new SensorData(Double.parseDouble(f[1]), Double.parseDouble(f[2]),
						Double.parseDouble(f[3]), Double.parseDouble(f[4]), Double.parseDouble(f[5]),
						Double.parseDouble(f[6]), Long.parseLong(f[7]), Double.parseDouble(f[8])));
			}
		}
		finally
		{
			reader.close();
		}
		progress.done();
	}

	/**
	 * Returns the id (really the index into DATA_NAMES of the data set - a convenience
	 * method)
	 * @param dataName
	 * @return the index, or -1 if the name is unknown
	 */
	public static int getDataIdFromDataName(String dataName) {
		return Arrays.asList(DATA_NAMES).indexOf(dataName);
	}

	/** 
	 * Returns an array copy of the <code>DATA_NAMES</code> array. 
	 */
	public String[] getSensorDataNames() {
		return DATA_NAMES.clone();
	}

	/**
	 * Returns the records of the first [0] and the second [1] sensor.
	 */
	public ArrayList<SensorData>[] getSensorData() {
		return sensorDatas;
	}

	/**
	 * Returns a TimeSeriesData describing the specified data set within the specified range,
	 * or null if the name is not a sensor data name or no record falls in the range.
	 * @param absBeginTime The absolute start time of the range (0 for the whole recording).
	 * @param absEndTime The absolute end time of the range (0 for the whole recording).
	 */
	@Override
	public TimeSeriesData getTimeSeriesData(String dataName, long absBeginTime, long absEndTime) {
		int id = getDataIdFromDataName(dataName);
		if (id == -1)
			return null;
		ArrayList<SensorData> records = sensorDatas[id % 2];
		if (records.isEmpty())
			return null;
		double firstTime = records.get(0).time;
		double localMaxValue = -Double.MAX_VALUE;
		double localMinValue = Double.MAX_VALUE;
		double maxValue = -Double.MAX_VALUE;
		double minValue = Double.MAX_VALUE;

		if (absBeginTime < offset)
			absBeginTime = offset;

		ArrayList<double[]> points = new ArrayList<double[]>();
		for (SensorData record : records)
		{
			double value = getValue(record, id / 2);
			double time = offset + (record.time - firstTime) * 1000;
			maxValue = Math.max(maxValue, value);
			minValue = Math.min(minValue, value);
			if (time < absBeginTime || (absEndTime != 0 && time > absEndTime))
				continue;
			points.add(new double[] {value, time});
			localMaxValue = Math.max(localMaxValue, value);
			localMinValue = Math.min(localMinValue, value);
		}
		if (points.isEmpty())
			return null;

		return new TimeSeriesData(getDataSourceType(), DATA_NAMES[id],
				points.toArray(new double[points.size()][]), localMaxValue, localMinValue,
				maxValue, minValue, absBeginTime);
	}

	private static double getValue(SensorData record, int field) {
		switch (field)
		{
			case 0: return record.x;
			case 1: return record.y;
			case 2: return record.z;
			case 3: return record.a;
			case 4: return record.b;
			default: return record.c;
		}
	}
}
