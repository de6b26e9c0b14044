/*
 * Tests the shared MultiDataSet and the data helpers around it by writing small input files into a
 * temporary folder (sensor text, speech lines, CSV, MATLAB structs and WAV audio), loading them,
 * and checking names, values and removal events. setUp and tearDown clear the singleton and add or
 * remove a listener that collects variable names from DELETE events, so each test starts with no
 * data and an empty deleted list. Two tests drive AudioDataGenerator and
 * SensorCombinedDataGenerator directly, and the last three build events by hand to check
 * TimeSeriesData's transition matrix and complement.
 */
package galmenex.dataSource;

import static org.junit.Assert.*;

import galmenex.data.DataFile;
import galmenex.event.LoadedFileChangedEvent;
import galmenex.event.LoadedFileChangedListener;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.jmatio.io.MatFileWriter;
import com.jmatio.types.MLArray;
import com.jmatio.types.MLChar;
import com.jmatio.types.MLDouble;
import com.jmatio.types.MLStructure;

public class MultiDataSetTest {

	/**
	 * JUnit creates a fresh folder before each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A singleton shared by every test, hence the clearing in setUp and tearDown.
	 */
	private MultiDataSet mds = MultiDataSet.getMultiDataSet();
	/**
	 * Names from DELETE events, in the order they arrive.
	 */
	private List<String> deleted = new ArrayList<String>();
	private LoadedFileChangedListener listener = new LoadedFileChangedListener() {
		public void updateLoadedFile(LoadedFileChangedEvent evt) {
			if (evt.getActionType() == LoadedFileChangedEvent.ActionType.DELETE)
				deleted.addAll(Arrays.asList(evt.getVariableNames()));
		}
	};

	@Before
	public void setUp() {
		// Cleared before the listener is added, so removals of leftover data are not recorded.
		mds.clearAllData();
		mds.addLoadedFileChangedListener(listener);
	}

	@After
	public void tearDown() {
		mds.removeLoadedFileChangedListener(listener);
		mds.clearAllData();
	}

	private String write(String name, String text) throws Exception {
		File f = new File(tmp.getRoot(), name);
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f.getPath();
	}

	private String writeMat(String name, String variable, double[][] data) throws Exception {
		MLStructure s = new MLStructure("sdata", new int[] {1, 1});
		s.setField("variable", new MLChar(null, variable));
		s.setField("data", new MLDouble(null, data));
		String path = new File(tmp.getRoot(), name).getPath();
		// The constructor writes the file; the struct named sdata holds the fields variable and
		// data.
		new MatFileWriter(path, Arrays.asList((MLArray) s));
		return path;
	}

