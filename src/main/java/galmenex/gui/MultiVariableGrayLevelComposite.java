/*
 * An SWT panel that draws the checked continuous variables as gray-level strips, with optional
 * histogram columns to their right, an event strip below, and a playhead triangle that follows
 * `Lausiv.masterTime`. A Swing timer calls `actionPerformed` every 100 ms, which hands work to the
 * SWT thread. That work turns the master time into a 0–1 fraction of the data's time span and
 * XOR-draws the triangle, erasing the previous one. `canvasRedraw` stops the timer while painting,
 * then redraws the tick, because a repaint wipes it. The replaced first context-menu item opens a
 * category-color dialog that shares `mapOfNameAndCategoryColors` with the painter.
 */
package galmenex.gui;

import galmenex.dataSource.MultiDataSet;
import galmenex.dataSource.TimeSeriesData;
import galmenex.exception.DataTimeRangeOutOfBoundsException;
import galmenex.util.Axis;
import galmenex.util.ColorSelectionCompositeForCategory;
import galmenex.util.GraphWithHistogramAndEventParameter;
import galmenex.util.GraphWithHistogramParameter;
import galmenex.util.VariableColors;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Timer;

import net.vellaren.swtvideo.viewer.Lausiv;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

public class MultiVariableGrayLevelComposite extends MultiVariableResizableComposite implements ActionListener {

	/**
	 * Both toggles are created by `addScaleToContextMenu` during `initialize`, so they are
	 * non-null once the constructor has run.
	 */
	private MenuItem itemUseSameColorScheme = null;
	private MenuItem itemUseSameGrayScale = null;
	private Timer timer;
	/**
	 * Playhead positions as fractions of the drawable width; -1 means no tick is drawn. The old
	 * value records what is on screen, so that an XOR redraw there can erase it.
	 */
	protected float newPlayheadPosistion;
	protected float oldPlayheadPosistion;

