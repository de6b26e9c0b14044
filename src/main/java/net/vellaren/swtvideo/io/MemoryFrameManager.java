package net.vellaren.swtvideo.io;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.ImageData;

/**
 * Holds only file names and decodes each image from disk on every getImageData call.
 */
public class MemoryFrameManager implements FrameManager {

	/**
	 * Map from picture frame number to image file names
	 */
	private HashMap<Integer, String> frames = new HashMap<Integer, String>(6666);

	/**
	 * Name of the directory containing the frames managed by this
	 * MemoryFrameManager
	 */
	private String frameDirectory;

	private FrameLoadingListener frameLoadingListener;

	private int totalFrames;

	private boolean ready;

	public MemoryFrameManager() {

	}

	public void close() {

	}

	public ImageData getImageData(Integer i) {
		assert (frameDirectory != null);
		String picDataFileName = frames.get(i);
		ImageData data;
		if (picDataFileName != null) {
			try {
				// frameDirectory already ends with a separator, so plain concatenation forms the
				// path.
				data = new ImageData(frameDirectory + picDataFileName);
			} catch (SWTException e) {
				// An unreadable or undecodable file is reported as null, just like a missing frame
				// number.
				e.printStackTrace();
				data = null;
			}
			return data;
		} else {
			return null;
		}
	}

	/**
	 * This is the highest frame number found, not the number of files. It is Integer.MIN_VALUE
	 * after a failed load.
	 */
	public int getLastFrameNumber() {
		return totalFrames;
	}

	public int getFrameCount() {
		return frames.size();
	}

	public boolean isReady() {
		return ready;
	}

	private class PictureFilenameFilter implements FilenameFilter {

		/**
		 * Constructor.
		 */
		public PictureFilenameFilter() {
			// Nothing really to do here.
		}

		/**
		 * Accepts files with a common picture extension.
		 * 
		 * @return true if the file is accepted
		 */
		public boolean accept(File file, String name) {
			String string = name.toLowerCase(); // don't care about case
			// accept common picture formats
			if (string.endsWith(".jpg") || string.endsWith(".png")
					|| string.endsWith(".gif") || string.endsWith(".tif")
					|| string.endsWith(".tiff")) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Given a file name, returns the frame number for that frame. Assumes the
	 * frame number is in the string and it is the only numeric string within
	 * the file name.
	 * 
	 * @param fname
	 *            is the file name.
	 * @return The frame number
	 */
	private Integer frameNumber(String fname) {
		// All non-digit characters are removed and the remaining digits are joined, so
		// "cam2_0015.jpg" gives 20015. A name without digits, or with more digits than fit in an
		// int, throws NumberFormatException.
		return Integer.parseInt(Pattern.compile("\\D").matcher(fname)
				.replaceAll(""));
	}

	public boolean loadFrames(String frameDirectoryName,
			FilenameFilter filenameFilter) {
		boolean success = true;
		// The separator is appended once here so that getImageData can concatenate file names
		// directly.
		frameDirectory = frameDirectoryName + File.separator;
		if (filenameFilter == null) {
			// A null filter restricts loading to common picture extensions.
			filenameFilter = new PictureFilenameFilter();
		}
		// A no-op listener is installed so the loop below can call it without null checks.
		if (frameLoadingListener == null) {
			frameLoadingListener = new FrameLoadingListener() {
				public void update(String updateText, int totalLoad,
						int totalFrame) {
					; // no-op
				}
			};
		}
		int maxframe = Integer.MIN_VALUE;
		File dir = new File(frameDirectoryName);
		if (dir.isDirectory()) {
			String[] filenames = dir.list(filenameFilter);
			if (filenames == null || filenames.length <= 0) {
				success = false;
			} else {
				// When two names have the same number, the later one in sorted order replaces the
				// earlier map entry.
				Arrays.sort(filenames, new NumericStringSort());
				int loaded = 0;
				for (String fname : filenames) {
					Integer framenum = frameNumber(fname);
					// Entries from earlier loadFrames calls are kept, because the map is never
					// cleared.
					frames.put(framenum, fname);
					maxframe = framenum > maxframe ? framenum : maxframe;
					frameLoadingListener.update(fname, ++loaded,
							filenames.length);
				}
				frameLoadingListener.update("Completed " + filenames.length
						+ " frames", filenames.length, filenames.length);
			}
		} else {
			success = false;
		}

		setTotalFrames(maxframe);
		// ready mirrors the outcome of the most recent loadFrames call.
		ready = success;
		return success;
	}

	private void setTotalFrames(int maxframe) {
		this.totalFrames = maxframe;
	}

	public void setLoadingListener(FrameLoadingListener listener) {
		this.frameLoadingListener = listener;
	}

	/**
	 * @param frameNumber
	 *            the frame number to look up
	 * @return true if the frame specified has been loaded
	 */
	public boolean hasFrame(int frameNumber) {
		return frames.containsKey(frameNumber);
	}

	public String getFrameDir() {
		return frameDirectory;
	}

}
