/*
 * Checks that moving, pressing and releasing the mouse over the overview and line graphs leaves no
 * new undisposed cursors. A display with tracking on lists its live graphics objects. The number
 * of Cursor objects after twenty mouse positions must equal the number counted after the first
 * position.
 */
package galmenex.gui;

import static org.junit.Assert.*;

import galmenex.dataSource.TimeSeriesData;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.DeviceData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

public class GraphCursorsTest {

	@Test
	public void mouseOverTheGraphsAllocatesNoCursors() {
		DeviceData data = new DeviceData();
		data.tracking = true; // the display lists every graphics object not yet disposed
		Display display = new Display(data);
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout(SWT.VERTICAL));
		try {
			SingleVariablePlayheadComposite overview = new SingleVariablePlayheadComposite(shell, 0);
			MultiVariableLineComposite curves = new MultiVariableLineComposite(shell, 0);
			curves.tsDatasValid = new TimeSeriesData[0]; // as once a variable is checked
			shell.setSize(1000, 900);
			shell.open();
			int before = 0;
			for (int x = 100; x < 120; x++) {
				mouse(overview.canvas, SWT.MouseDown, x);
				mouse(overview.canvas, SWT.MouseUp, x);
				mouse(overview.canvas, SWT.MouseMove, x);
				mouse(curves.canvas, SWT.MouseMove, x);
				mouse(curves, SWT.MouseMove, x);
				if (x == 100) // the display's own cursors are made on first use
					before = cursors(display);
			}
			// A cursor created for each event and never disposed would raise this count.
			assertEquals(before, cursors(display));
		} finally {
			// The display belongs to this test, so it is disposed after its shell.
			shell.dispose();
			display.dispose();
		}
	}

	/**
	 * Sends a synthetic left-button event at y 60 directly to the control's listeners, without
	 * going through the OS.
	 */
	private static void mouse(Control c, int type, int x) {
		Event e = new Event();
		e.x = x;
		e.y = 60;
		e.button = 1;
		c.notifyListeners(type, e);
	}

	/**
	 * Counts the Cursor entries among the tracked objects. This list is filled only when the
	 * display was created with tracking on.
	 */
	private static int cursors(Display display) {
		int n = 0;
		for (Object o : display.getDeviceData().objects)
			if (o instanceof Cursor)
				n++;
		return n;
	}
}
