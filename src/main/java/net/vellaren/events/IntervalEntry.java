package net.vellaren.events;

/**
 * A value that holds over the time interval [min, max].
 */
public class IntervalEntry<T> {

	private T value;
	private long min;
	private long max;

	public IntervalEntry(T value, long min, long max) {
		this.value = value;
		this.min = min;
		this.max = max;
	}

	public T getValue() {
		return value;
	}

	/**
	 * @return true when [begin, end] and this interval share a time, the bounds included.
	 */
	public boolean isOverlapping(long begin, long end) {
		return min <= end && begin <= max;
	}

	public String toString() {
		return value + " [" + min + ", " + max + "]";
	}
}
