/*
 * SWT composite holding one canvas that paints time-series data and event markers between
 * beginTime and endTime using the Axis helpers. Data arrives through a constructor or setData, and
 * the paint listener reads the fields on every repaint, so calling setData and then redrawing the
 * canvas updates the picture. Series are drawn in grey levels when no per-series colours are
 * given, and otherwise as a stacked multi-colour area graph. Events are drawn after the series, so
 * they appear over them. maxIntervalOfEvent, eventIndex and groupIndex are only stored and
 * returned here; they do not affect painting.
 */
package galmenex.gui;

import galmenex.dataSource.TimeSeriesData;
import galmenex.exception.DataNotAlignedException;
import galmenex.util.Axis;
import galmenex.util.GraphWithHistogramAndEventParameter;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class EventComposite extends Composite {
	
	/**
	 * These static sizes are read when a canvas is built, so changing them affects only composites
	 * created afterwards.
	 */
	public static int CANVAS_WIDTH = 400;
	public static int CANVAS_HEIGHT = 200;
	
	public EventComposite(Composite parent, int style) {
		super(parent, style);
		initialize();
	}
	
	/**
	 * Passes null data colours, so this composite always uses the grey-level drawing.
	 */
	public EventComposite(Composite parent, int style, TimeSeriesData[] tsDatas, TimeSeriesData[] tsEvents, Color[] eventColors, long maxIntervalOfEvent, long beginTime, long endTime) {
		super(parent, style);
		setData(tsDatas, null, tsEvents, eventColors, maxIntervalOfEvent, beginTime, endTime);
		initialize();		
	}

	public EventComposite(Composite parent, int style, TimeSeriesData[] tsDatas, Color[] datasColors, TimeSeriesData[] tsEvents, Color[] colors, long maxIntervalOfEvent, long beginTime, long endTime) {
		super(parent, style);
		setData(tsDatas, datasColors, tsEvents, colors, maxIntervalOfEvent, beginTime, endTime);
		initialize();		
	}	
	private void initialize() {
		// This is only the initial size; the canvas size under GridLayout comes from the width and
		// height hints below.
		setSize(new Point(400, 210));
		GridLayout gridLayout = new GridLayout();
		setLayout(gridLayout);
		createCanvas();
	}
	
	protected void createCanvas()
	{
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		gridData.widthHint = CANVAS_WIDTH;
		gridData.heightHint = CANVAS_HEIGHT;
		
		canvas = new Canvas(this, 0);
		canvas.setLayoutData(gridData);
		// The background Color is allocated here, so it is disposed together with the canvas.
		final Color background = new Color(Display.getCurrent(), 255, 253, 253);
		canvas.setBackground(background);
		canvas.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				background.dispose();
			}
		});
		canvas.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
							
				if( tsDatas != null )
                {						
					// When no per-series colours are given, the grey-level graph is drawn.
					if(datasColors == null)
					{						
						Axis.drawGrayLevelGraphInEvent(tsDatas, new GraphWithHistogramAndEventParameter(), canvas.getClientArea(), e.gc, 12, true, true, beginTime, endTime); 
					}
					else{ // draw the graph with multi color information
						
						//draw graph with stacked style
						try{
							// Stacking requires aligned series; if they are not aligned, the
							// exception text is drawn at the top-left instead of the graph.
							Axis.fillMultiAreaGraph(tsDatas, new GraphWithHistogramAndEventParameter(), canvas.getClientArea(), e.gc, datasColors, 12, 10);
						}
						catch(DataNotAlignedException ex){							
							e.gc.drawText(ex.toString(), 5, 5);
						}
					}
				}
				
				if( tsEvents != null )
                {
					Axis.drawTimeSeriesEvent(tsEvents, new GraphWithHistogramAndEventParameter(), canvas.getClientArea(), e.gc, eventsColors, beginTime, endTime);
				}
			}
		});			
	}
	
	/**
	 * Stores the given references as they are and does not repaint.
	 */
	public void setData(TimeSeriesData[] tsDatas, Color[] datasColors, TimeSeriesData[] tsEvents, Color[] eventsColors, long maxIntervalOfEvent, long beginTime, long endTime)
	{
		this.tsDatas = tsDatas;
		this.datasColors = datasColors;
		this.tsEvents = tsEvents;
		this.eventsColors = eventsColors;
		this.maxIntervalOfEvent = maxIntervalOfEvent;
		this.beginTime = beginTime;
		this.endTime = endTime;
	}
	
	public Canvas getCanvas()
	{
		return canvas;
	}
	
	public long getBeginTime()
	{
		return beginTime;
	}
	
	public long getEndTime()
	{
		return endTime;
	}
	
	public TimeSeriesData[] getTsDatas()
	{
		return tsDatas;
	}
	
	public Color[] getDatasColors()
	{
		return datasColors;
	}

	public TimeSeriesData[] getTsEvents()
	{
		return tsEvents;
	}
	
	public Color[] getEventsColors()
	{
		return eventsColors;
	}
	
	public void setEventIndex(int eventIndex)
	{
		this.eventIndex = eventIndex;
	}	
	public int getEventIndex()
	{
		return eventIndex;
	}
	public void setGroupIndex(int groupIndex)
	{
		this.groupIndex = groupIndex;
	}	
	public int getGroupIndex()
	{
		return groupIndex;
	}
	
	protected Canvas canvas = null;
	protected long maxIntervalOfEvent = 0;
	protected long beginTime = 0;
	protected long endTime = 0;
	protected TimeSeriesData[] tsDatas = null;	
	protected Color[] datasColors = null;
	protected TimeSeriesData[] tsEvents = null;
	protected Color[] eventsColors = null;
	protected int eventIndex = 0;
	protected int groupIndex = 0;
}
