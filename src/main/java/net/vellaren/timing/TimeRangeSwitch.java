/*
 * Keeps one stored time range for each of three sources (playable, overview, event), with one of
 * them active at a time. Updates from the per-source listeners are stored, but only an update to
 * the active source reaches registered listeners. Switching the active source, driven by
 * playback-control range events, sends that source's stored range. It starts with the playable
 * source active and every range at 0 to 0.
 */
package net.vellaren.timing;

import galmenex.event.TimeRangeChangeEvent;
import galmenex.event.TimeRangeChangeListener;

import java.util.LinkedList;

import net.vellaren.swtvideo.events.PlaybackControl;
import net.vellaren.swtvideo.events.PlaybackControlEvent;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/***
 * This class keeps track of three TimeRangeChangeEvent ranges, where any
 * update to the active range sends notifications immediately.
 * Non-active range updates are simply recorded.
 * This can be used to switch timings ranges without a huge fuss anywhere.
 *
 */
public class TimeRangeSwitch {
	private enum RangeID{PLAYABLE, OVERVIEW, EVENT};
	/**
	 * Indexed by RangeID.ordinal(), so its length must match the enum's three constants.
	 */
	private TimeRangeChangeEvent[] ranges = new TimeRangeChangeEvent[3];
	private RangeID whichRange;
	private LinkedList<TimeRangeChangeListener> listenerList;
	
	public TimeRangeSwitch(){
		for(int i=0;i<ranges.length;i++) {
			ranges[i] = new TimeRangeChangeEvent(this,0,0);
		}
		whichRange = RangeID.PLAYABLE;
		listenerList = new LinkedList<TimeRangeChangeListener>();
	}
	
	public void selectPlayableRange(){
		selectRange(RangeID.PLAYABLE);
	}
	
	public void selectOverviewRange(){
		selectRange(RangeID.OVERVIEW);
	}
	
	public void selectEventRange(){
		selectRange(RangeID.EVENT);
	}
	
	private void selectRange(RangeID range){
		// Reselecting the active range sends nothing; switching sends the new range's stored
		// value, e.g. PLAYABLE to EVENT delivers ranges[2].
		if(whichRange != range){
			whichRange = range;
			fireRangeChangeEvent();
		}
	}
	
	private void fireRangeChangeEvent(){
		TimeRangeChangeEvent currentTimeRange = getCurrentTimeRange();
		// Listeners run in the order they were added, on the caller's thread.
		for(TimeRangeChangeListener l:listenerList){
			l.updateTimeRange(currentTimeRange);
		}
	}
	public TimeRangeChangeEvent getCurrentTimeRange(){
		return ranges[whichRange.ordinal()];
	}
	
	private void updateRange(RangeID updatedRange,TimeRangeChangeEvent newValues){
		// Stored even when inactive, so a later select delivers the newest value for that source.
		ranges[updatedRange.ordinal()] = newValues;
		if(whichRange == updatedRange){
			fireRangeChangeEvent();
		}
	}
	
	public TimeRangeChangeListener getPlayableRangeListener(){
		return new TimeRangeChangeListener(){
			@Override
			public void updateTimeRange(TimeRangeChangeEvent evt) {
				updateRange(RangeID.PLAYABLE, evt);
			}
		};
	}
	
	public TimeRangeChangeListener getOverviewRangeListener(){
		return new TimeRangeChangeListener(){
			@Override
			public void updateTimeRange(TimeRangeChangeEvent evt) {
				updateRange(RangeID.OVERVIEW, evt);
			}
		};
	}
	public TimeRangeChangeListener getEventRangeListener(){
		return new TimeRangeChangeListener(){
			@Override
			public void updateTimeRange(TimeRangeChangeEvent evt) {
				System.out.println("got range event");
				updateRange(RangeID.EVENT, evt);
			}
		};
	}
	
	public Listener getPlaybackControlListener() {
		return new Listener(){
			public void handleEvent(Event eventE) {
				if (!(eventE instanceof PlaybackControlEvent)) {
					return;
				}
				PlaybackControlEvent event = (PlaybackControlEvent) eventE;
				// Only the three range-selection types act here; all others fall to default and
				// are ignored.
				switch (event.getEventType()) {
				case GRAPH_TIME_RANGE:
					selectOverviewRange();
					break;
				case NATURAL_TIME_RANGE:
					selectPlayableRange();
					break;
				case EVENT_TIME_RANGE:
					selectEventRange();
					break;
				default:
					break;
				}
			}
		};
	}
	
	public void addTimeRangeChangeListener(TimeRangeChangeListener switchListener) {
		// Duplicates are not checked, so a listener added twice is notified twice.
		listenerList.add(switchListener);
	}
	
}
