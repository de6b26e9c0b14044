/*
 * Checks what the SWT video panes paint: a loaded frame, the blank image once all videos are
 * removed, and a frame with an event highlight drawn over it. Both tests render a pane into an
 * offscreen image and read one pixel. The event loop is pumped in between so that animation ticks
 * reach the panes.
 */
package net.vellaren.swtvideo.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Vector;

import javax.imageio.ImageIO;

import net.vellaren.swtvideo.io.MovieDataReader;
import net.vellaren.swtvideo.io.MovieDataSource;
import net.vellaren.timing.MasterTime;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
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
		// Unlike a single drain of the queue, this keeps looping for one second and yields while
		// the queue is empty, so timer-driven repaints have time to arrive.
		long end = System.currentTimeMillis() + 1000;
		while (System.currentTimeMillis() < end)
			if (!display.readAndDispatch())
				Thread.yield();
	}

	/**
	 * Prints the control into an image of its own size and returns the colour at 10, 10, so the
	 * control must be at least 11 pixels wide and high.
	 */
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
		// A 4x3 frame that is red in every pixel.
		BufferedImage frame = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 4; x++)
			for (int y = 0; y < 3; y++)
				frame.setRGB(x, y, 0xff0000);
		ImageIO.write(frame, "png", new File(dir, "img_1.png"));

		// masterTime is a static field, so each run replaces the timing the viewer follows.
		Lausiv.masterTime = new MasterTime();
		Lausiv.masterTime.setRate(1f);
		VisibleVideosModel model = new VisibleVideosModel(3);
		// Connects the model's timing events to the master time.
		model.addMovieTimingModelListener(Lausiv.masterTime.getMovieTimingModelListener());
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		VideoViewer viewer = new VideoViewer(shell, model);
		shell.setSize(600, 450);
		shell.open();
		model.put(0, 1, new MovieDataReader(new MovieDataSource(dir, 0, 10f, "cam02/raw"), null));
		// The viewer's second child is the pane checked here.
		Control pane = viewer.getChildren()[1];
		pump();
		assertEquals(new RGB(255, 0, 0), pixelOf(pane));

		model.removeAll();
		pump();
		// This 0x80 gray is the blank image shown once nothing is loaded.
		assertEquals(new RGB(0x80, 0x80, 0x80), pixelOf(pane));
		shell.dispose();
	}

	@Test
	public void highlightOverAShownFrameKeepsTheFrame() {
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		ImageCanvas pane = new ImageCanvas(shell, SWT.NONE, false);
		shell.setSize(200, 150);
		shell.open();
		// A new ImageData is all zeros, and index 0 of the one-entry palette is red, so every
		// pixel is red.
		ImageData red = new ImageData(4, 3, 8, new PaletteData(new RGB[] {new RGB(255, 0, 0)}));
		pane.setImageData(red, 0);
		pump();
		// the frame stays while an event starts, as VideoViewer sets them each tick
		Vector<Color> colors = new Vector<Color>();
		colors.add(display.getSystemColor(SWT.COLOR_BLUE));
		pane.setEventHighlight(colors);
		pane.setImageData(red, 0);
		pump();
		RGB pixel = pixelOf(pane);
		// Red above 150, no green and some blue: the red frame is still there, with the blue
		// highlight mixed over it.
		assertTrue(pixel.toString(), pixel.red > 150 && pixel.green == 0 && pixel.blue > 0);
		shell.dispose();
	}
}
