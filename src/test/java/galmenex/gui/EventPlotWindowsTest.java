/*
 * Drives the SWT event plot composites with CSV series loaded through the shared MultiDataSet,
 * then checks what they draw or keep. Each test builds one composite in a shell, loads files and
 * fires the events a user would. It then reads back widget state or rendered pixels. Data is
 * cleared before and after each test, and teardown disposes the shell before it clears the data.
 */
package galmenex.gui;

import static org.junit.Assert.*;

import galmenex.dataSource.MultiDataSet;
import galmenex.event.TimeRangeChangeEvent;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EventPlotWindowsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Display display = Display.getDefault();
	private MultiDataSet mds = MultiDataSet.getMultiDataSet();
	/**
	 * JUnit creates a new instance of the class for each test, so every test gets its own shell.
	 */
	private Shell shell = new Shell(display);

	@Before
	public void setUp() {
		mds.clearAllData();
	}

	@After
	public void tearDown() {
		shell.dispose(); // the windows stop listening to MultiDataSet when disposed
		mds.clearAllData();
	}

	/** A CSV series 0..10 s with the given values. */
	private String csv(String name, double... values) throws Exception {
		// Times run at 10*i/(n-1) seconds, so three values sit at 0, 5 and 10. With a single
		// value, 0.0 is divided by zero and the time is written as NaN.
		File f = new File(tmp.getRoot(), name);
		FileWriter w = new FileWriter(f);
		for (int i = 0; i < values.length; i++)
			w.write((10.0 * i / (values.length - 1)) + "," + values[i] + "\n");
		w.close();
		return f.getPath();
	}

	private void pump() {
		// Dispatches only the events already queued and returns as soon as the queue is empty; it
		// does not wait for more.
		while (display.readAndDispatch()) {
		}
	}

	@Test
	public void transMatrixWindowStaysOpenWhileAFileLoads() throws Exception {
		shell.setLayout(new FillLayout());
		MultiVariableEventTransMatrixComposite c = new MultiVariableEventTransMatrixComposite(shell, SWT.NONE);
		shell.open();
		mds.loadDataFromFile(csv("a.csv", 1, 2, 3), null);
		pump();
		assertFalse(shell.isDisposed());
		// The first table row is named after the loaded file.
		assertEquals("a.csv", c.variableTable.getItem(0).getText());
	}

	@Test
	public void localHistogramTakesTheCheckedRowsSeries() throws Exception {
		shell.setLayout(new GridLayout());
		MultiVariableEventLineComposite c = new MultiVariableEventLineComposite(shell, 0);
		shell.setSize(1200, 700);
		shell.open();
		mds.loadDataFromFile(csv("a.csv", 5, 5, 5, 9), null);
		mds.loadDataFromFile(csv("b.csv", 0, 0, 0, 0, 10), null);
		mds.loadDataFromFile(csv("c.csv", 0, 2, 4, 6, 8, 10), null);
		// setSelection sends no Selection event, so these two calls only set state that the next
		// redraw reads.
		c.btnPartHistogram.setSelection(true);
		c.variableTable.setSelection(1); // b.csv
		pump();

		// b is the second checked row, then the first
		int[] hist1 = histogramOf(c, true, true, false);
		// b is checked beside a and then beside c. Equal pixel strips show that the local
		// histogram is drawn the same for b whichever other row is checked.
		int[] hist2 = histogramOf(c, false, true, true);
		assertArrayEquals(hist1, hist2);
		assertTrue(java.util.Arrays.stream(hist1).distinct().count() > 2); // bars, not an empty box
	}

	@Test
	public void areaGraphPlusChoiceReadsTheVariableAtOnce() throws Exception {
		// The data is loaded before the composite exists, so the composite must pick up variables
		// that are already present.
		mds.loadDataFromFile(csv("a.csv", 1, 2, 3), null);
		shell.setLayout(new GridLayout());
		MultiVariableAreaComposite c = new MultiVariableAreaComposite(shell, 0);
		shell.setSize(1200, 700);
		shell.open();
		c.updateTimeRange(new TimeRangeChangeEvent(this, 0, 10000));
		pump();
		// No variable has been chosen for the plot yet.
		assertNull(c.tsDatasValid);

		// click the T cell of a.csv, then choose "+" in its combo
		Rectangle cell = c.variableTable.getItem(0).getBounds(1);
		Event click = new Event();
		click.x = cell.x + cell.width / 2;
		click.y = cell.y + cell.height / 2;
		click.button = 1;
		c.variableTable.notifyListeners(SWT.MouseDown, click);
		CCombo combo = (CCombo) c.variableTable.getChildren()[0];
		combo.select(1);
		// select does not notify listeners, so the Selection event is sent by hand. The assertion
		// follows without pumping, so the choice must take effect inside the listener itself.
		combo.notifyListeners(SWT.Selection, new Event());
		assertEquals("a.csv", c.tsDatasValid[0].getDataName());
	}

	@Test
	public void sameGrayScaleCheckboxPutsTheRowsOnOneScale() throws Exception {
		shell.setLayout(new GridLayout());
		MultiVariableEventGrayLevelComposite c = new MultiVariableEventGrayLevelComposite(shell, 0);
		shell.setSize(1200, 700);
		shell.open();
		mds.loadDataFromFile(csv("a.csv", 0, 10, 10), null);
		mds.loadDataFromFile(csv("b.csv", 0, 100, 100), null);
		// setChecked sends no event. The updateTimeRange call redraws with both rows checked.
		c.variableTable.getItem(0).setChecked(true);
		c.variableTable.getItem(1).setChecked(true);
		c.updateTimeRange(new TimeRangeChangeEvent(this, 0, 10000));
		// On separate scales, a's 10 and b's 100 each sit at the top of their own range. On one
		// 0..100 scale, a's 10 is only a tenth of the way up.
		byte[] own = print(c.canvas).data;

		// The checkbox is a private field, so it is reached by reflection.
		Field f = MultiVariableEventGrayLevelComposite.class.getDeclaredField("chbUseSameGrayScale");
		f.setAccessible(true);
		Button same = (Button) f.get(c);
		same.setSelection(true);
		same.notifyListeners(SWT.Selection, new Event());
		assertFalse(Arrays.equals(own, print(c.canvas).data)); // a's 10 is no longer the darkest gray
	}

	/**
	 * Renders the canvas into an offscreen image the size of its client area. The ImageData
	 * returned is a copy, so it is still usable after the image is disposed.
	 */
	private ImageData print(Canvas canvas) {
		Rectangle size = canvas.getClientArea();
		Image image = new Image(display, size.width, size.height);
		GC gc = new GC(image);
		canvas.print(gc);
		gc.dispose();
		ImageData data = image.getImageData();
		image.dispose();
		return data;
	}

	/** Checks the rows, plots 0..10 s and returns the pixels of the local histogram. */
	private int[] histogramOf(MultiVariableEventLineComposite c, boolean... checked) {
		for (int i = 0; i < checked.length; i++)
			c.variableTable.getItem(i).setChecked(checked[i]);
		c.updateTimeRange(new TimeRangeChangeEvent(this, 0, 10000));
		Rectangle size = c.canvas.getClientArea();
		ImageData data = print(c.canvas);
		Rectangle rt = c.getRectangleForDraw();
		// Takes a strip 120 pixels wide just to the right of the plot rectangle and stores each
		// pixel row at offset y*120. The canvas must reach that far.
		int[] pixels = new int[120 * size.height];
		for (int y = 0; y < size.height; y++)
			data.getPixels(rt.x + rt.width, y, 120, pixels, y * 120);
		return pixels;
	}
}
