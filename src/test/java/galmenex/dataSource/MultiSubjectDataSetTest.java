/*
 * Loads files and in-memory variables into a MultiSubjectDataSet and checks the per-subject
 * queries on them. Each file is written under a temporary folder in a subject/folder/name layout
 * and then passed to loadDataFromFile, so the subject a file belongs to comes from its path. Each
 * test uses its own subject name: S1, S2 or S3.
 */
package galmenex.dataSource;

import static org.junit.Assert.*;

import galmenex.data.DataFile;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.jmatio.io.MatFileWriter;
import com.jmatio.types.MLArray;
import com.jmatio.types.MLChar;
import com.jmatio.types.MLDouble;
import com.jmatio.types.MLStructure;

public class MultiSubjectDataSetTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private MultiSubjectDataSet msds = MultiSubjectDataSet.getMultiSubjectDataSet();

	/** The subject of a file is its grandparent folder: subject/folder/name. */
	private String file(String subject, String folder, String name) {
		// mkdirs does nothing for a folder that already exists, so two files of one subject and
		// folder share a directory.
		File dir = new File(tmp.getRoot(), subject + File.separator + folder);
		dir.mkdirs();
		return new File(dir, name).getPath();
	}

	private String write(String path, String text) throws Exception {
		FileWriter w = new FileWriter(path);
		w.write(text);
		w.close();
		return path;
	}

	/**
	 * Writes a single 1x1 MATLAB struct named sdata. Its variable field holds the name and its
	 * data field holds the matrix. The MatFileWriter constructor writes the file straight away.
	 */
	private String writeMat(String path, String variable, double[][] data) throws Exception {
		MLStructure s = new MLStructure("sdata", new int[] {1, 1});
		s.setField("variable", new MLChar(null, variable));
		s.setField("data", new MLDouble(null, data));
		new MatFileWriter(path, Arrays.asList((MLArray) s));
		return path;
	}

	@Test
	public void maxSumOfContDataOverSeriesOfDifferentLengths() throws Exception {
		msds.loadDataFromFile(writeMat(file("S1", "derived", "cont_a.mat"), "cont_a", new double[][] {{0, 1}, {0.5, 1}, {1, 5}}), null);
		msds.loadDataFromFile(writeMat(file("S1", "derived", "cont_b.mat"), "cont_b", new double[][] {{0, 1}, {0.5, 1}}), null);
		// The test asks for the two series as "a (cont)" and "b (cont)". cont_b has two rows and
		// cont_a has three, and the expected maximum is 5, found in cont_a's third row, which
		// cont_b has no row to match.
		assertEquals(5, msds.getMaxSumOfContData(new String[] {"S1", "S1"}, new String[] {"a (cont)", "b (cont)"}), 0);
	}

	@Test
	public void variableOfNewSubjectIsFoundByItsSubject() {
		msds.loadDataFromVariable("S2", "look", new double[][] {{0, 1}});
		assertEquals(Arrays.asList("look"), Arrays.asList(msds.getEventDataSetNames("S2")));
	}

	@Test
	public void listAndRemoveSpeechBesideSensorData() throws Exception {
		// Writes two sensor lines and one tab-separated speech line, each in a different folder of
		// the same subject, S3.
		String sensors = write(file("S3", "motion", "sensors.txt"), "1 10 2 -4 12 -3.5 0.7 0 0.0\n2 12 2 -4 10 -2.5 0.9 0 0.0\n");
		String speech = write(file("S3", "speech_r", "speech.txt"), "0.5\t1.2\thello there\n");
		msds.loadDataFromFile(sensors, null);
		msds.loadDataFromFile(speech, null);
		// Expects the files in the order they were loaded. This needs two DataFile instances built
		// from the same path to be equal.
		assertEquals(Arrays.asList(new DataFile(sensors), new DataFile(speech)), msds.getListOfLoadedDataFiles("S3"));

		// Removing the speech file clears the subject's speech events but keeps the sensor data
		// loaded from the other file.
		msds.removeDataFromDataSet("S3", speech);
		assertNull(msds.getSpeechEventDataSet("S3"));
		assertNotNull(msds.getSensorData("S3"));
	}
}
