/*
 * Draws the checked continuous variables as gray-level strips over a time window around the
 * selected event value, with optional 120-pixel histograms to the right, event bars below, and a
 * triangular playhead marker driven by Lausiv.masterTime. Choosing an event value sets beginTime
 * and endTime, reloads the valid data for that window and repaints the canvas. A Swing Timer calls
 * actionPerformed every 100 ms, which posts work to the SWT thread that moves the marker by XOR
 * drawing. canvasRedraw pauses that timer while painting and redraws the marker. Both paths share
 * newPlayheadPosistion and oldPlayheadPosistion, where -1 means no marker is on screen.
 */
package galmenex.gui;

import galmenex.dataSource.MultiDataSet;
import galmenex.dataSource.TimeSeriesData;
import galmenex.exception.DataTimeRangeOutOfBoundsException;
import galmenex.util.Axis;
import galmenex.util.ColorSelectionCompositeForCategory;
import galmenex.util.GraphWithHistogramAndEventParameter;
import galmenex.util.VariableColors;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Timer;

import net.vellaren.swtvideo.viewer.Lausiv;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class MultiVariableEventGrayLevelComposite extends MultiVariableEventComposite implements ActionListener {

	/**
	 * This class allows multiple streams of continuous data to be associated
	 * with an event. The program displays the values of each of the streams.
	 * Each of these values is a gray line. Time increases from left to right.
	 * 
	 * @param parent
	 * @param style
	 */
	public MultiVariableEventGrayLevelComposite(Composite parent, int style) {
		super(parent, style);
		// Closing the parent clears highlights before the window goes away.
		parent.addListener(SWT.Close, new Listener() {
			public void handleEvent(Event event) {
				clearHighlights();
			}
		});
		// Widgets must exist before the timer starts, because each tick reads the canvas.
		initialize();
		newPlayheadPosistion = -1f;
		oldPlayheadPosistion = -1f;
		// The Swing Timer fires on its own thread, so actionPerformed only queues work for the SWT
		// display thread.
		timer = new Timer(100, this);
		timer.start();
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				timer.stop();
			}
		});

		// replace the default selection listener of the first context menu item
		contextMenu.getItem(0).removeListener(SWT.Selection, contextMenu.getItem(0).getListeners(SWT.Selection)[0]);
		
		// If no variable row is selected, the first row is selected so the dialog opens on a real
		// index. The nested event loop blocks here until the modal dialog is closed, then repaints
		// so any colours chosen for categories take effect. With no category data, the dialog is
		// disposed without being opened.
		contextMenu.getItem(0).addSelectionListener(new SelectionAdapter() {		
			public void widgetSelected(SelectionEvent e) {
				int selectedVariableIndex = getSelectedVariableIndex();
				if (selectedVariableIndex == -1)
					variableTable.select(0);
				selectedVariableIndex = getSelectedVariableIndex();
				
				Display display = e.display;
				Shell dialog = new Shell(e.display.getActiveShell(),SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
				Map<String, double[]> mapOfNameAndCategories = new HashMap<String, double[]>();
				mapOfNameAndCategories = MultiDataSet.getMultiDataSet().getMapOfNameAndCategories(getTotalVariableNames(), 0, 0); 
				if (mapOfNameAndCategories != null && mapOfNameAndCategories.size() != 0) {			
				new ColorSelectionCompositeForCategory(dialog, SWT.NONE, getTotalVariableNames(), selectedVariableIndex, 
						mapOfNameAndCategories, mapOfNameAndCategoryColors);
				
				dialog.open();
				while (!dialog.isDisposed())
					if (!display.readAndDispatch())
						display.sleep();				
				canvas.redraw();
			} else {
				dialog.dispose();
				System.out.println("Categories cann't be empty");
			}
			}
		});
	}


	@Override
	protected void canvasRedraw(PaintEvent e) {
		// The timer is paused during the paint and restarted at the end only when there is
		// something to draw.
		timer.stop();
		if (tsDatasValid != null) {
			
			Rectangle rt = getRectangleForDraw();
			// Both boxes checked uses one shared gray scale. Only "same color scheme" checked uses
			// the per-variable arrayScaleSetting with no colour maps. Every other case, including
			// only "same gray scale" checked, uses the per-variable category colours.
			if (chbUseSameColorScheme.getSelection() && chbUseSameGrayScale.getSelection()) {
				arrayListOfRectangles = Axis
				.drawGrayLevelGraphInEvent(tsDatasValid, new GraphWithHistogramAndEventParameter(), rt, e.gc, 12, true, true, beginTime, endTime);
			} else if (chbUseSameColorScheme.getSelection()) {
				arrayListOfRectangles = Axis
				.drawGrayLevelGraphInEvent(tsDatasValid, new GraphWithHistogramAndEventParameter(), rt, e.gc, 12, arrayScaleSetting, chbUseSameColorScheme.getSelection(), beginTime, endTime, null);
			} else {
				arrayListOfRectangles = Axis
				.drawGrayLevelGraphInEvent(tsDatasValid, new GraphWithHistogramAndEventParameter(), rt, e.gc, 12, arrayScaleSetting, chbUseSameColorScheme.getSelection(), beginTime, endTime, getCheckedArrayListOfMapOfColors());
			}
	
			// Each histogram gets a 120-pixel rectangle to the right of the previous area. For
			// example, a graph at x=50 with width 400 puts the local histogram at x=450 and the
			// global one at x=570.
			rt = new Rectangle(rt.x + rt.width , rt.y, 120, rt.height);
			
			if (isLocalHistogramSelected()) {
				int selectedIndex = variableTable.getSelectionIndex();
				TimeSeriesData[] tsDatas = new TimeSeriesData[1];
				Color[] colors = new Color[1];
				if (selectedIndex != -1) {
					if (variableTable.getItem(selectedIndex).getChecked()) {
						// tsDatasValid and colorsValid hold only checked variables, so the table
						// row is converted to its position among checked rows. An unchecked
						// selected row gets no local histogram.
						tsDatas[0] = tsDatasValid[getSelectedIndexInCheckedItems()];
						colors[0] = colorsValid[getSelectedIndexInCheckedItems()];
						Axis.fillHistogramGraph(tsDatas, new GraphWithHistogramAndEventParameter(), rt, e.gc, colors); 
					}
				}
				rt = new Rectangle(rt.x + rt.width , rt.y, 120, rt.height);
			
			}
		
			
			if (isGlobalHistogramSelected()) {
				int selectedIndex = variableTable.getSelectionIndex();
				TimeSeriesData[] tsDatas = new TimeSeriesData[1];
				Color[] colors = new Color[1];
				if (selectedIndex != -1) {	
					try {
						// The global histogram reads the selected variable's whole series (range
						// 0,0), whether or not its row is checked.
						tsDatas[0] = MultiDataSet.getMultiDataSet().getTimeSeriesData(variableTable.getItem(selectedIndex).getText(),0,0);
					} catch (DataTimeRangeOutOfBoundsException e1) {
						MessageDialog.openError(getShell(), "Error", e1.toString());
					}
					colors[0] = VariableColors.getColor(this, selectedIndex);	
					Axis.fillHistogramGraph(tsDatas, new GraphWithHistogramAndEventParameter(), rt, e.gc, colors);
				}
			}
		}
		// draw triangle on Axis
		if ((tsDatasValid != null || (tsDatasEventInEvent != null && timeRangeWasSet))&& newPlayheadPosistion != -1) {
			drawPlayheadTick(e.gc, new GraphWithHistogramAndEventParameter(), newPlayheadPosistion);
			oldPlayheadPosistion = newPlayheadPosistion;
		
		}
		
		if (tsDatasEventInEvent != null) {	
			TimeSeriesData tsData = null;
			Rectangle rt = getRectangleForDraw();
			try {
				// On a range error the message is only printed and tsData stays null for the event
				// drawing.
				tsData = MultiDataSet.getMultiDataSet().getTimeSeriesData("Speech Event Coding", beginTime, endTime);
			} catch (DataTimeRangeOutOfBoundsException de) {
				System.out.println("DataTimeRangeOutOfBoundsException Exception");
			}
			speechTexts = MultiDataSet.getMultiDataSet().getSpeechTexts(beginTime, endTime);
			arrayListOfRectanglesForEvent = Axis.drawTimeSeriesEvent(tsDatasEventInEvent, tsData, speechTexts, 
					new GraphWithHistogramAndEventParameter(), rt, e.gc, colorsEventInEvent, colorTranparency, cCombo, beginTime, endTime);
		}
		
		if (tsDatasValid != null || tsDatasEventInEvent != null) {
			timer.start();
		}
				
	}

	
	@Override 
	protected void tableEventValuesSelectionChanged() {
		int index = 0;
		index = tableEventValues.getSelectionIndex();
		if (index != -1) {
			// Each eventDatas row holds the event's begin time in column 0 and end time in column
			// 1.
			eventBeginTime = (long) eventDatas[index][0];
			eventEndTime = (long) eventDatas[index][1]; 
			
			if (chbEqualTimeRange.getSelection()) {
				// With equal time range, the window is widened to maxIntervalOfEvent and centred
				// on the event. For example, event 1000–1400 with max 1000 gives padding
				// (1000−400)/2=300, so the window is 700–1700. Otherwise each side is padded by a
				// sixth of the length: 1000–1400 becomes 934–1466.
				beginTime = eventBeginTime - (maxIntervalOfEvent - (eventEndTime - eventBeginTime)) / 2;
				endTime = eventEndTime + (maxIntervalOfEvent - (eventEndTime - eventBeginTime)) / 2;
			} else {
				beginTime = eventBeginTime - (eventEndTime - eventBeginTime) / 6;
		        endTime = eventEndTime + (eventEndTime - eventBeginTime) / 6;
			}
			
			// begin of zoom
			long duration = endTime - beginTime;
			long mid = (endTime + beginTime)/2;
		
	    	// The zoom scales the window around its midpoint by expandFactor. For example,
	    	// 700–1700 with factor 2 has mid 1200 and duration 1000, so the window becomes
	    	// 200–2200.
	    	beginTime = (long) (mid - duration * (expandFactor) / 2.0);
	    	endTime = (long) (mid + duration * (expandFactor) / 2.0);
			
	    	// The video range is given the bare event bounds, not the padded window.
	    	updateVideoTimeRange(eventBeginTime, eventEndTime);
			getValidDatasAndColorsInEvent(beginTime, endTime);
			canvas.redraw();
		}
	}

	@Override
	protected void initialize() {
		// A four-column grid is used. Children fill cells in creation order, so the order of the
		// create calls below sets where each widget lands.
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 4;
		setLayout(gridLayout);
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessVerticalSpace = true;
		gridData.verticalAlignment = GridData.FILL;
		setLayoutData(gridData);
		
		// column 1
		createLabel("Variables");
		createEventGroup();
		// column 2
		createLabel("Event value");
		
		
		// column 3
		createControlGroup(this, 1, 2);

		// column 1
		String[] dataNames = MultiDataSet.getMultiDataSet()
			.getContDataSetNames();
		variableTable = createVariableTable(dataNames, 1, 2);
		// column 2
		dataNames = MultiDataSet.getMultiDataSet().getEventDataSetNames();
		eventTable = createEventTable(dataNames, 1, 2);
		tableEventValues = createTableEventValues(null, 1, 2);
		
		// column 3
		dataNames = MultiDataSet.getMultiDataSet().getEventDataSetNames();
		createCanvas(this, 1, 1);
		
		createFakeToolTip();
		
		
	}
	
	/******************************/
	/***** control *******/
	protected void createControlGroup(Composite parent, int horizontalSpan,
			int verticalSpan) {
		// One group stacks the zoom controls, the scale checkboxes and the event-bar controls
		// vertically.
		Group group = new Group(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		group.setLayout(gridLayout);
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.horizontalSpan = horizontalSpan;
		gridData.verticalSpan = verticalSpan;
		group.setLayoutData(gridData);
		createZoomGroup(group, 1, 1, 5);
		createGrpScale(group);
		String[] dataNames = MultiDataSet.getMultiDataSet()
				.getEventDataSetNames();
		createEventBarCtrlGroup(group, dataNames);
	}


	private void createGrpScale(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 5;
		group.setLayout(gridLayout);
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		
		group.setLayoutData(gridData);
		creatButtonForSetScaleForGray(group);
		chbUseSameGrayScale = new Button(group, SWT.CHECK);
		chbUseSameGrayScale.setText("Use Same Gray Scale");
		chbUseSameGrayScale.setBounds(new Rectangle(8, 18, 140, 16));
		chbUseSameGrayScale.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				canvas.redraw();
			}
		});
		
		chbUseSameColorScheme = new Button(group, SWT.CHECK);
		chbUseSameColorScheme.setText("Use Same Color Scheme");
		chbUseSameColorScheme.setBounds(new Rectangle(153, 18, 140, 16));
		// "Same color scheme" starts checked, so the first paint uses one of the first two drawing
		// branches.
		chbUseSameColorScheme.setSelection(true);
		chbUseSameColorScheme.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				canvas.redraw();
			}
		});
		
		chbEqualTimeRange = new Button(group, SWT.CHECK);
		chbEqualTimeRange.setText("Using Equal Time Range");
		
		chbEqualTimeRange.addSelectionListener(new SelectionAdapter() {
            		@Override
            		public void widgetSelected(SelectionEvent e) {
            			// Toggling the box recomputes the window from the current event selection.
            			tableEventValuesSelectionChanged();
                		canvas.redraw();
            		}
        	});
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		Display.getDefault().asyncExec(new Runnable(){
            		public void run(){
                		// The queued run may execute after the clock is gone or the canvas is
                		// disposed, so both cases return early.
                		if (Lausiv.masterTime == null)
                			return;                
                
                		if (canvas.isDisposed())
                			return;
                
                		GC gc = new GC(canvas);
                		GraphWithHistogramAndEventParameter GraphParameter = new GraphWithHistogramAndEventParameter();
                
                		//get the new postion
                		double time = Lausiv.masterTime.getTime()-beginTime;
                		double timerange = endTime-beginTime;
                		float percentPosistion = (float) (time/timerange);
                
                		//compare
                		if (0<percentPosistion &&percentPosistion<1) {
                			newPlayheadPosistion = percentPosistion;
                			// Drawing the old marker again with XOR erases it before the new one
                			// is drawn. Times at or beyond the window edges erase the marker and
                			// reset both positions to -1.
                			if (oldPlayheadPosistion != -1) {
                				drawPlayheadTick(gc, GraphParameter, oldPlayheadPosistion );
                			}
                			drawPlayheadTick(gc,GraphParameter,newPlayheadPosistion);
                			oldPlayheadPosistion = newPlayheadPosistion;
                		} else {
                			if (oldPlayheadPosistion != -1) {
                				drawPlayheadTick(gc, GraphParameter, oldPlayheadPosistion );
                			}
                			oldPlayheadPosistion = -1;
                			newPlayheadPosistion = -1;
                		}
                		// The GC was created here, so it is disposed here.
                		gc.dispose();
            		}
		});
	}
	private void drawPlayheadTick(GC gc, GraphWithHistogramAndEventParameter gp, float percentPosistion) {
		if (gc.isDisposed()) {
			return;
		}
		// The usable width loses 120 pixels for each histogram shown, matching the rectangles laid
		// out in canvasRedraw. For example, client width 800, offsets 50 and 30, and both
		// histograms give 800−80−240 = 480.
		int drawWidth = canvas.getClientArea().width - gp.getLeftOffset() - gp.getRightOffset();
		if (isGlobalHistogramSelected()) {
			drawWidth = drawWidth - 120;
		}
		if (isLocalHistogramSelected()) {
			drawWidth = drawWidth - 120;
		}
		int[] pointArray = new int[6];
		// The triangle points down: the apex sits 10 px above the top offset and a 14-px-wide base
		// sits 17 px above it.
		pointArray[0] = (int) (gp.getLeftOffset() + percentPosistion * drawWidth);
		pointArray[1] = gp.getTopOffset() - 10;

		pointArray[2] = pointArray[0] + 7;
		pointArray[3] = gp.getTopOffset() - 17;
		
		pointArray[4] = pointArray[0] - 7;
		pointArray[5] = gp.getTopOffset() - 17;
		
		// XOR drawing so that painting the same tick again erases it
		gc.setXORMode(true);
		// The background colour is restored so later fills on the same GC are unaffected.
		Color oldColor = gc.getBackground();
		gc.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		gc.fillPolygon(pointArray);
		gc.setBackground(oldColor);
		gc.setXORMode(false);
	}
	
	/**
	 * Entries follow the checked rows in table order, lining up with tsDatasValid. A name with no
	 * colour map adds a null entry, since HashMap.get returns null.
	 */
	protected ArrayList<Map<Integer, Color>> getCheckedArrayListOfMapOfColors() {
		ArrayList<Map<Integer, Color>> alOfMapOfColors = new ArrayList<Map<Integer, Color>>();
		for (int i = 0; i < variableTable.getItemCount(); i++) {
			if (variableTable.getItem(i).getChecked()) {
				Map<Integer, Color> map = mapOfNameAndCategoryColors.get(variableTable.getItem(i).getText()); 
				alOfMapOfColors.add(map);
			}
		}
		return alOfMapOfColors;
	}
	
	/**
	 * Keyed by variable name; each value maps a category value to its colour.
	 */
	protected Map<String, Map<Integer, Color>> mapOfNameAndCategoryColors = new HashMap<String, Map<Integer, Color>>();
	// widgets 
	private Button chbUseSameColorScheme = null;
	private Button chbUseSameGrayScale = null;
	private Button chbEqualTimeRange = null;
	
	/**
	 * Marker positions as fractions of the plot width, strictly between 0 and 1, or -1 when no
	 * marker is drawn.
	 */
	protected float newPlayheadPosistion, oldPlayheadPosistion;
	private Timer timer;

	
}
