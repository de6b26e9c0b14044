package net.vellaren.swtvideo.io;

import java.util.EventListener;

public class MovieTimingModel implements EventListener {

	private long startTime;

	private long duration;

	private long frameCount;

	/**
	 * Copy constructor.
	 * 
	 * @param basis
	 *            the MovieTimingModel to copy.
	 */
	public MovieTimingModel(MovieTimingModel basis) {
		this.startTime = basis.startTime;
		this.duration = basis.duration;
		this.frameCount = basis.frameCount;
	}

	/**
	 * Constructor.
	 * 
	 * @param startTime
	 * @param duration
	 * @param frameCount
	 */
	public MovieTimingModel(long startTime, long duration, long frameCount) {
		this.startTime = startTime;
		this.duration = duration;
		this.frameCount = frameCount;
	}

	/**
	 * Construct the MovieTimingModel from a framerate and a frame count
	 */
	public MovieTimingModel(long startTime, float frameRate, long frameCount) {
		this.startTime = startTime;
		this.frameCount = frameCount;
		this.duration = (long) ((1000.0 / frameRate) * frameCount);
	}

	/**
	 * The rate must be a float here; an integral argument in that position selects another
	 * constructor. For example, 0 to 5000 ms at 10 fps gives round(5.0 * 10) = 50 frames.
	 */
	public MovieTimingModel(long startTime, long endTime, float frameRate) {
		this.startTime = startTime;
		this.duration = (endTime - startTime);
		this.frameCount = Math.round(duration / 1000.0 * frameRate);
	}

	/**
	 * 
	 * @param mediaTime
	 *            the mediaTime to translate to a frame number
	 * @return the frame number corresponding to the media time
	 */
	public int timeToFrame(long mediaTime) {
		// Frame 1 starts at startTime. At 10 fps and startTime 0, mediaTime 250 gives (int)(2.5) +
		// 1 = 3. Times before the start give values of 1 or lower.
		return (int) (getFrameRate() * ((mediaTime - getStartTime()) / 1000f)) + 1;
	}

	/**
	 * 
	 * @param frame
	 *            the frame number (from 1) to translate to mediaTime
	 * @return the media time of the frame number
	 */
	public long frameToTime(int frame) {
		// This is the inverse of timeToFrame for frame starts: at 10 fps, frame 3 maps to
		// startTime + 200.
		return (long) ((1000.0 * ((double) (frame - 1)) / getFrameRate()) + getStartTime());
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	/**
	 * Sets the frameRate by adjusting this MovieTimingModels duration
	 */
	public void setFrameRate(float frameRate) {
		// frameCount and startTime stay fixed; only duration changes, so getFrameRate returns the
		// new rate.
		this.duration = (long) (1.0 / frameRate * frameCount * 1000);
	}

	public long getDuration() {
		return duration;
	}

	public long getEndTime() {
		return getStartTime() + getDuration();
	}

	public long getStartTime() {
		return startTime;
	}

	public float getFrameRate() {
		// The rate is derived rather than stored; a zero duration yields Infinity, or NaN when
		// frameCount is also 0.
		return (float) frameCount / (duration / 1000f);
	}

	public long getFrameCount() {
		return frameCount;
	}

	public String getFrameRateString() {
		return (new StringBuilder()).append(getFrameRate()).toString();
	}

	public String getStartTimeString() {
		return (new StringBuilder()).append(getStartTime()).toString();
	}

	public String getDurationString() {
		return (new StringBuilder()).append(getDuration()).toString();
	}

	public String getFrameCountString() {
		return (new StringBuilder()).append(getFrameCount()).toString();
	}

	public void trySetFrameRate(String text) {
		// Unparseable text leaves the model unchanged, as in the other try* setters.
		try {
			float frameRate = Float.parseFloat(text);
			setFrameRate(frameRate);
		} catch (NumberFormatException e) {
		}
	}

	public void trySetStartTime(String text) {
		try {
			long startTime = Long.parseLong(text);
			setStartTime(startTime);
		} catch (NumberFormatException e) {
		}
	}

	public void trySetDuration(String text) {
		try {
			long duration = Long.parseLong(text);
			setDuration(duration);
		} catch (NumberFormatException e) {
		}
	}

	public void setFrameCount(long frameCount) {
		this.frameCount = frameCount;
	}

}
