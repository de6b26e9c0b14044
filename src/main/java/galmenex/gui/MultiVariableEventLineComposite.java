/*
 * Plots the checked continuous variables as line charts over the current time window, optionally
 * with 120-pixel histogram columns for the selected variable to the right, and draws event bars
 * beneath. A Swing timer fires every 100 ms and hands work to the SWT UI thread, which reads the
 * player's master time, turns it into a fraction of the window and moves a small triangle playhead
 * above the chart. The triangle is drawn in XOR mode, so drawing it again at the same place erases
 * it. oldPlayheadPosistion records the tick now on screen and newPlayheadPosistion the latest
 * position, with -1 meaning none. A full repaint draws the current tick again and restarts the
 * timer.
 */
package galmenex.gui;

import galmenex.dataSource.MultiDataSet;
import galmenex.dataSource.TimeSeriesData;
import galmenex.exception.DataTimeRangeOutOfBoundsException;
import galmenex.util.Axis;
import galmenex.util.GraphWithHistogramAndEventParameter;
import galmenex.util.VariableColors;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

import net.vellaren.swtvideo.viewer.Lausiv;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;

/**
 * This class implements a multi variable and multi event GUI composite
 * It extends the abstract composite MultiVariableEventComposite
 * It implements methods such that it visualizes multi time series and multi
 * events in line charts. It also provides an userinterface, which enable users 
 * to have more customized view. 
 * The graph also is dynamically change to reflect the playhead of the Lausiv player
 */

public class MultiVariableEventLineComposite extends MultiVariableEventComposite implements ActionListener {

	/**
	 * Latest playhead fraction of the time window, strictly between 0 and 1, or -1 when the master
	 * time lies outside the window.
	 */
	protected float newPlayheadPosistion;
	/**
	 * Fraction at which a tick is currently drawn on the canvas, kept so the next update can XOR
	 * it away; -1 means no tick is on screen.
	 */
	protected float oldPlayheadPosistion;
	
	private Timer timer;
	
	public MultiVariableEventLineComposite(Composite parent, int style) {
		super(parent, style);
		parent.addListener(SWT.Close, new Listener(){
		    public void handleEvent(Event e) {
		    	clearHighlights();
		    }
		  });
		
		initialize();
		
		newPlayheadPosistion = -1;
		oldPlayheadPosistion = -1;
		
		timer = new Timer(100, this);
		timer.start();
		
		this.addDisposeListener(new DisposeListener(){

			public void widgetDisposed(DisposeEvent e) {
				timer.stop();
			}	
		});
	}
	
	
	/**
	 * this method is inherited from MultiVariableEventComposite
	 * It draws the time series chart on the composite canvas
	 * @param e. this PaintEvent is used to obtain graphics context for drawing
	 */
	
