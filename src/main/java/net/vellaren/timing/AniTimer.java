/*
 * Drives an AniEventListener from a Swing timer tick or a control event. Each trigger reads the
 * master media time and passes the listener's worker for that time to a one-thread executor.
 */
package net.vellaren.timing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.swing.Timer;

import net.vellaren.swtvideo.viewer.Lausiv;

public class AniTimer implements ControlEventListener{
	protected Timer timer = null;

	private AniEventListener listener;
	
	private ThreadPoolExecutor exec;
	
	public AniTimer( int msec, AniEventListener aListener) {
		this.listener = aListener;
		ActionListener thisListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fire();
			}
		};
		// Once started, the Swing timer fires on the event dispatch thread every msec
		// milliseconds.
		this.timer = new Timer(msec, thisListener);
		// Single worker with a one-slot queue; workers that don't fit are silently dropped.
		this.exec = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(1), new RejectedExecutionHandler() {
			public void rejectedExecution(Runnable r, ThreadPoolExecutor executor){}
		});
	}

	private void fire() {
		long mediatime = Lausiv.masterTime.getTime();
		// A SwingWorker is a Runnable, so the pool thread runs its work directly rather than
		// through the worker's own execute.
		exec.execute(this.listener.getAniSwingWorker(mediatime));
	}

	public void startTimer() {
		timer.start();
	}

	public void stopTimer() {
		timer.stop();
	}

	/**
	 * A control event triggers an update at once, outside the timer schedule, through the same
	 * bounded executor.
	 */
	public void controlEventPerformed(ControlEvent c) {
		fire();
	}
}
