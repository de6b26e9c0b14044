/*
 * Carries one change to the set of loaded data to LoadedFileChangedListener implementations. It
 * records what happened (clear, add or delete), which kind of data it came from, the affected
 * variable names and optionally a subject name. Every field is set only by the constructors and
 * read back through getters.
 */
package galmenex.event;

import java.util.EventObject;

public class LoadedFileChangedEvent extends EventObject {
	
	
	
	public enum ActionType{CLEAR,ADD,DELETE};
	public enum EventSource{SUPER,SENSOR,AUDIO,MAT_CONT,MAT_EVENT,SPEECH_EVENT,MAT_SYMBOL,MAT_CATEGORY_EVENT,CSV} 
	
	private ActionType actionType;
	private EventSource eventSource;
	private String[] variableNames = null;
	private String subjectName = null;
	
	/**
	 * Leaves subjectName null, so receivers must handle events that have no subject.
	 */
	public LoadedFileChangedEvent( Object source,String[] variableNames, ActionType actionType, EventSource eventSource){
		super(source);
		this.variableNames = variableNames;
		this.actionType = actionType;
		this.eventSource = eventSource;
		subjectName = null;
	}
	
	public LoadedFileChangedEvent( Object source, String subjectName, String[] variableNames, ActionType actionType, EventSource eventSource){
		super(source);
		this.subjectName = subjectName;
		this.variableNames = variableNames;
		this.actionType = actionType;
		this.eventSource = eventSource;
	}
	
	public ActionType getActionType(){
		return this.actionType;
	}
	public EventSource getEventSource(){
		return this.eventSource;
	}
	
	/**
	 * Returns the array given to the constructor, not a copy, and it may be null.
	 */
	public String[] getVariableNames(){
		return this.variableNames;
	}
	
	public String getSubjectName(){
		return this.subjectName;
	}
}
