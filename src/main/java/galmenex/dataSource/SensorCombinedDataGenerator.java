/*
 * Advances a sensor playback by one delay step each time an ActionEvent arrives and copies the
 * samples that fall in that step into JFreeChart time series. For each sensor it finds the sample
 * range between the current time and the current time plus the delay, turns each sample's offset
 * from the sensor's first sample into a Millisecond on the current day, and adds position values
 * to the series in datasets[0] and rotation values to those in datasets[1]. Which axes are
 * written, and to which series slots, depends on the display flags inherited from
 * SensorDataGenerator. The shared currentTime moves forward once per call, after all sensors are
 * handled.
 */
package galmenex.dataSource;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import org.jfree.data.time.Day;
import org.jfree.data.time.Hour;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.Minute;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * Works as an ActionListener, so a timer or other event source drives the playback by firing
 * events.
 */
public class SensorCombinedDataGenerator extends SensorDataGenerator implements ActionListener {
    

    /** The time series data. */
	private TimeSeriesCollection[] datasets;
	
    /**
     * Constructs a new sensor data source.
     * 
     * @param datasets	the position [0] and rotation [1] time series collections.
     * @param fileName	the sensor data file.
     *
     * @throws Exception if there is a problem with the filename or IO.
     */
    public SensorCombinedDataGenerator(TimeSeriesCollection[] datasets, final String fileName) 
    		throws Exception {
    	// The superclass reads the sensor file; datasets is set afterwards and is not touched by
    	// that constructor.
    	super(fileName);
    	this.datasets = datasets;
    }

