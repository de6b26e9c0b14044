package net.vellaren.swtvideo.events;

import org.eclipse.swt.widgets.Event;

public class PlaybackControlEvent extends Event {

	private PlaybackControl eventType;

	private Object parameter;

	/**
	 * Creates a new PlaybackControlEvent with a parameter. Only
	 * PlaybackControlEvents of type SEEK and SET_SPEED may have a parameter.
	 * 
	 * @param type
	 *            the type of playback control event
	 * @param parameter
	 *            the parameter (Float if type==SET_SPEED, Long if
	 *            type==SEEK)
	 */
	public PlaybackControlEvent(PlaybackControl type, Object parameter) {
		// The instanceof checks run only with assertions enabled, but the final else throws in
		// every case.
		if (type == PlaybackControl.SEEK) {
			assert (parameter instanceof Long);
		} else if (type == PlaybackControl.SET_SPEED) {
			assert (parameter instanceof Float);
		} else {
			// Every type other than SEEK and SET_SPEED is rejected here, even with a null
			// parameter.
			throw new AssertionError(
					"Use the other constructor for events other than SEEK and SET_SPEED");
		}
		this.eventType = type;
		this.parameter = parameter;
	}

	/**
	 * Creates a PlaybackControlEvent without a parameter. Must not be used
	 * for SEEK events.
	 * 
	 * @param type
	 *            the type of playback control event
	 */
	public PlaybackControlEvent(PlaybackControl type) {
		// SET_SPEED may still be built here, in which case getParameter returns null.
		assert (type != PlaybackControl.SEEK);
		this.eventType = type;
		this.parameter = null;
	}

	public PlaybackControl getEventType() {
		return eventType;
	}

	public Object getParameter() {
		return parameter;
	}

	@Override
	public String toString() {
		// Produces for example "SEEK(1500)", or "PLAY(null)" when there is no parameter.
		return new StringBuilder(eventType.toString()).append("(").append(
				parameter).append(")").toString();
	}
}
