/*
 * Reads numbered PNG frames from a folder as a movie. Checks the frame lookup, the numeric sorting
 * of file names, and the error raised for a folder with no frames.
 */
package net.vellaren.swtvideo.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MovieDataReaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void lastFrameIsShownInsideItsTime() throws Exception {
		File dir = tmp.newFolder("cam01");
		for (int n = 1; n <= 3; n++) // frame n is 10*n pixels wide
			ImageIO.write(new BufferedImage(10 * n, 8, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "img_" + n + ".png"));

		MovieDataReader reader = new MovieDataReader(new MovieDataSource(dir, 0, 10f, "cam01/raw"), null);
		// A width of 30 identifies frame 3, so time 250 maps to the last frame.
		assertEquals(30, reader.getImageData(250).width);
	}

	@Test
	public void oddFrameNamesAndAFolderWithoutFrames() throws Exception {
		NumericStringSort sort = new NumericStringSort();
		// 12345678901 is beyond the int range, yet it still sorts after 2.
		assertTrue(sort.compare("img_2.png", "img_12345678901.png") < 0);
		// A file name without the frame pattern sorts before the frames.
		assertTrue(sort.compare("Thumbs.db", "img_1.png") < 0);
		try {
			// A folder with no frames makes the constructor throw an IOException.
			new MovieDataReader(new MovieDataSource(tmp.newFolder("cam02"), 0, 10f, "cam02/raw"), null);
			fail("a folder without frames reads as a movie");
		} catch (IOException e) {
			// reported as the declared I/O error
		}
	}
}
