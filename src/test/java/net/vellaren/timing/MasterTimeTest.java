/*
 * JUnit tests that drive MasterTime through the listeners it exposes: a movie timing model sets
 * its range, and playback control events step or seek it. Each test then checks the resulting time
 * or frame number. Several tests depend on static state (Subject's subject directory, the default
 * SWT Display and the playback system), so dialogs and windows these calls open are closed before
 * the test goes on. Each test builds its subject folders inside a temporary folder.
 */
package net.vellaren.timing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import galmenex.gui.ShellMain;
import net.vellaren.experiment.Subject;
import net.vellaren.swtvideo.VideoPlaybackSystem;
import net.vellaren.swtvideo.events.PlaybackControl;
import net.vellaren.swtvideo.events.PlaybackControlEvent;
import net.vellaren.swtvideo.io.MovieDataReader;
import net.vellaren.swtvideo.io.MovieDataSource;
import net.vellaren.swtvideo.io.MovieTimingModel;
import net.vellaren.swtvideo.viewer.Lausiv;
import net.vellaren.swtvideo.viewer.VisibleVideosModel;

import com.jmatio.io.MatFileWriter;
import com.jmatio.types.MLArray;
import com.jmatio.types.MLDouble;
import com.jmatio.types.MLStructure;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MasterTimeTest {

	/**
	 * JUnit gives each test a fresh folder and deletes it afterwards, so the fixed folder names
	 * cannot collide between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void frameStepMovesByOneFrameAtTheInfoFileRate() throws Exception {
		File dir = tmp.newFolder("__subject");
		// The last record ends in a rate of 25, so one frame lasts 1000 / 25 = 40 ms, which is the
		// step the first assertion expects.
		Files.write(new File(dir, "__subject_info.txt").toPath(),
				"#\n1,1,587\n#\n18,48,28,250\n#\n18,48,23,0,44100\n#\n0,0,0,0,25\n".getBytes());
		// The close runnable is queued before setSubjectDir because a modal dialog runs its own
		// event loop. That loop executes the queued runnable and so unblocks the call.
		final Display display = Display.getDefault();
		// Subject warns about the old-style info file in a modal dialog: close it
		display.asyncExec(() -> { for (Shell shell : display.getShells()) shell.close(); });
		Subject.setSubjectDir(dir.getPath());

		MasterTime time = new MasterTime();
		time.getMovieTimingModelListener().movieTimingModelChanged(new MovieTimingModel(0L, 10000L, 250L));
		time.getPlaybackControlListener().handleEvent(new PlaybackControlEvent(PlaybackControl.FRAME_FORWARD));
		assertEquals(40, time.getTime());

		// a subject without timing does not keep the previous subject's rate
		display.asyncExec(() -> { for (Shell shell : display.getShells()) shell.close(); });
		// After the first step the time is 40, and the expected 140 means this step moves 100 ms
		// rather than the earlier 40.
		Subject.setSubjectDir(tmp.newFolder("__other").getPath());
		time.getPlaybackControlListener().handleEvent(new PlaybackControlEvent(PlaybackControl.FRAME_FORWARD));
		assertEquals(140, time.getTime());
	}

	@Test
	public void seekEndShowsTheLastFrame() throws Exception {
		File dir = tmp.newFolder("cam01");
		for (int n = 1; n <= 20; n++)
			ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "img_" + n + ".png"));
		MovieDataReader reader = new MovieDataReader(new MovieDataSource(dir, 0, 10f, "cam01/raw"), null);

		MasterTime time = new MasterTime();
		VisibleVideosModel model = new VisibleVideosModel(3);
		// The listener is added before the reader is put, so MasterTime gets the timing range that
		// the model reports for the reader.
		model.addMovieTimingModelListener(time.getMovieTimingModelListener());
		model.put(0, 0, reader);
		time.getPlaybackControlListener().handleEvent(new PlaybackControlEvent(PlaybackControl.SEEK_END));
		// Twenty images were written, so the last frame number is 20. The next line checks that
		// the reader can still supply an image at that time.
		assertEquals(20, time.getFrameNumber());
		assertNotNull(reader.getImageData(time.getTime()));
	}

	@Test
	public void timingMatWithoutCamTime() throws Exception {
		File dir = tmp.newFolder("__subject");
		File cam = new File(dir, "cam01");
		cam.mkdir();
		ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", new File(cam, "img_1.png"));
		final Display display = Display.getDefault();
		// a rejected timing.mat would bring up the timing warning dialog: close it
		display.asyncExec(() -> { for (Shell shell : display.getShells()) shell.close(); });
		writeTiming(dir, "speechTime", "frameRate");
		Subject.setSubjectDir(dir.getPath());
		// readAndDispatch returns false once no events are pending, so this loop drains the queue,
		// including any queued shell close.
		while (display.readAndDispatch()) {
		}
		MasterTime time = new MasterTime();
		time.getMovieTimingModelListener().movieTimingModelChanged(new MovieTimingModel(0L, 10000L, 250L));
		time.getPlaybackControlListener().handleEvent(new PlaybackControlEvent(PlaybackControl.FRAME_FORWARD));
		// frameRate holds 5.0, so one frame lasts 1000 / 5 = 200 ms.
		assertEquals(200, time.getTime()); // frameRate 5 of timing.mat

		// no camera fields at all: the videos start at 0
		writeTiming(dir, "speechTime");
		Subject.setSubjectDir(dir.getPath());
		Lausiv.graphShell = new ShellMain();
		assertTrue(Subject.loadMoviesFromDirectory(cam));
		while (display.readAndDispatch()) {
		}
		assertEquals(0, VideoPlaybackSystem.getVideoPlaybackSystem().getModel().get(0, 0).getStartTime());
		// The playback window is disposed so that it does not stay open on the shared Display.
		VideoPlaybackSystem.getVideoPlaybackSystem().getWindow().dispose();
	}

	private void writeTiming(File dir, String... fields) throws Exception {
		// Every field gets the same 1x1 value of 5.0, so only the set of field names differs
		// between calls.
		MLStructure s = new MLStructure("results", new int[]{1, 1});
		for (String field : fields)
			s.setField(field, new MLDouble(null, new double[][]{{5.0}}));
		new MatFileWriter(new File(dir, "timing.mat"), Arrays.asList((MLArray) s));
	}

	@Test
	public void clockBeforeAnyBasisOrRange() {
		MasterTime time = new MasterTime();
		time.getPlaybackControlListener().handleEvent(new PlaybackControlEvent(PlaybackControl.SEEK_START));
		time.getPlaybackControlListener().handleEvent(new PlaybackControlEvent(PlaybackControl.FRAME_FORWARD));
		// With no timing model set, neither event moves the clock off 0.
		assertEquals(0, time.getTime());
		// a playing basis without a range maps media time to clock time
		assertEquals(Long.valueOf(1500), new Basis(1000, 0, true, 2f, null).mediaToClockTime(1000));
	}
}
