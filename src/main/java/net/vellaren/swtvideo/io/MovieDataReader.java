/*
 * Loads a movie directory's frame images through a MemoryFrameManager and maps media times to
 * frames. The constructor builds the frame manager from the source's directory and filter, and
 * throws IOException if nothing loads. It then builds a MovieTimingModel from the source's start
 * time, the frame rate and the highest frame number found. getImageData turns a time into a frame
 * number with that model and caches the last frame's image data, so repeated calls within one
 * frame period don't reread the file.
 */
package net.vellaren.swtvideo.io;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.graphics.ImageData;

public class MovieDataReader implements DataReader {

	private FrameManager fm = null;

	private MovieDataSource source;

	private MovieTimingModel timingModel;

	private int lastFrameNumber = Integer.MIN_VALUE;

	private ImageData lastFrameImage = null;

	/**
	 * Constructs a frame manager from a given movie source.
	 * 
	 * @return the FrameManager
	 */
	private static FrameManager createFrameManager(String framedir,
			FilenameFilter filter, IProgressMonitor monitor) throws IOException {
		File f = File.createTempFile("lausiv", "dir");
		f.delete();
		f.mkdir();
		f.deleteOnExit();

		MemoryFrameManager fm;

		fm = new MemoryFrameManager();

		if (monitor == null) {
			System.out.println("null monitor");
			fm.setLoadingListener(new FrameLoadingListener() {
				public void update(String updateText, int totalLoad,
						int totalFrame) {
					; // no-op
				}
			});
		} else {
			// With a monitor, the task begins only once, on the first update, using the total file
			// count; later updates are not passed on to it.
			fm.setLoadingListener(new FrameLoadingListener() {
				boolean started = false;

				public void update(String updateText, int totalLoad,
						int totalFrame) {
					if (!started) {
						System.out.println("total files: " + totalFrame);
						monitor.beginTask("Reading Frame Files", totalFrame);
						started = true;
					}
				}
			});
		}

		FrameManager ret;
		if (fm.loadFrames(framedir, filter)) {
			ret = fm;
		} else {
			ret = null;
		}

		if (monitor != null) {
			monitor.done();
		}
		return ret;

	}

	public MovieDataReader(MovieDataSource dSource, IProgressMonitor monitor)
			throws IOException {
		this.source = dSource;

		this.fm = createFrameManager(source.getSourceDir().toString(),
				source.getFilter(), monitor);
		if (fm == null)
			throw new IOException("No frames could be loaded from " + source.getSourceDir());

		// The frame count here is the highest frame number, so at 10 fps with last frame 50 the
		// duration is 1000/10*50 = 5000 ms.
		this.timingModel = new MovieTimingModel(source.getStartTime(), source
				.getFrameRate(), fm.getLastFrameNumber());
	}

	public void close() {
		fm.close();
		fm = null;
	}

	public ImageData getImageData(long mediaTime) {
		// With start 0 and 10 fps, time 250 gives (int)(10*0.25)+1 = 3.
		int frame = timingModel.timeToFrame(mediaTime);
		if (frame == lastFrameNumber && lastFrameImage != null) {
			return lastFrameImage;
		} else if (frame < 0) {
			return null;
		} else if (frame > timingModel.getFrameCount()) {
			return null;
		} else {
			ImageData data = fm.getImageData(frame);
			lastFrameNumber = frame;
			lastFrameImage = data;
			return data;
		}
	}

	public MovieTimingModel getMovieTimingModel() {
		// Returns a copy, so edits made through its setters leave this reader's timing unchanged.
		return new MovieTimingModel(this.timingModel);
	}

	public long getEndTime() {
		return this.timingModel.getEndTime();
	}

	public DataSource getSource() {
		return this.source;
	}

	public long getStartTime() {
		return this.timingModel.getStartTime();
	}

	public float getFrameRate() {
		return this.timingModel.getFrameRate();
	}

}
