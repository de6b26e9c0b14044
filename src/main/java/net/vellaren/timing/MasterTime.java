package net.vellaren.timing;

import galmenex.event.TimeRangeChangeEvent;
import galmenex.event.TimeRangeChangeListener;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import net.vellaren.experiment.ExperimentProperties;
import net.vellaren.experiment.Subject;
import net.vellaren.experiment.TimingInfoProvider;
import net.vellaren.swtvideo.events.PlaybackControl;
import net.vellaren.swtvideo.events.PlaybackControlEvent;
import net.vellaren.swtvideo.io.MovieTimingModel;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Media time derives from wall-clock time through the current Basis, which is replaced as a whole
 * on every change rather than mutated.
 */
public class MasterTime {
	/**
	 * When you need a frame duration but the information isn't readily
	 * available, default to ten frames per second.
	 */
	private static final long DEFAULT_FRAME_DURATION = 100;
	private ControlEventDispatcher dispatcher;
	private Basis currentBasis;
	private Timer timer = new Timer();
	private TimeRangeSwitch rangeswitch;

	/***
	 * This SWTVideo MovieTimingModel can be used to compute frame times and
	 * durations from seconds. Set its start and length once you know the
	 * information.
	 */
	protected MovieTimingModel movieTimingModel = new MovieTimingModel(0, 1, 1);

	public MasterTime() {
		dispatcher = new ControlEventDispatcher();
		rangeswitch = new TimeRangeSwitch();
		rangeswitch.addTimeRangeChangeListener(getSwitchListener());
		// The switch listener is registered before this call. No listeners can exist yet, and a
		// stopped basis schedules no stop task.
		setBasis(0L, null, null, null);
	}

	/**
	 * Get the time in the media timeline.
	 * 
	 * @return time in media timeline
	 */
	public long getTime() {
		long mediaTime = currentBasis.clockToMediaTime(System
				.currentTimeMillis());
		return mediaTime;
	}

	/**
	 * The frame number follows the model's start and length, so it is only meaningful once a movie
	 * timing model has been set.
	 */
	public int getFrameNumber() {
		int frameNumber = movieTimingModel.timeToFrame(getTime());
		return frameNumber;
	}

	private synchronized void setBasis(Long mediaTime, Float playRate,
			Boolean playing, TimeRangeChangeEvent timeRange) {
		// Only on the first call: getTime() below needs a basis, so a stopped, rate 1.0, 0..0
		// placeholder is made first.
		if (currentBasis == null) {
			currentBasis = new Basis(System.currentTimeMillis(), 0, false,
					(float) 1.0, new TimeRangeChangeEvent(this, 0, 0));
		}
		long newClockTime = System.currentTimeMillis();
		// A null argument keeps the current value. Media time is read from the old basis before it
		// is replaced, so playback continues without a jump.
		long newMediaTime = (mediaTime == null) ? getTime() : mediaTime;
		float newPlayRate = (playRate == null) ? currentBasis.getWarpFactor()
				: playRate;
		boolean newPlaying = (playing == null) ? currentBasis.isPlaying()
				: playing;
		TimeRangeChangeEvent newTimeRange = (timeRange == null) ? currentBasis
				.getTimeRange() : timeRange;
		currentBasis = new Basis(newClockTime, newMediaTime, newPlaying,
				newPlayRate, newTimeRange);
		System.out.println(currentBasis);

		// Order matters: the stop task must match the new basis before listeners hear of it.
		setStopTimer();
		fireControlEvent();
	}

