/*
 * On each Swing timer tick and each control event, calls its listener with an "animate" event
 * stamped with the master media time, on the calling thread.
 */
package net.vellaren.timing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.Semaphore;

import javax.swing.Timer;

import net.vellaren.swtvideo.viewer.Lausiv;

public class LightweightAniTimer implements ActionListener, ControlEventListener {
	protected Timer timer = null;

	private LightweightAniEventListener listener;
	
	// Events arriving while an animation is still running are skipped.
	protected Semaphore semaphore = new Semaphore(1, false);
	
	public LightweightAniTimer( int msec, LightweightAniEventListener listener) {
		super();
		this.timer = new Timer(msec, this);
		this.listener = listener;
	}

	public void startTimer() {
		timer.start();
	}

	public void stopTimer() {
		timer.stop();
	}

	public void actionPerformed(ActionEvent e) {
		if (semaphore.tryAcquire()) {
			try {
				long mediatime = Lausiv.masterTime.getTime();
				this.listener.animationEventPerformed(new AniEvent("animate", mediatime));
			} finally {
				// Releasing in finally keeps a listener that throws from blocking all later
				// events.
				semaphore.release();
			}
		}
	}

	public void controlEventPerformed(ControlEvent c) {
		// The ActionEvent is unused, so null is passed.
		actionPerformed(null);
	}
}
