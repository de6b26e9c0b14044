/*
 * Supplies a worker for a given media time, for AniTimer to run.
 */
package net.vellaren.timing;

import org.jdesktop.swingworker.SwingWorker;

public interface AniEventListener {
	public SwingWorker getAniSwingWorker(long mediatime);
}
