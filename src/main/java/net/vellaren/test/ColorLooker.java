/*
 * Builds a shell laid out as a five-column grid with one label per color in a fixed palette. Each
 * label shows its color's text form on that color as background. The colors are made on the
 * shell's display and all freed when the shell is disposed.
 */
package net.vellaren.test;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ColorLooker {

	/**
	 * Null until createSShell runs.
	 */
	private Shell sShell = null;


	/**
	 * This method initializes sShell
	 */
	private void createSShell() {
		sShell = new Shell();
		sShell.setText("Shell");
		sShell.setSize(new Point(300, 200));
		// The columns have equal width, so the 31 labels fill six full rows plus one label on a
		// seventh.
		sShell.setLayout(new GridLayout(5, true));
		Display d = sShell.getDisplay();
		final Color[] colors = new Color[] { new Color(d, 255, 0, 0),
				new Color(d, 0, 255, 0),
				new Color(d, 0, 0, 255),
				new Color(d, 255, 0, 255),
				new Color(d, 255, 255, 0),
				new Color(d, 0, 255, 255),
				new Color(d, 128, 0, 255),
				new Color(d, 255, 0, 128),
				new Color(d, 255, 128, 0),
				new Color(d, 88, 225, 225),
				new Color(d, 188, 75, 197),
				new Color(d, 105, 198, 166),
				new Color(d, 240, 245, 146),
				new Color(d, 173, 206, 151),
				new Color(d, 78, 139, 182),
				new Color(d, 134, 79, 236),
				new Color(d, 214, 97, 146),
				new Color(d, 88, 31, 99),
				new Color(d, 108, 121, 82),
				new Color(d, 44, 85, 84),
				new Color(d, 71, 72, 123),
				new Color(d, 19, 148, 39),
				new Color(d, 132, 104, 118),
				new Color(d, 43, 72, 38),
				new Color(d, 158, 158, 158),
				new Color(d, 214, 214, 214),
				new Color(d, 211, 217, 255),
				new Color(d, 199, 255, 253),
				new Color(d, 208, 255, 212),
				new Color(d, 255, 219, 212), new Color(d, 231, 209, 255) };
		for (Color c : colors) {
			Label l = new Label(sShell, SWT.NONE);
			l.setText(c.toString());
			l.setBackground(c);
		}
		// Disposing a widget does not free the native colors, so this listener frees every palette
		// entry when the shell goes away; the array is final so the anonymous class can capture
		// it.
		sShell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				for (Color c : colors) {
					c.dispose();
				}
			}
		});
	}

}
