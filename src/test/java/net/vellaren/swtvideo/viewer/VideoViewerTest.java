package net.vellaren.swtvideo.viewer;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import net.vellaren.swtvideo.io.MovieDataReader;
import net.vellaren.swtvideo.io.MovieDataSource;
import net.vellaren.timing.MasterTime;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VideoViewerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Display display = Display.getDefault();

	/** Runs the event loop long enough for a few animation events. */
	private void pump() {
		long end = System.currentTimeMillis() + 1000;
		while (System.currentTimeMillis() < end)
			if (!display.readAndDispatch())
				Thread.yield();
	}

	private RGB pixelOf(Control pane) {
		Image image = new Image(display, pane.getSize().x, pane.getSize().y);
		GC gc = new GC(image);
		pane.print(gc);
		gc.dispose();
		ImageData data = image.getImageData();
		image.dispose();
		return data.palette.getRGB(data.getPixel(10, 10));
	}

	@Test
	public void emptiedPaneShowsTheBlankImage() throws Exception {
		File dir = tmp.newFolder("cam02");
		BufferedImage frame = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 4; x++)
			for (int y = 0; y < 3; y++)
				frame.setRGB(x, y, 0xff0000);
		ImageIO.write(frame, "png", new File(dir, "img_1.png"));

		Lausiv.masterTime = new MasterTime();
		Lausiv.masterTime.setRate(1f);
		VisibleVideosModel model = new VisibleVideosModel(3);
		model.addMovieTimingModelListener(Lausiv.masterTime.getMovieTimingModelListener());
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		VideoViewer viewer = new VideoViewer(shell, model);
		shell.setSize(600, 450);
		shell.open();
		model.put(0, 1, new MovieDataReader(new MovieDataSource(dir, 0, 10f, "cam02/raw"), null));
		Control pane = viewer.getChildren()[1];
		pump();
		assertEquals(new RGB(255, 0, 0), pixelOf(pane));

		model.removeAll();
		pump();
		assertEquals(new RGB(0x80, 0x80, 0x80), pixelOf(pane));
		shell.dispose();
	}
}