	/**
	 * Assuming things have been called on time, this will stop the clock at the
	 * appropriate time. If warpFactor>0, will stop at end.
	 */
	private synchronized void setStopTimer() {
		// A cancelled java.util.Timer cannot take new tasks, so a fresh one is created each time.
		timer.cancel();
		timer = new Timer();
		if (!isPlaying()) {
			return;
		}
		long endMediaTime;
		// A positive rate stops at the range end. Zero or a negative rate stops at the range
		// begin.
		if (currentBasis.getWarpFactor() > 0) {
			endMediaTime = currentBasis.getTimeRange().getEndTime();
		} else {
			endMediaTime = currentBasis.getTimeRange().getBeginTime();
		}

		System.out.println("Gonna stop at " + endMediaTime);
		Long endClockTime = currentBasis.mediaToClockTime(endMediaTime);
		// With no clock time for the end point, no automatic stop is scheduled.
		if (endClockTime == null) {
			return;
		}
		System.out.println("Gonna stop at clocktime " + endClockTime);

		// The task stops playback only if no other basis change happened since scheduling. This
		// covers a task already running when cancel() was called.
		final Basis basisToStop = currentBasis;

		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// setBasis locks the same monitor, so the check and the pause are atomic.
				synchronized (MasterTime.this) {
					if (currentBasis == basisToStop) {
						setBasis(null, null, false, null);
					}
				}
				System.out.println("Ran timertask.  Was sched'd for "
						+ scheduledExecutionTime() + ", "
						+ "Ran at " + System.currentTimeMillis());

			}
		};
		// If the date has already passed, the task runs at once.
		timer.schedule(task, new Date(endClockTime));
	}

	private void fireControlEvent() {
		dispatcher
				.controlEventPerformed(new ControlEvent(currentBasis
						.getClockTime(), currentBasis.getMediaTime(),
						currentBasis.getWarpFactor(), isPlaying(),
						getTimeRange()));
	}

	public boolean isPlaying() {
		if (currentBasis == null) {
			return false;
		}
		return currentBasis.isPlaying();
	}

	public void addControlEventListener(ControlEventListener c) {
		dispatcher.add(c);
	}

	public boolean removeControlEventListener(ControlEventListener c) {
		return dispatcher.remove(c);
	}

	public void clearControlEventListener() {
		dispatcher.clear();
	}

	public void setRate(float rate) {
		setBasis(null, rate, null, null);
	}

	public long[] getTimeRange() {
		long[] ret = { currentBasis.getTimeRange().getBeginTime(),
				currentBasis.getTimeRange().getEndTime() };
		return ret;
	}

	/**
	 * NOTE: This method returns a listener that the caller should add to a GUI
	 * object. Each call returns a new listener that forwards playback events to
	 * this clock and to the range switch.
	 * 
	 * @return A listener that can be attached for GUI objects
	 */
	public Listener getPlaybackControlListener() {
		final Listener switchListener = rangeswitch
				.getPlaybackControlListener();
		return new Listener() {
			public void handleEvent(Event event) {
				if (!(event instanceof PlaybackControlEvent)) {
					return;
				}
				// Range selections are ignored by this clock. The switch's update comes back
				// through getSwitchListener and resets the basis.
				handlePlaybackControlEvent(event);
				switchListener.handleEvent(event);
			}
		};
	}

	/**
	 * NOTE: You should use getPlaybackControlListener unless you really want
	 * fine control. Adjust media time based on the sent event.
	 * 
	 * @param event
	 */
	private void handlePlaybackControlEvent(Event event) {
		PlaybackControlEvent e = (PlaybackControlEvent) event;
		if (e.getEventType() == PlaybackControl.FRAME_BACK) {
			// Frame steps keep the play state and rate and are not clamped to the time range.
			setBasis(getTime() - this.getFrameDuration(), null, null, null);
		} else if (e.getEventType() == PlaybackControl.FRAME_FORWARD) {
			setBasis(getTime() + this.getFrameDuration(), null, null, null);
		} else if (e.getEventType() == PlaybackControl.GRAPH_TIME_RANGE
				|| e.getEventType() == PlaybackControl.NATURAL_TIME_RANGE
				|| e.getEventType() == PlaybackControl.EVENT_TIME_RANGE) {
			// handled by switchListener
		} else if (e.getEventType() == PlaybackControl.PLAY) {
			setBasis(null, null, true, null);
		} else if (e.getEventType() == PlaybackControl.PAUSE) {
			setBasis(null, null, false, null);
		} else if (e.getEventType() == PlaybackControl.SEEK) {
			// A seek always pauses. SEEK_START and SEEK_END keep the current play state.
			setBasis((Long) e.getParameter(), null, false, null);
		} else if (e.getEventType() == PlaybackControl.SET_SPEED) {
			setBasis(null, (Float) e.getParameter(), null, null);
		} else if (e.getEventType() == PlaybackControl.SEEK_START) {
			setBasis(currentBasis.getTimeRange().getBeginTime(), null, null,
					null);
		} else if (e.getEventType() == PlaybackControl.SEEK_END) {
			setBasis(currentBasis.getTimeRange().getEndTime(), null, null, null);
		}
	}

	/**
	 * This handles forwarding time ranges from the range switch. Any new time
	 * range event will "change" clock time to match media time.
	 * 
	 * @return This will be kept by masterTime
	 */
	private TimeRangeChangeListener getSwitchListener() {
		return new TimeRangeChangeListener() {
			public void updateTimeRange(TimeRangeChangeEvent evt) {
				// Any range update from the switch moves media time to the new range's begin time.
				setBasis(evt.getBeginTime(), null, null, evt);
			}
		};
	}

	/**
	 * Give this listener to the event class to send update range requests
	 * 
	 * @return EventRangeListener
	 */
	public TimeRangeChangeListener getEventRangeListener() {
		return rangeswitch.getEventRangeListener();
	}

	/**
	 * Give this listener to the timing graph to send update range requests
	 * 
	 * @return OverviewRangeListener
	 */
	public TimeRangeChangeListener getOverviewRangeListener() {
		return rangeswitch.getOverviewRangeListener();
	}

	/**
	 * If the experiment provides a frame rate, this method returns the duration
	 * of a frame in milliseconds. If the information is not available, this
	 * simply returns DEFAULT_FRAME_DURATION value instead.
	 * 
	 * @return number of milliseconds per frame
	 */
	private static long getFrameDuration() {
		TimingInfoProvider timingInfo = Subject.getParser();
		if (timingInfo != null) {
			ExperimentProperties vidProps = timingInfo.getVideoProps();
			if (vidProps != null) {
				Number frameRate = (Number) vidProps.get("sample rate");
				if (frameRate != null && frameRate.floatValue() != 0) {
					// For example, 25 samples per second gives 40 ms, and 30 gives 33.33, rounded
					// to 33. A zero or missing rate uses the default.
					double duration = 1000d / frameRate.floatValue();
					return Math.round(duration);
				}
			}
		}
		return DEFAULT_FRAME_DURATION;
	}

	/***
	 * Get a listener that will alter the MasterTime's movieTimingModel, and
	 * also notify the range switches.
	 * 
	 * @return A listener that can be registered with a MovieContainer.
	 */
	public MovieTimingModelListener getMovieTimingModelListener() {
		return new MovieTimingModelListener() {
			TimeRangeChangeListener rangeListener;

			{
				// The playable-range listener is fetched once per returned listener.
				rangeListener = rangeswitch.getPlayableRangeListener();
			}

			public void movieTimingModelChanged(MovieTimingModel newModel) {
				// The range end is one below the model's end time. A model spanning 0 to 10000
				// gives the range 0..9999.
				TimeRangeChangeEvent simple = new TimeRangeChangeEvent(newModel,
						newModel.getStartTime(), newModel.getEndTime() - 1);
				// The range is forwarded before the model is stored, so a resulting setBasis still
				// sees the old model.
				rangeListener.updateTimeRange(simple);
				movieTimingModel = newModel;
			}
		};
	}

}