    /**
     * Each call covers one delay-long step for all sensors and then moves currentTime on, so
     * repeated calls play the data forward without gaps or overlap.
     */
    public void actionPerformed(ActionEvent event) {
    	ArrayList[] data = null;

		// The rows come from the superclass's multiDataSet, one list per sensor, and are cast to
		// SensorData on each read.
		data = multiDataSet.getSensorData();	// ArrayList (uses SensorData class for each row)
    	
    	TimeSeries[] sensor_p = null;
    	TimeSeries[] sensor_a = null;
    	int s_no = 1;
    	
    	// datasets index
    	// 0 = position
    	// 1 = rotation

        double s_x=0.0, s_y=0.0, s_z=0.0;
        double s_a=0.0, s_b=0.0, s_c=0.0;
        long s_index = 0;
        double s_time = 0.0;
        int hour=0, minute=0, second=0, millisecond=0;
        Millisecond ms = null;
        
        // The position series are only gathered when some X, Y or Z flag is set; otherwise
        // sensor_p stays null, but none of the branches below that use it can then run.
        if(isXDisplay || isYDisplay || isZDisplay) {
	        sensor_p = new TimeSeries[datasets[0].getSeriesCount()];
	        for(int i=0; i<sensor_p.length; i++)
	        	sensor_p[i] = datasets[0].getSeries(i);
        }
        // Same rule for the rotation series in datasets[1] and the A, B and C flags.
        if(isADisplay || isBDisplay || isCDisplay) {
	        sensor_a = new TimeSeries[datasets[1].getSeriesCount()];
	        for(int i=0; i<sensor_a.length; i++)
	        	sensor_a[i] = datasets[1].getSeries(i);
        }
		
        
    	// The sensor number doubles as the base slot in the series arrays.
    	for(int i=0; i<data.length; i++) {
    		int index=0;
    		int fromIndex=0, endIndex=0;
    		
    		s_no = i;
    		
			// Moves currentTime forward temporarily to get the end index of this step, then moves
			// it back so every sensor sees the same window.
			fromIndex = this.getCurrentIndex(s_no);
			currentTime += getDelay();		
			endIndex = this.getCurrentIndex(s_no);			
			currentTime -= getDelay();
    	
			index=fromIndex;
			for(index=fromIndex; index<endIndex; index++) {
				s_x = ((SensorData)data[s_no].get(index)).x;		// position
				s_y = ((SensorData)data[s_no].get(index)).y;
				s_z = ((SensorData)data[s_no].get(index)).z;
				s_a = ((SensorData)data[s_no].get(index)).a;		// rotation
				s_b = ((SensorData)data[s_no].get(index)).b;
				s_c = ((SensorData)data[s_no].get(index)).c;
				s_index = ((SensorData)data[s_no].get(index)).index;
				s_time = ((SensorData)data[s_no].get(index)).time;
		        // Offsets are in seconds from the sensor's first sample. For an offset of 3725.5 s
		        // this gives 3725500 ms, so second is 5, minute 2, hour 1 and millisecond 500,
		        // that is 01:02:05.500.
		        millisecond = (int) ((s_time - ((SensorData)data[s_no].get(0)).time) * 1000);
		    	second = ((millisecond / 1000) % 60);
		    	minute = ((millisecond / 1000) / 60) % 60;
		    	hour = (millisecond / 1000) / 3600;
		        millisecond = millisecond % 1000;
				
		        // Each point is placed on the current day, so only the time of day carries the
		        // sample offset.
		        ms = new Millisecond(millisecond, new Second(second, new Minute(minute, new Hour(hour, new Day()))));
		        
				// With all three axes shown, sensor s_no writes to slots s_no, s_no+2 and s_no+4;
				// with two shown, to s_no and s_no+2; with one shown, to s_no alone. addOrUpdate
				// replaces a value already stored for the same Millisecond.
				if(isXDisplay && isYDisplay && isZDisplay) {

					sensor_p[s_no+0].addOrUpdate(ms, s_x);
					sensor_p[s_no+2].addOrUpdate(ms, s_y);
					sensor_p[s_no+4].addOrUpdate(ms, s_z);
				}
				else if(isXDisplay && isYDisplay) {
					sensor_p[s_no+0].addOrUpdate(ms, s_x);
					sensor_p[s_no+2].addOrUpdate(ms, s_y);
				}
				else if(isXDisplay && isZDisplay) {
					sensor_p[s_no+0].addOrUpdate(ms, s_x);
					sensor_p[s_no+2].addOrUpdate(ms, s_z);
				}
				else if(isYDisplay && isZDisplay) {
					sensor_p[s_no+0].addOrUpdate(ms, s_y);
					sensor_p[s_no+2].addOrUpdate(ms, s_z);
				}
				else if(isXDisplay) {
					sensor_p[s_no].addOrUpdate(ms, s_x);
				}
				else if(isYDisplay) {
					sensor_p[s_no].addOrUpdate(ms, s_y);
				}
				else if(isZDisplay) {
					sensor_p[s_no].addOrUpdate(ms, s_z);
				}
				
				// Rotation values follow the same slot layout in the rotation series.
				if(isADisplay && isBDisplay && isCDisplay) {

					sensor_a[s_no+0].addOrUpdate(ms, s_a);
					sensor_a[s_no+2].addOrUpdate(ms, s_b);
					sensor_a[s_no+4].addOrUpdate(ms, s_c);
				}
				else if(isADisplay && isBDisplay) {
					sensor_a[s_no+0].addOrUpdate(ms, s_a);
					sensor_a[s_no+2].addOrUpdate(ms, s_b);
				}
				else if(isADisplay && isCDisplay) {
					sensor_a[s_no+0].addOrUpdate(ms, s_a);
					sensor_a[s_no+2].addOrUpdate(ms, s_c);
				}
				else if(isBDisplay && isCDisplay) {
					sensor_a[s_no+0].addOrUpdate(ms, s_b);
					sensor_a[s_no+2].addOrUpdate(ms, s_c);
				}
				else if(isADisplay) {
					sensor_a[s_no].addOrUpdate(ms, s_a);
				}
				else if(isBDisplay) {
					sensor_a[s_no].addOrUpdate(ms, s_b);
				}
				else if(isCDisplay) {
					sensor_a[s_no].addOrUpdate(ms, s_c);
				}
			}
		}
		// Advanced once per call, after all sensors, so each sensor's window was measured from the
		// same start.
		currentTime += getDelay();
    }

