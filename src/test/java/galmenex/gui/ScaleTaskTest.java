/*
 * Checks that the all-variables scale choices of ScaleTask take their minimum and maximum over
 * every loaded file, not only over the file the task was made for.
 */
package galmenex.gui;

import static org.junit.Assert.*;

import galmenex.dataSource.MultiDataSet;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScaleTaskTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void allVariablesChoicesTakeTheRangeAcrossTheLoadedVariables() throws Exception {
		MultiDataSet mds = MultiDataSet.getMultiDataSet();
		mds.clearAllData();
		try {
			mds.loadDataFromFile(csv("a.csv", "0.0,1.0\n1.0,3.0\n2.0,2.0\n3.0,1.5\n"), null);
			mds.loadDataFromFile(csv("b.csv", "0.0,4.0\n1.0,10.0\n2.0,-6.0\n3.0,7.0\n"), null);
			ScaleTask task = new ScaleTask("a.csv");
			task.setMinChoice("Min of all variables"); // as the Set Detail Scales dialog sets them
			task.setMaxChoice("Max of all variables");
			// Across a's 1, 3, 2, 1.5 and b's 4, 10, -6, 7, the extremes are -6 and 10, both from
			// b. The results come back as text.
			assertEquals("-6.0", task.findMin("a.csv", 0, 0));
			assertEquals("10.0", task.findMax("a.csv", 0, 0));
			task.setMinChoice("LocalMin of all variables"); // as the gray level plot asks for its shown range
			task.setMaxChoice("LocalMax of all variables");
			// The expected -6 and 7 are b's samples at 2.0 and 3.0 s, which beat a's 2 and 1.5 at
			// those times.
			assertEquals("-6.0", task.findMin("a.csv", 2500, 3000));
			assertEquals("7.0", task.findMax("a.csv", 2500, 3000));
		} finally {
			// Clearing the data here keeps these files out of the MultiDataSet that other tests
			// use.
			mds.clearAllData();
		}
	}

	private String csv(String name, String text) throws Exception {
		// Files.write creates or overwrites the file and returns its path.
		return Files.write(new File(tmp.getRoot(), name).toPath(), text.getBytes()).toString();
	}
}
