/*
 * Starts SWT, opens the playback system's window, and runs the event loop until it closes, then
 * disposes and exits.
 */
package net.vellaren.minigui;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/** Main class of the three-camera video viewer */
public class TripleVidViewer {

	public static MiniVideoPlaybackSystem vidsys;

	public static void main(String[] args) {
		Display display = new Display();
		vidsys = new MiniVideoPlaybackSystem(display);
		Shell window = vidsys.getWindow();
		window.open();
		while (!window.isDisposed()) {
			// Sleeping when no event is waiting keeps the loop from spinning.
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
		System.exit(0);
	}
}