	public MultiVariableGrayLevelComposite(Composite parent, int style) {
		super(parent, style);
		// Must run before the menu rewiring below, because it creates the context menu items and
		// both toggles.
		initialize();
		super.createFakeToolTip();
		multiVariableResizableComposite = this;

		newPlayheadPosistion = -1;
		oldPlayheadPosistion = -1;
		timer = new Timer(100, this);
		timer.start();
		
		// Stopping the timer on dispose ends the periodic `asyncExec` posts; the posted runnable
		// also returns early if the canvas is gone.
		this.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				timer.stop();
			}			
		});

		// Drops the first selection listener already on menu item 0 so the category dialog can
		// replace it; this requires at least one listener to be registered there.
		this.contextMenu.getItem(0).removeListener(SWT.Selection,
				this.contextMenu.getItem(0).getListeners(SWT.Selection)[0]);
		this.contextMenu.getItem(0)
				.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						int selectedVariableIndex = getSelectedVariableIndex();
						// The dialog needs a variable index, so the first row is selected when
						// nothing is selected.
						if (selectedVariableIndex == -1) {
							variableTable.select(0);
						}
						// Unchecking the shared scheme makes `canvasRedraw` pass per-variable
						// category colors, which are what the dialog edits.
						if (itemUseSameColorScheme.getSelection()) {
							itemUseSameColorScheme.setSelection(false);
						}
						selectedVariableIndex = getSelectedVariableIndex();
						Display display = e.display;
						Shell dialog = new Shell(e.display.getActiveShell(),
								SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
						Map<String, double[]> mapOfNameAndCategories = new HashMap<String, double[]>();
						mapOfNameAndCategories = MultiDataSet.getMultiDataSet()
								.getMapOfNameAndCategories(
										getTotalVariableNames(), 0, 0);
						// With no categories the dialog is disposed unopened and the canvas is not
						// redrawn.
						if (mapOfNameAndCategories == null
								|| mapOfNameAndCategories.size() == 0) {
							dialog.dispose();
							System.out.println("Categories cann't be empty");
						} else {
							new ColorSelectionCompositeForCategory(dialog, SWT.NONE,
									getTotalVariableNames(),
									selectedVariableIndex,
									mapOfNameAndCategories,
									mapOfNameAndCategoryColors);
							dialog.open();
							// This nested event loop blocks the handler until the modal dialog
							// closes, so the redraw after it sees the chosen colors.
							while (!dialog.isDisposed()) {
								if (!display.readAndDispatch()) {
									display.sleep();
								}
							}
							canvas.redraw();
						}
					}
				});
	}

	protected void canvasRedraw(PaintEvent e) {
	
		
		// Paused so that timer ticks cannot XOR onto a half-drawn graph; it is restarted at the
		// end of this method only when there is data.
		timer.stop();

		this.setColorsValid();
		if (tsDatasValid != null) {
			Rectangle rt = this.getRectangleForDraw();
			// With an explicit time range, the begin and end times are passed on, and the colors
			// are null when one shared scheme is used.
			if (timeRangeWasSet) {
				if (itemUseSameColorScheme.getSelection()) {
					arrayListOfRectangles = Axis.drawGrayLevelGraph(
							tsDatasValid, new GraphWithHistogramAndEventParameter(), rt,
							e.gc, 12, itemUseSameGrayScale.getSelection(),
							itemUseSameColorScheme.getSelection(), beginTime,
							endTime, null);
				} else {
					arrayListOfRectangles = Axis.drawGrayLevelGraph(
							tsDatasValid, new GraphWithHistogramAndEventParameter(), rt,
							e.gc, 12, itemUseSameGrayScale.getSelection(),
							itemUseSameColorScheme.getSelection(), beginTime,
							endTime, getCheckedArrayListOfMapOfColors());
				}
			} else {
				arrayListOfRectangles = Axis.drawGrayLevelGraph(tsDatasValid,
						new GraphWithHistogramAndEventParameter(), rt, e.gc, 12,
						itemUseSameGrayScale.getSelection(),
						itemUseSameColorScheme.getSelection());
			}
			// Each histogram column is 120 px wide, placed right after the graph;
			// `drawPlayheadTick` subtracts the same 120 per shown column.
			rt = new Rectangle(rt.x + rt.width, rt.y, 120, rt.height);
			GraphWithHistogramParameter ghp = new GraphWithHistogramParameter(
					binNumber, rt.height);
			if (isLocalHistogramSelected()) {
				int selectedIndex = variableTable.getSelectionIndex();
				TimeSeriesData[] tsDatas = new TimeSeriesData[1];
				Color[] colors = new Color[1];
				if (selectedIndex != -1) {
					// On a range error the exception is swallowed and `tsDatas[0]` stays null when
					// handed to the histogram.
					try {
						tsDatas[0] = MultiDataSet.getMultiDataSet()
								.getTimeSeriesData(
										variableTable.getItem(selectedIndex)
												.getText(), 0, 0);
					} catch (DataTimeRangeOutOfBoundsException e1) {
					}
					colors[0] = VariableColors.getColor(this, selectedIndex);
					Axis.fillHistogramGraph(tsDatas, ghp, rt, e.gc, colors);
				}
				// The column shift happens even with no row selected, so the global histogram
				// always takes the second column.
				rt = new Rectangle(rt.x + rt.width, rt.y, 120, rt.height);
			}
			if (this.isGlobalHistogramSelected()) {
				TimeSeriesData[] tsDatas = getValidDatas(0, 0);
				Color[] colors = new Color[1];
				if (tsDatas != null) {
					colors[0] = VariableColors.getColor(this, 0);
					Axis.fillHistogramGraph(tsDatas, ghp, rt, e.gc, colors);
				}
			}
		}

		// draw the playhead tick again after the graph was repainted
        if ((tsDatasValid != null || (totalTsDatasEvent != null && timeRangeWasSet)) && newPlayheadPosistion != -1) {
        	// Painting erased the XOR tick, so it is drawn fresh without erasing an old one.
        	// Setting old to new lets the next timer tick erase it correctly.
        	this.drawPlayheadTick(e.gc, new GraphWithHistogramAndEventParameter(), this.newPlayheadPosistion);
            oldPlayheadPosistion = newPlayheadPosistion;
        }
	
		
		if (this.tsDatasEvent != null) {
			Rectangle rt = this.getRectangleForDraw();
			TimeSeriesData tsData = null;
			try {
				// The event strip also takes the "Speech Event Coding" series; if the range is out
				// of bounds, `tsData` stays null and is passed on as null.
				tsData = MultiDataSet.getMultiDataSet().getTimeSeriesData(
						"Speech Event Coding", beginTime, endTime);
			} catch (DataTimeRangeOutOfBoundsException de) {
				System.out.println("DataTimeRangeOutOfBoundsException Exception");
			}
			speechTexts = MultiDataSet.getMultiDataSet().getSpeechTexts(
					beginTime, endTime);
			arrayListOfRectanglesForEvent = Axis.drawTimeSeriesEvent(
					tsDatasEvent, tsData, speechTexts,
					new GraphWithHistogramAndEventParameter(), rt, e.gc,
					colorsEvent, colorTranparency, beginTime, endTime);
		}
		
		
		if (tsDatasValid != null || totalTsDatasEvent != null)
			timer.start();
	}


	/**
	 * The five `createLabel` calls fill the first row of the 5-column grid. The variable table and
	 * event table then take one column each, and the canvas spans the remaining three.
	 */
	protected void initialize() {
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 5;

		this.setLayout(gridLayout);
		this.addListener(SWT.MouseDown, new MouseEventListener());
		this.addListener(SWT.MouseUp, new MouseEventListener());
		this.addListener(SWT.MouseMove, new MouseEventListener());
		createLabel("Variables");
		createLabel("Events");
		addScaleToContextMenu();
		createLabel("Right click for color selection dialog and histogram options");
		createLabel("");
		createLabel("");
		btnPartHistogram = createContextMenuItem(
				"Histogram of Reverse Highlighted Variable");
		btnTotalHistogram = createContextMenuItem(
				"Histogram of All Checked Variables");
		createContextMenuItemForInputBinNumber();

		// Create the button
		btnHighlightVideo = createContextMenuItem(
				"Highlight Events in Video");
				// Video highlighting starts enabled; each click loads or clears highlights
				// according to the current highlighting state.
				setVideoHighlighting(true);
		btnHighlightVideo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (isVideoHighlighting()) {
					loadHighlights();
				} else {
					clearHighlights();
				}
			}
		});

		String[] dataNames = MultiDataSet.getMultiDataSet()
				.getContDataSetNames();
		variableTable = this.createVariableTable(dataNames, 1, 1);
		dataNames = MultiDataSet.getMultiDataSet().getEventDataSetNames();
		eventTable = this.createEventTable(dataNames, 1, 1);
		this.createCanvas(this, 3, 1);
	}

	/**
	 * The items are created with placeholder labels and then retitled; "Use Same Color Scheme"
	 * starts checked, and toggling either one triggers a repaint.
	 */
	private void addScaleToContextMenu() {
		itemUseSameGrayScale = createContextMenuItem("Part Histogram Graph");
		itemUseSameGrayScale.setText("Use Same Gray Scale");
		itemUseSameGrayScale.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				canvas.redraw();
			}
		});
		itemUseSameColorScheme = createContextMenuItem("Total Histogram Graph");
		itemUseSameColorScheme.setText("Use Same Color Scheme");
		itemUseSameColorScheme.setSelection(true);
		itemUseSameColorScheme.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				canvas.redraw();
			}
		});
	}

	@Override
	public void actionPerformed(ActionEvent arg0) {
		// The timer fires on the Swing thread, but the GC and widgets must be used on the SWT UI
		// thread, so the work is posted there.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				
				if(Lausiv.masterTime == null) return;
				if (canvas.isDisposed())
					return;
				// get the begin time and end time
				double start, end;
				// With no explicit range, the span runs from the smallest first-row time to the
				// largest last-row time (column 1), taking rows as time-ordered. For example,
				// series over 10–50 and 5–40 give start 5 and end 50.
				if (!timeRangeWasSet) {
					if (tsDatasValid == null)
						return;
					start = Double.MAX_VALUE;
					end = -Double.MAX_VALUE;
					for (int index = 0; index < tsDatasValid.length; index++) {
						if (tsDatasValid[index] == null)
							continue;
						double[][] d = tsDatasValid[index].getData();
						if (d == null)
							continue;
						if (d[0][1] < start)
							start = d[0][1];
						if (d[d.length - 1][1] > end)
							end = d[d.length - 1][1];
					}
				} else {
					start = getBeginTime();
					end = getEndTime();
				}

				double time;
				float percentPosistion;

				GC gc = new GC(canvas);
				GraphWithHistogramAndEventParameter GraphParameter = new GraphWithHistogramAndEventParameter();
				time = Lausiv.masterTime.getTime() - start;
				double timerange = end - start;
				// For example, a master time of 30 with start 5 and end 55 gives 25 / 50 = 0.5.
				percentPosistion = (float) (time / timerange);
				// Only strictly interior positions are drawn; outside the range, any visible tick
				// is erased and both positions reset to -1.
				if( (0 < percentPosistion) && (percentPosistion < 1) )
				{
					newPlayheadPosistion = percentPosistion;
					if( oldPlayheadPosistion != -1) {
						// Redrawing in XOR at the old spot erases the previous triangle before the
						// new one is drawn.
						drawPlayheadTick(gc, GraphParameter, oldPlayheadPosistion);
					}
					drawPlayheadTick(gc, GraphParameter, newPlayheadPosistion);
					oldPlayheadPosistion = newPlayheadPosistion;   
				}
				else { 
					if( oldPlayheadPosistion != -1) {drawPlayheadTick(gc, GraphParameter, oldPlayheadPosistion);}
					oldPlayheadPosistion = -1;
					newPlayheadPosistion = -1;
				}

				gc.dispose();
			}
		});
	}

	/**
	 * Draws the playhead triangle in XOR mode, so drawing it a second time at
	 * the same position erases it.
	 */
	private void drawPlayheadTick(GC gc, GraphWithHistogramAndEventParameter gp,
			float percentPosistion) {
		if (gc.isDisposed())
			return;
		// The width matches the graph's drawing area. For example, a client width of 820 with
		// offsets 60 and 20 gives 740, and both histograms reduce it to 500. A fraction of 0.5
		// then puts the tip at x = 60 + 250 = 310.
		int drawWidth = canvas.getClientArea().width - gp.getLeftOffset()
				- gp.getRightOffset();
		if (this.isGlobalHistogramSelected())
			drawWidth -= 120;
		if (this.isLocalHistogramSelected())
			drawWidth -= 120;
		int[] pointArray = new int[6];

		pointArray[0] = (int) (gp.getLeftOffset() + percentPosistion
				* drawWidth);

		// The tip sits 10 px above the top offset and the 14 px base sits 17 px above it, so the
		// triangle points down at the graph.
		pointArray[1] = gp.getTopOffset() - 10;
		pointArray[2] = pointArray[0] + 7;
		pointArray[3] = gp.getTopOffset() - 17;
		pointArray[4] = pointArray[0] - 7;
		pointArray[5] = gp.getTopOffset() - 17;

		// A white fill in XOR mode inverts the pixels underneath, which is what lets a second draw
		// restore them; the background color is then restored.
		gc.setXORMode(true);
		Color oldColor = gc.getBackground();
		gc.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

		gc.fillPolygon(pointArray);
		gc.setBackground(oldColor);

		gc.setXORMode(false);
	}

	/**
	 * Entries follow the order of the checked rows; a checked name with no stored colors adds a
	 * null entry.
	 */
	protected ArrayList<Map<Integer, Color>> getCheckedArrayListOfMapOfColors() {
		ArrayList<Map<Integer, Color>> alOfMapOfColors = new ArrayList<Map<Integer, Color>>();
		for (int i = 0; i < variableTable.getItemCount(); i++) {
			if (variableTable.getItem(i).getChecked()) {
				Map<Integer, Color> map = this.mapOfNameAndCategoryColors
						.get(variableTable.getItem(i).getText());
				alOfMapOfColors.add(map);
			}
		}
		return alOfMapOfColors;
	}

	/**
	 * Keyed by variable name, each inner map is keyed by category number and holds its color; it
	 * is shared with the category color dialog.
	 */
	protected Map<String, Map<Integer, Color>> mapOfNameAndCategoryColors = new HashMap<String, Map<Integer, Color>>();
}
