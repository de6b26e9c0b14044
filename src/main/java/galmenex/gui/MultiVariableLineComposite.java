/*
 * Shows the checked continuous variables as a multi-line graph over a time range, with optional
 * histogram strips to its right, event and speech-text rows, and a moving playhead. The
 * constructor adds the Y-axis menu items, builds the tables and canvas in initialize, then starts
 * a 100 ms Swing timer. Each timer firing posts a task to the display thread. That task maps the
 * master video time to a fraction of the shown range and moves an XOR-drawn tick, while
 * canvasRedraw repaints everything and redraws the tick. The Y-axis menu items, rangeOfUser and
 * the min and max fields decide which scaling canvasRedraw uses.
 */
package galmenex.gui;

import galmenex.dataSource.MultiDataSet;
import galmenex.dataSource.TimeSeriesData;
import galmenex.event.TimeRangeChangeListener;
import galmenex.exception.DataTimeRangeOutOfBoundsException;
import galmenex.util.Axis;
import galmenex.util.GraphWithHistogramAndEventParameter;
import galmenex.util.GraphWithHistogramParameter;
import galmenex.util.InputYAxisRangeComposite;
import galmenex.util.RangeOfYAxis;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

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

public class MultiVariableLineComposite extends MultiVariableResizableComposite
	implements TimeRangeChangeListener,ActionListener{
	
	/**
	 * Playhead positions as fractions of the drawn time range, strictly between 0 and 1, with -1
	 * meaning no tick; the new one is drawn next, the old one is what is on screen and must be
	 * XOR-drawn again to erase it.
	 */
	protected float newPlayheadPosistion;
	protected float oldPlayheadPosistion;
	/**
	 * Drives playhead updates; it is stopped while painting and when the composite is disposed.
	 */
	private Timer timer = null ;
	
	public MultiVariableLineComposite(Composite parent, int style) {
		super(parent, style);
		// The two Y-axis menu items are added to the context menu ahead of the items added in
		// initialize.
		btnIsSameYAxis  = createContextMenuItemForScale();
		btnIsInputedYAxis  = createContextMenuItemForInputScale();
		
		initialize();
		super.createFakeToolTip();
		// MouseEventListener in the parent class resizes through this field, so it must be set
		// before any mouse event arrives.
		this.multiVariableResizableComposite = this;
		
		newPlayheadPosistion = -1; // no position is drawn
		oldPlayheadPosistion = -1; // no posistion is drawn before
		// update the playhead every 100 ms
		timer = new Timer(100,this);
		timer.start();
		
		// stop the timer when the composite is disposed
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				// run() also returns early once the canvas is disposed, covering tasks already
				// posted before the stop.
				timer.stop();
			}
		});
		
	}
	
	protected void initialize()
	{
		GridLayout gridLayout = new GridLayout();
		// Four columns match the four header labels created below.
		gridLayout.numColumns = 4;
		setLayout(gridLayout);
		
		// Each event type gets its own MouseEventListener, but they share the enclosing
		// composite's prev field, so a press seen by one is used by the move handler.
		this.addListener(SWT.MouseDown, new MouseEventListener());//resize this window
		this.addListener(SWT.MouseUp, new MouseEventListener());
		this.addListener(SWT.MouseMove, new MouseEventListener());
		
		createLabel("Variables");
		createLabel("Events");
		createLabel("Right click for color selection dialog and histogram options");
		createLabel("");// empty label for the fourth column
		btnPartHistogram = createContextMenuItem("Histogram of Reverse Highligthed Variable");
		btnTotalHistogram = createContextMenuItem("Histogram of Checked Variables");
		createContextMenuItemForInputBinNumber();
		btnHighlightVideo = createContextMenuItem("Highlight Events in Video");
		// Highlighting starts on; the menu item's listener then loads or clears video highlights
		// according to isVideoHighlighting.
		setVideoHighlighting(true);
		btnHighlightVideo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if( isVideoHighlighting()){
				loadHighlights();
				}else{
					clearHighlights();
				}
			}
		});
		
		String[] dataNames = MultiDataSet.getMultiDataSet().getContDataSetNames();
		
		variableTable = this.createVariableTable(dataNames,1,1);
		variableTable.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Choosing a different variable drops any user-entered Y range by replacing
				// rangeOfUser with a new RangeOfYAxis.
				rangeOfUser  = new RangeOfYAxis();
			}
		});
		
		dataNames = MultiDataSet.getMultiDataSet().getEventDataSetNames();
		eventTable = this.createEventTable(dataNames,1,1);
		
		createCanvas(this, 2, 1);
	}
	
	//draw the line, event and histogram region
	protected void canvasRedraw(PaintEvent e){
		// The timer stays stopped during the paint and is restarted at the end only if there is
		// continuous or event data to show.
		timer.stop();
				
		if (tsDatasValid != null) {
			Rectangle rt = this.getRectangleForDraw();
			
			// A valid user range wins, then the shared bounds when the same-axis item is checked,
			// otherwise the overload without bounds scales the lines; with a set time range
			// beginTime and endTime are passed as well.
			if( timeRangeWasSet ){
				if( this.rangeOfUser.isValid()){
					arrayListOfRectangles = Axis.drawMultiLineGraph(this.rangeOfUser.getMin(),this.rangeOfUser.getMax(),tsDatasValid,new GraphWithHistogramAndEventParameter(), rt,e.gc,  
							 colorsValid,12,10,beginTime,endTime);
				}else if( this.btnIsSameYAxis.getSelection() ){
					arrayListOfRectangles = Axis.drawMultiLineGraph( minValueOfYAxis,maxValueOfYAxis,tsDatasValid,new GraphWithHistogramAndEventParameter(), rt,e.gc,  
							 colorsValid,12,10,beginTime,endTime);
			  	}else{
					arrayListOfRectangles = Axis.drawMultiLineGraph(tsDatasValid,new GraphWithHistogramAndEventParameter(), rt,e.gc, 
							 colorsValid,12,10,beginTime,endTime);
			  	}
			}else{
				if( this.rangeOfUser.isValid()){
					arrayListOfRectangles = Axis.drawMultiLineGraph(this.rangeOfUser.getMin(),this.rangeOfUser.getMax(),tsDatasValid,new GraphWithHistogramAndEventParameter(),rt,e.gc, 
							  		 	 colorsValid,12,10);
				}else if( this.btnIsSameYAxis.getSelection() ){
					arrayListOfRectangles = Axis.drawMultiLineGraph(minValueOfYAxis,maxValueOfYAxis,tsDatasValid,new GraphWithHistogramAndEventParameter(),rt,e.gc, 
						  		 	 colorsValid,12,10);
				}else{
					arrayListOfRectangles = Axis.drawMultiLineGraph(tsDatasValid,new GraphWithHistogramAndEventParameter(),rt,e.gc, 
							 colorsValid,12,10);
				}
			}
	
			// Histograms sit in 120 px strips right of the graph area, which is why
			// drawPlayheadTick subtracts 120 for each one shown.
			rt = new Rectangle(rt.x + rt.width, rt.y, 120, rt.height);
			GraphWithHistogramParameter ghp = new GraphWithHistogramParameter(binNumber, rt.height);
		      
		   	// The local histogram covers only the selected table row, and only if that row is
		   	// checked, colored by the row's index; the strip shifts right even when nothing was
		   	// drawn, so the global histogram takes the second slot when both are on.
		   	if(isLocalHistogramSelected()) {
		   		int selectedIndex = variableTable.getSelectionIndex();
				TimeSeriesData[] tsDatas = new TimeSeriesData[1];
				Color[] colors = new Color[1];
				if(selectedIndex != -1 && variableTable.getItem(selectedIndex).getChecked()){	
					try {
						tsDatas[0] = MultiDataSet.getMultiDataSet().getTimeSeriesData(variableTable.getItem(selectedIndex).getText(),0,0);
					} catch (DataTimeRangeOutOfBoundsException e1) {
					}
					colors[0] = this.totalVariableColors.get(selectedIndex);
					// The user range is passed maximum first.
					if(rangeOfUser.isValid() ){
						Axis.fillHistogramGraph(tsDatas,rangeOfUser.getMax(),rangeOfUser.getMin(),ghp,rt,e.gc, 
											 colors);
					}else{
						Axis.fillHistogramGraph(tsDatas, ghp, rt, e.gc,colors);
					}
				}
				rt = new Rectangle(rt.x + rt.width, rt.y, 120, rt.height);
		   	}
		   	
		   	if(isGlobalHistogramSelected()) {
		   		// The global histogram takes every valid series, drawn in the first variable's
		   		// color.
		   		TimeSeriesData[] tsDatas = getValidDatas(0,0);
		   		Color[] colors = new Color[1];
		   		if( tsDatas != null ){	
		   			colors[0] = this.totalVariableColors.get(0);
		   			if(rangeOfUser.isValid() ){
						Axis.fillHistogramGraph(tsDatas,rangeOfUser.getMax(),rangeOfUser.getMin(),ghp,rt,e.gc, 
										 colors);
		   			}else{
		   				Axis.fillHistogramGraph(tsDatas, ghp, rt, e.gc, colors);
		   			}
		   		}
		   	}
		}
		
		//redraw playhead
		if((tsDatasValid != null || (totalTsDatasEvent !=null && timeRangeWasSet)) && newPlayheadPosistion != -1 ){
			// Drawn when there are continuous lines, or events with a set time range; recording it
			// as old lets the next timer pass erase it by XOR before drawing the next tick.
			drawPlayheadTick(e.gc,new GraphWithHistogramAndEventParameter(),newPlayheadPosistion);
			oldPlayheadPosistion = newPlayheadPosistion;
		}
		
		if (tsDatasEvent != null) {
			Rectangle rt = getRectangleForDraw();
			TimeSeriesData tsData = null;
			
			try {
				// The fixed-name speech coding series and the speech texts are fetched for the
				// current range; on an out-of-range error the message is printed and a null series
				// is passed on.
				tsData = MultiDataSet.getMultiDataSet().getTimeSeriesData("Speech Event Coding",beginTime,endTime);
			} catch (DataTimeRangeOutOfBoundsException de){
				System.out.println("DataTimeRangeOutOfBoundsException Exception");
			}
			
			speechTexts = MultiDataSet.getMultiDataSet().getSpeechTexts(beginTime,endTime);
			arrayListOfRectanglesForEvent = Axis.drawTimeSeriesEvent(tsDatasEvent, tsData, speechTexts,new GraphWithHistogramAndEventParameter(),
					rt,  e.gc, colorsEvent,colorTranparency,beginTime,endTime);
		}
		if(tsDatasValid != null || totalTsDatasEvent != null){
			timer.start();
		}
	}

	//get the valid data and necessary properties for multi-graph
	protected void getValidDatasAndColors(long beginTime ,long endTime) {
		// After the base class fills the valid series and colors, the shared Y bounds are taken
		// over all variable names for the same-axis mode.
		super.getValidDatasAndColors(beginTime, endTime);
		this.maxValueOfYAxis = MultiDataSet.getMultiDataSet().getMaxValue(this.getTotalVariableNames());
		this.minValueOfYAxis = MultiDataSet.getMultiDataSet().getMinValue(this.getTotalVariableNames());
		// index counts checked rows only, so with rows A, B, C and A and C checked, A gets
		// colorsValid[0] and C gets colorsValid[1]; this relies on one color per checked row in
		// table order, and unchecked rows go back to black.
		int index = 0;
		for (int i = 0;i< variableTable.getItemCount();i++) {
			if(variableTable.getItem(i).getChecked()){
				variableTable.getItem(i).setForeground(colorsValid[index]);
				index++;
			}else{
				variableTable.getItem(i).setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
			}
		}
	}
	
	/********************************************
	 * 	playhead related methods
	 * 
	 */
	public void actionPerformed(ActionEvent arg0) {
		// the timer fires outside the UI thread, so the drawing is handed to the display
		Display.getDefault().asyncExec(new Runnable() {
			
			public void run() {
				
				// Without a master clock there is nothing to place the playhead against.
				if( Lausiv.masterTime == null) {
					return ;
				}
				
				if (canvas.isDisposed())
				{
					return;
				}
				double start ;
				double end ;
				// Without a set time range the span runs from the smallest column-1 value in any
				// series' first row to the largest column-1 value in any last row.
				if( !timeRangeWasSet ){
					if( tsDatasValid == null ){
						return ;
					}
					start = Double.MAX_VALUE;
					end = -Double.MAX_VALUE;
					for( int index = 0 ; index < tsDatasValid.length ; index++ ){
						if( tsDatasValid[index] != null ){
							double d [][] = tsDatasValid[index].getData();
							if(d != null){
								if(d[0][1] < start ){
									 start = d[0][1];
								}
								if(d[d.length-1][1] > end ){
									end = d[d.length-1][1];
								}
							}
						}
					}
				}else{
					start = getBeginTime();
					end = getEndTime();
				}
				// This GC draws straight onto the canvas outside a paint event and is disposed at
				// the end of run().
				GC gc = new GC(canvas);
				
				GraphWithHistogramAndEventParameter GraphParameter = new GraphWithHistogramAndEventParameter();
		
				double time = Lausiv.masterTime.getTime() - start;
				double timerange = end - start;
				// float is enough for video image
				float percentPosistion = (float)(time/timerange);
				
				// Only fractions strictly inside move the tick; a zero range gives an infinite or
				// NaN fraction, which fails this test, so the old tick is erased and both
				// positions reset to -1.
				if( 0 < percentPosistion && percentPosistion < 1  )
				{
					newPlayheadPosistion = percentPosistion;
					// Drawing the old position again under XOR removes it before the new tick
					// appears.
					if( oldPlayheadPosistion != -1){
						drawPlayheadTick(gc,GraphParameter,oldPlayheadPosistion);
					}
					drawPlayheadTick(gc,GraphParameter,newPlayheadPosistion);
					oldPlayheadPosistion = newPlayheadPosistion;
				} else {
					if( oldPlayheadPosistion != -1){
						drawPlayheadTick(gc,GraphParameter,oldPlayheadPosistion);
					}
					oldPlayheadPosistion = -1 ;
					newPlayheadPosistion = -1;
				}
				
				gc.dispose();
			}
		});

	}

	/**
	 * Draws a downward-pointing triangle above the plot and a vertical line under it at the given
	 * fraction of the plot width; if client width minus both offsets is 600 and one histogram is
	 * shown, drawWidth is 480 and 0.25 puts the tip at leftOffset + 120.
	 */
	private void drawPlayheadTick(GC gc,GraphWithHistogramAndEventParameter gp,float percentPosistion){
		if(gc.isDisposed())
			return;
		// leave out the space taken by the histograms
		int drawWidth = canvas.getClientArea().width - gp.getLeftOffset() - gp.getRightOffset();
		if( isGlobalHistogramSelected()){
			drawWidth = drawWidth -120;
		}
		if( isLocalHistogramSelected()){
			drawWidth = drawWidth -120;
		}
	
		int[] pointArray = new int[6];
		// The tip is at the top offset minus 10 and the 14 px wide base at minus 17; the line runs
		// from the base to 150 px below the top offset.
		pointArray[0] = (int) (gp.getLeftOffset()+ (percentPosistion * drawWidth));  
		pointArray[1] = gp.getTopOffset()-10;
		pointArray[2] = pointArray[0]+7;  
		pointArray[3] = gp.getTopOffset()-17;
		pointArray[4] = pointArray[0]-7; 
		pointArray[5] = gp.getTopOffset()-17; 
		// XOR mode: drawing the same tick again erases it
		gc.setXORMode(true);
		// The previous background is restored so later drawing with this GC is unaffected.
		Color oldColor = gc.getBackground();
		
				gc.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
				
		gc.fillPolygon(pointArray);
		gc.drawLine(pointArray[0], gp.getTopOffset()-17, pointArray[0],gp.getTopOffset()+150);
		gc.setBackground( oldColor);
		gc.setXORMode(false);
	}
	

	protected  MenuItem createContextMenuItemForScale(){
		// SWT.CHECK keeps a selection state that canvasRedraw reads, so toggling only needs a
		// repaint.
		MenuItem item = new MenuItem(this.contextMenu,SWT.CHECK );
		item.setText("Set All Variables with Same Y-axis");
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				canvas.redraw();	
			}
		});
		return item;
	}

	
	
	protected MenuItem  btnIsSameYAxis = null;
	/**
	 * Bounds over all variable names, refreshed in getValidDatasAndColors.
	 */
	protected double  maxValueOfYAxis;
	protected double  minValueOfYAxis;
	
	protected MenuItem createContextMenuItemForInputScale(){
		MenuItem item = new MenuItem(this.contextMenu,SWT.NONE );
		item.setText("Set Y-axis Ranges...");
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Display display = e.display;
				Shell dialog = new Shell(e.display.getActiveShell(), SWT.APPLICATION_MODAL|SWT.CLOSE|SWT.TITLE|SWT.BORDER|SWT.CENTER);
				// The default range comes from the current valid series and seeds rangeOfUser when
				// that is not valid yet, so the dialog opens with the data's bounds.
				RangeOfYAxis rangeOfDefault =  new RangeOfYAxis();;
				if( tsDatasValid != null){
					rangeOfDefault.setMax(Axis.getMaxValue(tsDatasValid));
					rangeOfDefault.setMin(Axis.getMinValue(tsDatasValid));
				}
				if( rangeOfUser.isValid() == false  ){
					rangeOfUser.setMax(rangeOfDefault.getMax());
					rangeOfUser.setMin(rangeOfDefault.getMin());
				}
				new InputYAxisRangeComposite(dialog,SWT.NONE,rangeOfUser,rangeOfDefault);
				dialog.open();
				// This nested event loop blocks the handler until the modal dialog is disposed, so
				// the redraw below runs only after the dialog closes.
				while (!dialog.isDisposed()) {
					if (!display.readAndDispatch()){
						display.sleep();
					}
				}
				System.out.println(btnIsInputedYAxis.getSelection() + ":" +  rangeOfUser.getMin() + "," +rangeOfUser.getMax());
				canvas.redraw();
			}
		});
		
		return item;
	}
	
	protected MenuItem  btnIsInputedYAxis = null;
	/**
	 * User-entered Y bounds; when valid they override the other scaling modes in canvasRedraw and
	 * set the histogram ranges.
	 */
	protected RangeOfYAxis rangeOfUser = new RangeOfYAxis();
	
}
