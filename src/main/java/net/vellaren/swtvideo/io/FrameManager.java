package net.vellaren.swtvideo.io;

import java.io.FilenameFilter;

import org.eclipse.swt.graphics.ImageData;

/**
 * Frames are looked up by number, and the numbering may have gaps.
 */
public interface FrameManager {

	/**
	 * Closes this FrameManager.
	 */
	public void close();

	/**
	 * Loads frames (picture files) into this FrameManager.
	 * 
	 * @param frameDirectoryName
	 *            the directory to load frames from
	 * @param filenameFilter
	 *            a filter for frame filenames if non-null
	 * @return true if frames were loaded
	 */
	public boolean loadFrames(String frameDirectoryName,
			FilenameFilter filenameFilter);

	/**
	 * @return the number of the last frame loaded
	 */
	public int getLastFrameNumber();

	/**
	 * Set this before loadFrames to receive that load's progress updates.
	 */
	public void setLoadingListener(FrameLoadingListener listener);

	public boolean isReady();

	/**
	 * @return the ImageData of the frame with the given number.
	 */
	public ImageData getImageData(Integer frameNumber);

}
