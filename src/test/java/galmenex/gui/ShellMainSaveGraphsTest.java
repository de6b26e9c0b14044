/*
 * Builds the main window, loads a CSV, picks it as the overview variable and drags the overview's
 * range box. It then saves the graph state to a file and reads it back. The deserialized
 * GraphState must carry the same overview range as getCurrentState, along with the variable's
 * name. The MultiDataSet listeners present before the window is built are recorded, so that only
 * the ones the window adds are removed afterwards.
 */
package galmenex.gui;

import static org.junit.Assert.*;

import galmenex.dataSource.MultiDataSet;
import galmenex.event.LoadedFileChangedListener;
import galmenex.s11n.GraphState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import javax.swing.event.EventListenerList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ShellMainSaveGraphsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void savedGraphStateReadsBackWithTheOverviewRangeAndVariable() throws Exception {
		Display display = Display.getDefault();
		MultiDataSet mds = MultiDataSet.getMultiDataSet();
		mds.clearAllData();
		// The snapshot is taken before ShellMain registers its graphs, so the cleanup can tell
		// their listeners apart from the others.
		List<LoadedFileChangedListener> before = Arrays.asList(listeners(mds));
		ShellMain main = new ShellMain(); // built as ShellMain.main builds it, without its event loop
		// createSShell is private, so it is called by reflection; it builds the widgets.
		Method create = ShellMain.class.getDeclaredMethod("createSShell");
		create.setAccessible(true);
		create.invoke(main);
		main.getShell().setSize(1200, 800);
		main.getShell().open();
		try {
			File csv = new File(tmp.getRoot(), "a.csv");
			FileWriter w = new FileWriter(csv);
			// Three samples spread from 0 to 10 s.
			w.write("0.0,1.5\n5.0,2.0\n10.0,0.7\n");
			w.close();
			mds.loadDataFromFile(csv.getPath(), null);

			SingleVariablePlayheadComposite overview = null;
			// Keeps the last direct child of that type. If there is none, the select call below
			// fails with a NullPointerException.
			for (Control c : main.getShell().getChildren())
				if (c instanceof SingleVariablePlayheadComposite)
					overview = (SingleVariablePlayheadComposite) c;
			overview.comboVariable.select(0);
			// select does not notify listeners, so the Selection event is sent by hand. The queued
			// work is then run before the drag starts.
			overview.comboVariable.notifyListeners(SWT.Selection, new Event());
			while (display.readAndDispatch()) {
			}
			mouse(overview, SWT.MouseDown, 200); // drag the range box 100 pixels to the right
			mouse(overview, SWT.MouseMove, 300);
			mouse(overview, SWT.MouseUp, 300);

			File saved = new File(tmp.getRoot(), "graphs.ser");
			// Writes one serialized GraphState, which the first readObject call returns.
			main.saveCurrentState(saved.getPath());
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(saved));
			GraphState state = (GraphState) in.readObject();
			in.close();

			GraphState now = main.getCurrentState();
			// The drag must leave a non-empty range; otherwise equal begin and end times would
			// match trivially.
			assertTrue(now.getOverviewSelectedRange().getEndTime() > now.getOverviewSelectedRange().getBeginTime());
			assertEquals(now.getOverviewSelectedRange().getBeginTime(), state.getOverviewSelectedRange().getBeginTime());
			assertEquals(now.getOverviewSelectedRange().getEndTime(), state.getOverviewSelectedRange().getEndTime());
			assertEquals("a.csv", state.getOverviewVariableName());
		} finally {
			// Disposing the shell does not remove the listeners, so each one missing from the
			// snapshot is taken off by hand.
			main.getShell().dispose();
			for (LoadedFileChangedListener l : listeners(mds)) // ShellMain's graphs never unregister
				if (!before.contains(l))
					mds.removeLoadedFileChangedListener(l);
			mds.clearAllData();
		}
	}

	private static void mouse(SingleVariablePlayheadComposite overview, int type, int x) {
		Event e = new Event();
		e.x = x;
		e.y = 60;
		e.button = 1;
		overview.canvas.notifyListeners(type, e);
	}

	/**
	 * Reads the private listenerList field by reflection.
	 */
	private static LoadedFileChangedListener[] listeners(MultiDataSet mds) throws Exception {
		Field f = MultiDataSet.class.getDeclaredField("listenerList");
		f.setAccessible(true);
		EventListenerList list = (EventListenerList) f.get(mds);
		// A null list means no listener was ever added.
		return list == null ? new LoadedFileChangedListener[0] : list.getListeners(LoadedFileChangedListener.class);
	}
}
