package galmenex.event;

import java.util.EventListener;

/**
 * TimeRange Change Event Listener Interface
 *
 */
public interface TimeRangeChangeListener extends EventListener {
	/**
	 * Receives the event whenever a time range change is fired.
	 */
	public void updateTimeRange(TimeRangeChangeEvent e);	
}