	@Override
	protected void canvasRedraw(PaintEvent e) {
		// The timer is paused while painting and is restarted at the end only if there is variable
		// or event data, so an empty chart gets no playhead updates.
		timer.stop();
		
		if(this.tsDatasValid!=null){
			Rectangle rt = this.getRectangleForDraw();
			
			arrayListOfRectangles = Axis.drawLineGraphInEvent(this.tsDatasValid, new GraphWithHistogramAndEventParameter(), 
					 rt, e.gc,this.colorsValid, 12, 10 , this.beginTime, this.endTime);
			
			// Each histogram column is a 120-pixel strip placed right of the previous area,
			// matching the 120 pixels drawPlayheadTick subtracts for each selected histogram.
			rt = new Rectangle(rt.x+rt.width, rt.y, 120, rt.height);
			
			if(isLocalHistogramSelected()){
				int selectedIndex = this.variableTable.getSelectionIndex();
				TimeSeriesData[] tsDatas= new TimeSeriesData[1];
				Color[] colors= new Color[1];
				// The local histogram needs the selected row to be checked, because tsDatasValid
				// holds only checked variables; getSelectedIndexInCheckedItems maps the table row
				// to its slot there.
				if(selectedIndex!=-1&&this.variableTable.getItem(selectedIndex).getChecked()){
					tsDatas[0] = this.tsDatasValid[getSelectedIndexInCheckedItems()];
					if(this.totalVariableColors.size() > selectedIndex)
						colors[0] = this.totalVariableColors.get(selectedIndex);
					else
						colors[0] = VariableColors.getColor(this, selectedIndex);
					Axis.fillHistogramGraph(tsDatas, new GraphWithHistogramAndEventParameter(), rt, e.gc, colors);
				}
				rt = new Rectangle(rt.x+rt.width, rt.y, 120, rt.height);
			}
			
			if(isGlobalHistogramSelected()){
				int selectedIndex = this.variableTable.getSelectionIndex();
				TimeSeriesData[] tsDatas= new TimeSeriesData[1];
				Color[] colors= new Color[1];
				if(selectedIndex!=-1){
					try {
						// The global histogram fetches the selected variable by name with
						// arguments 0, 0 rather than the current window, and the row need not be
						// checked; if the fetch throws, tsDatas[0] stays null.
						tsDatas[0]= MultiDataSet.getMultiDataSet().getTimeSeriesData(variableTable.getItem(selectedIndex).getText(), 0, 0);
					} catch (DataTimeRangeOutOfBoundsException e1) {
					}
					colors[0] = this.totalVariableColors.get(selectedIndex);
					Axis.fillHistogramGraph(tsDatas, new GraphWithHistogramAndEventParameter(), rt, e.gc, colors);
				}
			}
		}
		
		// By operator precedence this reads (valid data, or event data with timeRangeWasSet) and a
		// known playhead; the repaint has wiped the XOR tick, so it is drawn again and recorded as
		// on screen.
		if((this.tsDatasValid!=null || this.tsDatasEventInEvent!=null && timeRangeWasSet)
				&&newPlayheadPosistion!=-1){
			drawPlayheadTick(e.gc,new GraphWithHistogramAndEventParameter(), newPlayheadPosistion);
			oldPlayheadPosistion = newPlayheadPosistion;
		}
		
		if(this.tsDatasEventInEvent!=null){
			
			TimeSeriesData tsData = null;
			
			Rectangle rt = this.getRectangleForDraw();
			
			try {
				tsData = MultiDataSet.getMultiDataSet().
				getTimeSeriesData("Speech Event Coding",beginTime,endTime);
			} catch (DataTimeRangeOutOfBoundsException de) {
				System.out.println("DataTimeRangeOutOfBoundsException Exception");
			}
			
			speechTexts = MultiDataSet.getMultiDataSet().getSpeechTexts(beginTime, endTime);
			
			arrayListOfRectanglesForEvent = Axis.drawTimeSeriesEvent(this.tsDatasEventInEvent, tsData,
					speechTexts, new GraphWithHistogramAndEventParameter(), 
					 rt, e.gc,this.colorsEventInEvent ,
					 colorTranparency, cCombo, this.beginTime, this.endTime);
		}
		
		if(this.tsDatasValid!=null || this.tsDatasEvent!=null)
			timer.start();
	}
	
	@Override
	protected void initialize() {
		// Four columns; SWT places children into cells in creation order, so reordering the calls
		// below moves widgets to other cells.
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns=4;
		this.setLayout(gridLayout);
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessVerticalSpace = true;
		gridData.verticalAlignment = GridData.FILL;
		this.setLayoutData(gridData);
		
		createLabel("Variables");
		createEventGroup();
		
		createLabel("Event value");
		
		createControlGroup(this, 1,2);
		
		String[] dataNames = MultiDataSet.getMultiDataSet().getContDataSetNames();
		this.variableTable = createVariableTable(dataNames, 1,2);
		
		dataNames = MultiDataSet.getMultiDataSet().getEventDataSetNames();
		this.eventTable = createEventTable(dataNames, 1,2);
	
		this.tableEventValues = this.createTableEventValues(null, 1,2);
		
		createCanvas(this, 1,1);
		createFakeToolTip();
		
	}
	
	/**
	 * It creates the panel with the user interface for control of graph characteristics:
	 * the zoom group and the event bar control group.
	 * 
	 * @param parent. parent composite;
	 * @param horizontalSpan. horizontal span of the group over composite parent
	 * @param verticalSpan. vertical span of the group over composite parent
	 * 
	 */
	
