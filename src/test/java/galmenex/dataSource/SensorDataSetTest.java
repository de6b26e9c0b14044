/*
 * Loads a space-separated sensor file into a SensorDataSet and reads single series back by name,
 * both whole and cut to a time window.
 */
package galmenex.dataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

public class SensorDataSetTest {

	@Test
	public void loadsTwoSensorsAndCutsTheTimeWindow() throws Exception {
		File file = File.createTempFile("sensors", ".txt");
		file.deleteOnExit();
		FileWriter out = new FileWriter(file);
		// The columns follow the header line. The comment line and the blank line hold no sample,
		// which leaves three rows for sensor 1 and two for sensor 2.
		out.write("# sensor x y z alpha beta gamma index time_s\n"
				+ "1 10.0 2.0 -4.0 12.0 -3.5 0.7 0 5.0\n"
				+ "2 12.0 2.1 -3.9 10.0 -2.5 0.9 0 5.0\n"
				+ "\n"
				+ "1 11.0 2.0 -4.0 12.0 -3.5 0.7 1 5.5\n"
				+ "2 13.0 2.1 -3.9 10.0 -2.5 0.8 1 5.5\n"
				+ "1 14.0 2.0 -4.0 12.0 -3.5 0.7 2 6.0\n");
		out.close();

		SensorDataSet set = new SensorDataSet();
		set.setOffset(1000);
		set.loadSensorFile(file.getPath(), null);

		assertEquals(3, set.getSensorData()[0].size());
		assertEquals(2, set.getSensorData()[1].size());

		// A 0, 0 range returns the whole series. Row 1 is sensor 2's second sample, which the test
		// expects as gamma 0.8 at time 1500 with an offset of 1000 set.
		TimeSeriesData whole = set.getTimeSeriesData("gama of the second sensor", 0, 0);
		assertEquals(2, whole.getData().length);
		assertEquals(0.8, whole.getData()[1][0], 1e-9);
		assertEquals(1500.0, whole.getData()[1][1], 1e-9);

		// The window from 1400 to 2000 keeps sensor 1's last two samples, x 11 and 14, so the
		// local maximum is 14.
		TimeSeriesData part = set.getTimeSeriesData("x of the first sensor", 1400, 2000);
		assertEquals(2, part.getData().length);
		assertEquals(11.0, part.getData()[0][0], 1e-9);
		assertEquals(14.0, part.getLocalMaxValue(), 1e-9);

		// A name the sensor set does not serve returns null.
		assertNull(set.getTimeSeriesData("Audio of Left Channel", 0, 0));
	}
}
