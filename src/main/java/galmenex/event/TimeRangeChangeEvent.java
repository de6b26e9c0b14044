package galmenex.event;

import java.util.EventObject;

/**
 * TimeRange Change Event: the begin and end of a time range in milliseconds.
 */
public class TimeRangeChangeEvent extends EventObject {

	private long beginTime;
	private long endTime;

	public TimeRangeChangeEvent(Object source, long beginTime, long endTime){
		super(source);
		this.beginTime = beginTime;
		this.endTime = endTime;
	}

	public long getBeginTime(){
		return this.beginTime;
	}

	public long getEndTime(){
		return this.endTime;
	}

	public String toString(){
		return "TimeRange(" + beginTime + "," + endTime + ")";
	}
}
