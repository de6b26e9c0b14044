package net.vellaren.timing;

import galmenex.event.TimeRangeChangeEvent;
import galmenex.util.Axis;

/**
 * The Basis class represents the set of parameters that define the
 * interpretation of time in a time warped playback environment at the time this
 * object is created.
 */
class Basis {

	private long clockTime;

	private long mediaTime;

	private float warpFactor;

	private boolean playing;

	private TimeRangeChangeEvent timeRange;

	public Basis(long clockTime, long mediaTime, boolean playing, float warpFactor, TimeRangeChangeEvent timeRange) {
		this.clockTime = clockTime;
		this.mediaTime = mediaTime;
		this.playing = playing;
		this.warpFactor = warpFactor;
		this.timeRange = timeRange;
	}

	public long getClockTime() {
		return clockTime;
	}

	public long getMediaTime() {
		return mediaTime;
	}

	public boolean isPlaying() {
		return playing;
	}

	public TimeRangeChangeEvent getTimeRange() {
		return timeRange;
	}

	public float getWarpFactor() {
		return warpFactor;
	}

	/**
	 * Example: basis clock 1000, media 5000, warp 2.0; clock 1500 gives passed 500, so media time
	 * 6000.
	 */
	public long clockToMediaTime(long clockTime) {
		long passed = clockTime - this.clockTime;
		long medtime;
		if (playing)
			medtime = (long) (passed * warpFactor) + this.mediaTime;
		else
			medtime = this.mediaTime;

		TimeRangeChangeEvent bounds = this.getTimeRange();
		// The result is clamped to the time range when one is set, so it never falls outside it.
		if (bounds != null) {
			if (medtime > bounds.getEndTime())
				medtime = bounds.getEndTime();
			if (medtime < bounds.getBeginTime())
				medtime = bounds.getBeginTime();
		}

		return medtime;
	}

	/**
	 * Give a media time, return the corresponding clock time based on this
	 * warp's basis, or null if this warp is not playing (thus, has no current
	 * correspondence between media time and clock time) or the time does not
	 * occur in the playable time range.
	 * 
	 * @param mediaTime
	 * @return the corresponding clock time.
	 */
	public Long mediaToClockTime(long mediaTime) {
		// A zero warp would divide by zero, and a stopped basis has no mapping. Both give null.
		if (warpFactor == 0 || !playing)
			return null;
		if (this.getTimeRange() != null && (mediaTime > this.getTimeRange().getEndTime() || mediaTime < this.getTimeRange().getBeginTime()))
			return null;
		// This is the inverse of clockToMediaTime: media 6000 with the example basis gives
		// (6000-5000)/2.0 + 1000 = 1500.
		return (long) (((double) mediaTime - this.mediaTime) / warpFactor) + clockTime;
	}

	@Override
	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		// Uses the same five fields as equals; keep the two in step.
		result = PRIME * result + (int) (clockTime ^ (clockTime >>> 32));
		result = PRIME * result + (int) (mediaTime ^ (mediaTime >>> 32));
		result = PRIME * result + (playing ? 1231 : 1237);
		result = PRIME * result + ((timeRange == null) ? 0 : timeRange.hashCode());
		result = PRIME * result + Float.floatToIntBits(warpFactor);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final Basis other = (Basis) obj;
		if (clockTime != other.clockTime)
			return false;
		if (mediaTime != other.mediaTime)
			return false;
		if (playing != other.playing)
			return false;
		if (timeRange == null) {
			if (other.timeRange != null)
				return false;
		} else if (!timeRange.equals(other.timeRange))
			return false;
		// Comparing bits makes NaN equal to NaN and treats 0.0 and -0.0 as different.
		if (Float.floatToIntBits(warpFactor) != Float.floatToIntBits(other.warpFactor))
			return false;
		return true;
	}

	public String toString() {
		String mediaTimeStr = Axis.convertToTimeStamp(new StringBuilder().append(mediaTime).toString());
		// warpFactor is not included in this string.
		return new StringBuilder().append("Basis(").append(clockTime).append(",").append(mediaTimeStr).append(",").append(playing ? "playing" : "stopped").append(",").append(timeRange).append(")").toString();
	}
}
