package net.vellaren.timing;

/**
 * The timers treat any event as a trigger and ignore its contents.
 */
public interface ControlEventListener {
	/**
	 * Notifies the listener of a control event.
	 * 
	 * @param c
	 */
	public void controlEventPerformed(ControlEvent c);
}
