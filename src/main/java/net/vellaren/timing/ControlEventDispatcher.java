package net.vellaren.timing;

import java.util.LinkedList;

/**
 * Is itself a list of listeners and passes each control event to all of them in list order.
 */
public class ControlEventDispatcher extends LinkedList<ControlEventListener> implements ControlEventListener {

	public void controlEventPerformed(ControlEvent c) {
		for (ControlEventListener l : this) {
			l.controlEventPerformed(c);
		}

	}

}
