package net.vellaren.timing;

/**
 * An immutable class for representing control events within the ResC viewer.
 * 
 */
public class ControlEvent {

	/**
	 * Carries the same state as Basis, with a rate and a long[] range in place of warpFactor and
	 * TimeRangeChangeEvent.
	 */
	private long clockTime;

	private long mediaTime;

	private float rate;

	private long[] timeRange;

	private boolean playing;

	/**
	 * public constructor
	 * @param clockTime
	 * @param mediaTime
	 * @param rate
	 * @param isPlaying
	 * @param timeRange
	 */
	public ControlEvent(long clockTime, long mediaTime, float rate, boolean isPlaying, long[] timeRange) {
		this.clockTime = clockTime;
		this.mediaTime = mediaTime;
		this.rate = rate;
		this.playing = isPlaying;
		this.timeRange = timeRange;
	}

	/**
	 * @return Returns the clockTime.
	 */
	public long getClockTime() {
		return clockTime;
	}

	/**
	 * @return Returns the mediaTime.
	 */
	public long getMediaTime() {
		return mediaTime;
	}

	/**
	 * @return Returns the rate.
	 */
	public float getRate() {
		return rate;
	}

	/**
	 * @return Returns the timeRange.
	 */
	public long[] getTimeRange() {
		return timeRange;
	}

	/**
	 * @return Returns the playing.
	 */
	public boolean isPlaying() {
		return playing;
	}

}
