/*
 * Describes a movie stored as a directory of frame images, with a start time, a frame rate and a
 * filename filter that MovieDataReader reads when it loads frames.
 */
package net.vellaren.swtvideo.io;

import java.io.File;

public class MovieDataSource extends DataSource {

	private File sourceDir;

	public static final int DEFAULT_FRAMERATE = 10;

	private BetterFilenameFilter filter;

	private float frameRate;

	/**
	 * Constructs MovieDataSource.
	 * 
	 * @param sourceDir
	 * @param startTime
	 * @param frameRate
	 */
	public MovieDataSource(File sourceDir, long startTime, float frameRate,
			String identifier) {
		// Accepts every name, and because it is non-null it replaces MemoryFrameManager's
		// picture-extension default.
		this(sourceDir, new BetterFilenameFilter() {
			public boolean accept(File dir, String name) {
				return true;
			}

			public String getPattern() {
				return "*";
			}

		}, startTime, frameRate, identifier);
	}

	public MovieDataSource(File sourceDir, long startTime, String identifier) {
		this(sourceDir, startTime, DEFAULT_FRAMERATE, identifier);
	}

	public MovieDataSource(File movieDir, BetterFilenameFilter filter,
			long startTime, float frameRate, String identifier) {
		// The directory path also serves as the source name.
		super(startTime, identifier, movieDir.toString());
		this.frameRate = frameRate;
		this.sourceDir = movieDir;
		this.filter = filter;
	}

	public String toString() {
		return getIdentifier();
	}

	public float getFrameRate() {
		return frameRate;
	}

	/**
	 * MovieDataReader reads the rate when it is built, so a change affects only readers created
	 * afterwards.
	 */
	public void setFrameRate(float f) {
		frameRate = f;
	}

	public DataReader initializeReader() {
		return null;
	}

	public BetterFilenameFilter getFilter() {
		return this.filter;
	}

	public File getSourceDir() {
		return sourceDir;
	}

}
