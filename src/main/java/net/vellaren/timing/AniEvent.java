package net.vellaren.timing;

/**
 * Named event stamped with a media time; both fields can be changed, and toString shows only the
 * time, e.g. "AniEvent: 1500".
 */
public class AniEvent {
	protected String eventName;
	
	protected long mediaTime;
	
	public AniEvent(String eventName, long mediaTime) {
		this.eventName = eventName;
		this.mediaTime = mediaTime;
	}
	
	public String getEventName() {
		return this.eventName;
	}
	
	public void setEventName(String eventName) {
		this.eventName = eventName;
	}
	
	public long getMediaTime() {
		return this.mediaTime;
	}
	
	public void setMediaTime(long mediaTime) {
		this.mediaTime = mediaTime;
	}
	
	public String toString() {
		return new StringBuilder().append("AniEvent: ").append(this.getMediaTime()).toString();
	}
}
