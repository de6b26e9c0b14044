package net.vellaren.timing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import net.vellaren.experiment.Subject;
import net.vellaren.swtvideo.events.PlaybackControl;
import net.vellaren.swtvideo.events.PlaybackControlEvent;
import net.vellaren.swtvideo.io.MovieDataReader;
import net.vellaren.swtvideo.io.MovieDataSource;
import net.vellaren.swtvideo.io.MovieTimingModel;
import net.vellaren.swtvideo.viewer.VisibleVideosModel;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MasterTimeTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void frameStepMovesByOneFrameAtTheInfoFileRate() throws Exception {
		File dir = tmp.newFolder("__subject");
		Files.write(new File(dir, "__subject_info.txt").toPath(),
				"#\n1,1,587\n#\n18,48,28,250\n#\n18,48,23,0,44100\n#\n0,0,0,0,25\n".getBytes());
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
		model.addMovieTimingModelListener(time.getMovieTimingModelListener());
		model.put(0, 0, reader);
		time.getPlaybackControlListener().handleEvent(new PlaybackControlEvent(PlaybackControl.SEEK_END));
		assertEquals(20, time.getFrameNumber());
		assertNotNull(reader.getImageData(time.getTime()));
	}
}