    /**
     * Same stepping, time conversion and slot layout as actionPerformed, but it reads samples from
     * the inherited vectorOfSensorDatas instead of fetching them from multiDataSet.
     */
    public void actionPerformedOld(ActionEvent event) {

    	TimeSeries[] sensor_p = null;
    	TimeSeries[] sensor_a = null;
    	int s_no = 1;
    	
    	// datasets index
    	// 0 = position
    	// 1 = rotation

        double s_x=0.0, s_y=0.0, s_z=0.0;
        double s_a=0.0, s_b=0.0, s_c=0.0;
        long s_index = 0;
        double s_time = 0.0;
        int hour=0, minute=0, second=0, millisecond=0;
        Millisecond ms = null;
        
        if(isXDisplay || isYDisplay || isZDisplay) {
	        sensor_p = new TimeSeries[datasets[0].getSeriesCount()];
	        for(int i=0; i<sensor_p.length; i++)
	        	sensor_p[i] = datasets[0].getSeries(i);
        }
        if(isADisplay || isBDisplay || isCDisplay) {
	        sensor_a = new TimeSeries[datasets[1].getSeriesCount()];
	        for(int i=0; i<sensor_a.length; i++)
	        	sensor_a[i] = datasets[1].getSeries(i);
        }
		
        // OLD STYLE
    	for(int i=0; i<vectorOfSensorDatas.length; i++) {
    		int index=0;
    		int fromIndex=0, endIndex=0;
    		
    		s_no = i;
    		
			// The same temporary advance and restore of currentTime bounds the step for this
			// sensor.
			fromIndex = this.getCurrentIndex(s_no);
			currentTime += getDelay();		
			endIndex = this.getCurrentIndex(s_no);			
			currentTime -= getDelay();
    	
			index=fromIndex;
			for(index=fromIndex; index<endIndex; index++) {
				s_x = vectorOfSensorDatas[s_no].elementAt(index).x;		// position
				s_y = vectorOfSensorDatas[s_no].elementAt(index).y;
				s_z = vectorOfSensorDatas[s_no].elementAt(index).z;
				s_a = vectorOfSensorDatas[s_no].elementAt(index).a;		// rotation
				s_b = vectorOfSensorDatas[s_no].elementAt(index).b;
				s_c = vectorOfSensorDatas[s_no].elementAt(index).c;
				s_index = vectorOfSensorDatas[s_no].elementAt(index).index;
				s_time = vectorOfSensorDatas[s_no].elementAt(index).time;
		        // Same conversion as in actionPerformed: seconds from this sensor's first element
		        // become hours, minutes, seconds and milliseconds.
		        millisecond = (int) ((s_time - vectorOfSensorDatas[s_no].elementAt(0).time) * 1000);
		    	second = ((millisecond / 1000) % 60);
		    	minute = ((millisecond / 1000) / 60) % 60;
		    	hour = (millisecond / 1000) / 3600;
		        millisecond = millisecond % 1000;
				
		        ms = new Millisecond(millisecond, new Second(second, new Minute(minute, new Hour(hour, new Day()))));
		        
				if(isXDisplay && isYDisplay && isZDisplay) {

					sensor_p[s_no+0].addOrUpdate(ms, s_x);
					sensor_p[s_no+2].addOrUpdate(ms, s_y);
					sensor_p[s_no+4].addOrUpdate(ms, s_z);
				}
				else if(isXDisplay && isYDisplay) {
					sensor_p[s_no+0].addOrUpdate(ms, s_x);
					sensor_p[s_no+2].addOrUpdate(ms, s_y);
				}
				else if(isXDisplay && isZDisplay) {
					sensor_p[s_no+0].addOrUpdate(ms, s_x);
					sensor_p[s_no+2].addOrUpdate(ms, s_z);
				}
				else if(isYDisplay && isZDisplay) {
					sensor_p[s_no+0].addOrUpdate(ms, s_y);
					sensor_p[s_no+2].addOrUpdate(ms, s_z);
				}
				else if(isXDisplay) {
					sensor_p[s_no].addOrUpdate(ms, s_x);
				}
				else if(isYDisplay) {
					sensor_p[s_no].addOrUpdate(ms, s_y);
				}
				else if(isZDisplay) {
					sensor_p[s_no].addOrUpdate(ms, s_z);
				}
				
				if(isADisplay && isBDisplay && isCDisplay) {

					sensor_a[s_no+0].addOrUpdate(ms, s_a);
					sensor_a[s_no+2].addOrUpdate(ms, s_b);
					sensor_a[s_no+4].addOrUpdate(ms, s_c);
				}
				else if(isADisplay && isBDisplay) {
					sensor_a[s_no+0].addOrUpdate(ms, s_a);
					sensor_a[s_no+2].addOrUpdate(ms, s_b);
				}
				else if(isADisplay && isCDisplay) {
					sensor_a[s_no+0].addOrUpdate(ms, s_a);
					sensor_a[s_no+2].addOrUpdate(ms, s_c);
				}
				else if(isBDisplay && isCDisplay) {
					sensor_a[s_no+0].addOrUpdate(ms, s_b);
					sensor_a[s_no+2].addOrUpdate(ms, s_c);
				}
				else if(isADisplay) {
					sensor_a[s_no].addOrUpdate(ms, s_a);
				}
				else if(isBDisplay) {
					sensor_a[s_no].addOrUpdate(ms, s_b);
				}
				else if(isCDisplay) {
					sensor_a[s_no].addOrUpdate(ms, s_c);
				}
			}
		}
		// Moves playback forward one step, just as actionPerformed does.
		currentTime += getDelay();
    }
    
    /**
     * String representation.
     * 
     * @return the generator name
     */
    public String toString() {
		// A fixed name, the same for every instance.
		return "sensorCombinedDataGenerator";
    }
}