	protected void createControlGroup(Composite parent, int horizontalSpan, int verticalSpan){
		Group group= new Group(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		group.setLayout(gridLayout);
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.horizontalSpan = horizontalSpan;
		gridData.verticalSpan = verticalSpan;
		group.setLayoutData(gridData);
		
		this.createZoomGroup( group, 1,1,5);
		String[] dataNames = MultiDataSet.getMultiDataSet().getEventDataSetNames();
		this.createEventBarCtrlGroup(group, dataNames);
		
	}
		
	@Override
	protected void getValidDatasAndColors(long beginTime, long endTime){
		
		// The loop relies on the superclass having filled colorsValid with one color per checked
		// variable in table order, and walks it with a separate index: checked rows 1 and 3 get
		// colorsValid[0] and colorsValid[1].
		super.getValidDatasAndColors(beginTime, endTime);
		
		int index = 0;
		for(int i = 0; i<this.variableTable.getItemCount(); i++){
			if(this.variableTable.getItem(i).getChecked()){
				this.variableTable.getItem(i).setForeground(this.colorsValid[index]);
				index ++;
			}else
				this.variableTable.getItem(i).setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		}
	}
	
	/**
	 * Called on the Swing timer thread and only queues work; all canvas drawing runs in the
	 * asyncExec runnable on the SWT thread.
	 */
	public void actionPerformed(ActionEvent actionEvent) {
		Display.getDefault().asyncExec(new Runnable() {
	        public void run() {
	        	
	        	if (null == Lausiv.masterTime) 
	        		return;
	        	
	        	if(canvas.isDisposed()) 
	        		return;
	         
	        	// This GC draws outside a paint event and is disposed at the end of the runnable.
	        	GC gc = new GC(canvas);
	        	
	        	GraphWithHistogramAndEventParameter GraphParameter = new GraphWithHistogramAndEventParameter();
				   
				double time = Lausiv.masterTime.getTime() - beginTime;
				double timerange =  endTime - beginTime;
				// Fraction of the window elapsed: with beginTime 1000, endTime 5000 and master
				// time 2000 it is 1000/4000 = 0.25. A zero-length window gives an infinity or NaN,
				// which fails the exclusive range test below.
				float percentPosistion = (float) (time/timerange);
				    
				if(0F < percentPosistion && percentPosistion < 1F) {
				       newPlayheadPosistion = percentPosistion;
				 
				 		// Drawing the old tick again in XOR mode erases it before the new one is
				 		// drawn.
				 		if(oldPlayheadPosistion !=-1)
				 	
				 			drawPlayheadTick(gc, GraphParameter, oldPlayheadPosistion);                  
				 		
				        drawPlayheadTick(gc, GraphParameter, newPlayheadPosistion);
				        oldPlayheadPosistion = newPlayheadPosistion;
				} 
				     // Erase the last position the playhead had and clear old and new playhead positions
				 // if the playhead is not currently in the time series range.
				else {
					if(oldPlayheadPosistion !=-1)
						drawPlayheadTick(gc, GraphParameter, oldPlayheadPosistion);                  
					
					oldPlayheadPosistion = -1;
				    newPlayheadPosistion = -1;
				}	   
				gc.dispose();
	        }
	    });	
	}
	
	private void drawPlayheadTick(GC gc,GraphWithHistogramAndEventParameter gp, float percentPosistion){
		if(gc.isDisposed()) return;
		
		// Horizontal span of the plot: client width minus both side offsets and 120 pixels per
		// shown histogram. With width 800, offsets 50 and 30 and the local histogram on, it is 800
		// - 80 - 120 = 600, so fraction 0.25 puts the apex at x = 50 + 150 = 200.
		int drawWidth = this.canvas.getClientArea().width -	gp.getLeftOffset() - gp.getRightOffset();
		
		if(this.isGlobalHistogramSelected()) drawWidth-=120;
		if(this.isLocalHistogramSelected()) drawWidth-=120;
		int[] pointArray = new int[6];
		
		// Downward triangle: apex 10 pixels above the top offset, base 14 pixels wide and 17
		// pixels above it.
		pointArray[0] = (int) (gp.getLeftOffset() + percentPosistion*drawWidth);
   		pointArray[1] = gp.getTopOffset() - 10;
   		pointArray[2] = pointArray[0] + 7;
   		pointArray[3] = gp.getTopOffset() - 17;
   		pointArray[4] = pointArray[0] - 7;
   		pointArray[5] = gp.getTopOffset() - 17;
   		
		// XOR with white makes each fill reversible; the previous background and XOR mode are
		// restored afterwards so other drawing with this GC is unaffected.
		gc.setXORMode(true);
		Color oldColor = gc.getBackground();
		gc.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

		gc.fillPolygon(pointArray);
		
		gc.setBackground(oldColor);
		gc.setXORMode(false);
	}
}