	/** 16-bit little endian 8 kHz stereo WAV, constant left and right samples. */
	private String writeWav(String name, int frames, short left, short right) throws Exception {
		byte[] b = new byte[frames * 4];
		for (int i = 0; i < frames; i++) {
			// Little endian: the low byte of each sample comes first, left channel before right.
			b[4 * i] = (byte) left; b[4 * i + 1] = (byte) (left >> 8);
			b[4 * i + 2] = (byte) right; b[4 * i + 3] = (byte) (right >> 8);
		}
		// 8 kHz, 16 bits, 2 channels, signed, little endian.
		AudioFormat fmt = new AudioFormat(8000f, 16, 2, true, false);
		File f = new File(tmp.getRoot(), name);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(b), fmt, frames), AudioFileFormat.Type.WAVE, f);
		return f.getPath();
	}

	/** 8-bit unsigned 8 kHz stereo WAV (two bytes a frame), constant samples. */
	private String writeWav8(String name, int frames, int left, int right) throws Exception {
		byte[] b = new byte[frames * 2];
		for (int i = 0; i < frames; i++) {
			b[2 * i] = (byte) left; b[2 * i + 1] = (byte) right;
		}
		File f = new File(tmp.getRoot(), name);
		// Unsigned 8-bit samples, so values 0..255 are stored as they are.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(b), new AudioFormat(8000f, 8, 2, false, false), frames),
				AudioFileFormat.Type.WAVE, f);
		return f.getPath();
	}

	/** Two sensors, 30 records a second for the given seconds. */
	private String writeSensors(double seconds) throws Exception {
		// The loader skips the leading # line.
		StringBuilder sb = new StringBuilder("# sensor x y z alpha beta gamma index time_s\n");
		// With 1 second, i runs 0..30 (30 × 0.0333 = 0.999), so each sensor gets 31 records; x is
		// 10+i, the other fields are fixed.
		for (int i = 0; i * 0.0333 <= seconds; i++)
			for (int s = 1; s <= 2; s++)
				sb.append(s + " " + (10 + i) + " 2 -4 12 -3.5 0.7 " + i + " " + (i * 0.0333) + "\n");
		return write("sensors.txt", sb.toString());
	}

	@Test
	public void removeSpeechAndCstreamKeepsSensorData() throws Exception {
		mds.loadDataFromFile(writeSensors(1), null);
		String speech = write("speech.txt", "0.5\t1.2\thello there\n2.0 3.5 look at the ball\n");
		String cstream = writeMat("cstream_obj_held.mat", "cstream_obj_held", new double[][] {{0, 1}, {0.5, 2}});
		mds.loadDataFromFile(speech, null);
		mds.loadDataFromFile(cstream, null);

		mds.removeDataFromDataSet(speech);
		// Removing the speech file sends one DELETE event with its one variable name.
		assertEquals(Arrays.asList("Speech Event Coding"), deleted);
		assertNull(mds.getSpeechEventDataSet());

		mds.removeDataFromDataSet(cstream);
		assertEquals(Arrays.asList("Speech Event Coding", "obj held (cstream)"), deleted);
		// Only the sensor names remain, in DATA_NAMES order.
		assertEquals(Arrays.asList(SensorDataSet.DATA_NAMES), Arrays.asList(mds.getContDataSetNames()));
	}

	@Test
	public void removedCsvCanBeLoadedAgain() throws Exception {
		String csv = write("test.csv", "0.0,1.5\n0.5,2.0\n1.0,0.7\n");
		mds.loadDataFromFile(csv, null);
		mds.removeDataFromDataSet(csv);
		assertFalse(mds.getListOfLoadedDataFiles().contains(new DataFile(csv)));

		mds.loadDataFromFile(csv, null);
		// After removal, the same path loads again and is listed exactly once.
		assertEquals(Arrays.asList(new DataFile(csv)), mds.getListOfLoadedDataFiles());
		assertEquals(Arrays.asList("test.csv"), Arrays.asList(mds.getContDataSetNames()));
	}

	@Test
	public void clearAllDataDropsSpeech() throws Exception {
		mds.loadDataFromFile(write("speech.txt", "0.5\t1.2\thello there\n"), null);
		assertNotNull(mds.getSpeechTexts(0, 0));
		mds.clearAllData();
		assertNull(mds.getSpeechTexts(0, 0));
	}

	@Test
	public void audioValuesAreMeansOfFoldedFrames() throws Exception {
		// 8000 frames at 8 kHz make one second of constant samples, so any averaging over frames
		// gives exactly 8000 and -3000.
		mds.loadDataFromFile(writeWav("a.wav", 8000, (short) 8000, (short) -3000), null);
		double[][] left = mds.getTimeSeriesData(AudioDataSet.DATA_NAMES[0], 0, 500).getData();
		double[][] right = mds.getTimeSeriesData(AudioDataSet.DATA_NAMES[1], 0, 500).getData();
		assertEquals(500, left.length);
		for (int i = 0; i < left.length; i++) {
			assertEquals(8000, left[i][0], 0);
			assertEquals(-3000, right[i][0], 0);
		}
	}

	@Test
	public void eightBitStereoAudioKeepsBothChannels() throws Exception {
		String wav = writeWav8("a8.wav", 8000, 200, 50);
		mds.loadDataFromFile(wav, null);
		// Sample 7 is an arbitrary point inside the constant signal.
		assertEquals(200, mds.getTimeSeriesData(AudioDataSet.DATA_NAMES[0], 0, 500).getData()[7][0], 0);
		assertEquals(50, mds.getTimeSeriesData(AudioDataSet.DATA_NAMES[1], 0, 500).getData()[7][0], 0);

		TimeSeriesCollection audio = new TimeSeriesCollection();
		audio.addSeries(new TimeSeries("waveform of Left Channel", Millisecond.class));
		audio.addSeries(new TimeSeries("waveform of Right Channel", Millisecond.class));
		AudioDataGenerator adg = new AudioDataGenerator(audio);
		adg.loadAudioFile(wav);
		adg.actionPerformedOld(null);
		assertEquals(200, audio.getSeries(0).getValue(7).doubleValue(), 0);
		assertEquals(50, audio.getSeries(1).getValue(7).doubleValue(), 0);
	}

	@Test
	public void maxSumOfContDataOverSeriesOfDifferentLengths() throws Exception {
		mds.loadDataFromFile(write("a.csv", "0.0,1\n0.5,1\n1.0,5\n"), null);
		mds.loadDataFromFile(write("b.csv", "0.0,1\n0.5,1\n"), null);
		// a.csv has three rows and b.csv two; the row sums are 2, 2 and 5, so the third row of
		// a.csv, with no partner, gives the maximum.
		assertEquals(5, mds.getMaxSumOfContData(new String[] {"a.csv", "b.csv"}), 0);
		// An unknown name gives 0.
		assertEquals(0, mds.getMaxSumOfContData(new String[] {"no such data"}), 0);
	}

	@Test
	public void sensorSeriesGrowPastEndOfAudio() throws Exception {
		TimeSeriesCollection audio = new TimeSeriesCollection();
		audio.addSeries(new TimeSeries("waveform of Left Channel", Millisecond.class));
		audio.addSeries(new TimeSeries("waveform of Right Channel", Millisecond.class));
		TimeSeriesCollection[] sensors = {new TimeSeriesCollection(), new TimeSeriesCollection()};
		sensors[0].addSeries(new TimeSeries("x of the first sensor", Millisecond.class));
		sensors[0].addSeries(new TimeSeries("x of the second sensor", Millisecond.class));
		// 1600 frames are 0.2 s of audio against 1 s of sensor records.
		AudioDataGenerator adg = new AudioDataGenerator(audio, writeWav("a.wav", 1600, (short) 100, (short) 100));
		SensorCombinedDataGenerator scdg = new SensorCombinedDataGenerator(sensors, writeSensors(1));
		scdg.setXDisplay(true);

		int[] counts = new int[8];
		for (int tick = 0; tick < 8; tick++) {	// the Timer calls the audio generator first
			adg.actionPerformed(null);
			scdg.actionPerformed(null);
			counts[tick] = sensors[0].getSeries(0).getItemCount();
		}
		// The audio series holds 200 items once its data runs out.
		assertEquals(200, audio.getSeries(0).getItemCount());
		// The sensor series still grows in later ticks.
		assertTrue(counts[7] > counts[3]);
	}

	@Test
	public void transMatrixOfNonOverlappingEvents() throws Exception {
		mds.loadDataFromFile(writeMat("event_a.mat", "event_a", new double[][] {{0, 1}}), null);
		mds.loadDataFromFile(writeMat("event_b.mat", "event_b", new double[][] {{2, 3}}), null);
		ArrayList<TimeSeriesData> events = new ArrayList<TimeSeriesData>();
		for (String name : mds.getEventDataSetNames())
			events.add(mds.getTimeSeriesData(name, 0, 0).clone());

		int[][] tm = TimeSeriesData.getTransMatrixAmongTimeSeriesData(events);
		// {e1, e2, ne1, ne2, e1Ke2, e1Kne2, ne1Ke2, ne1Kne2}: the empty e1Ke2 has no transitions
		assertEquals(8, tm.length);
		for (int i = 0; i < tm.length; i++)
			assertEquals(0, tm[4][i] + tm[i][4]);
		// e1 has transitions out to states where e1 and e2 do not both hold.
		assertTrue(tm[0][2] + tm[0][3] + tm[0][5] + tm[0][7] > 0);
	}

	@Test
	public void transMatrixWithEventOverTheWholeSpan() {
		ArrayList<TimeSeriesData> events = new ArrayList<TimeSeriesData>();
		// whole covers 0–3000, the full span, so its complement is empty.
		events.add(new TimeSeriesData(DataSourceType.MAT_EVENT, "whole", new double[][] {{0, 3000}}, 0));
		events.add(new TimeSeriesData(DataSourceType.MAT_EVENT, "mid", new double[][] {{1000, 2000}}, 0));
		int[][] tm = TimeSeriesData.getTransMatrixAmongTimeSeriesData(events);
		// {e1, e2, ne1, ne2, e1Ke2, e1Kne2, ne1Ke2, ne1Kne2}: ne1 is empty
		assertEquals(8, tm.length);
		for (int i = 0; i < tm.length; i++)
			assertEquals(0, tm[2][i] + tm[i][2]);
	}

	@Test
	public void complementOfEntryAtMinTimeStartsAtItsEnd() {
		TimeSeriesData look = new TimeSeriesData(DataSourceType.MAT_EVENT, "look_toy",
				new double[][] {{1000, 2500}, {4000, 5000}, {7000, 8500}}, 0);
		// The first entry starts at the lower bound and the last ends at the upper bound, so only
		// the two inner gaps remain.
		double[][] not = TimeSeriesData.getComplementOfOneTimeSeriesData(look, 1000, 8500).getData();
		assertArrayEquals(new double[][] {{2500, 4000}, {5000, 7000}}, not);
	}
}
