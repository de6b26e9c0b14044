package galmenex.gui;

import galmenex.dataSource.MultiDataSet;
import galmenex.dataSource.TimeSeriesData;
import galmenex.event.TimeRangeChangeEvent;
import galmenex.event.TimeRangeChangeListener;
import galmenex.exception.DataTimeRangeOutOfBoundsException;
import galmenex.util.Axis;
import galmenex.util.VariableColors;

import net.vellaren.swtvideo.viewer.Lausiv;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * This class is a base class for multiple variable Charts with Events.
 * It inherits the MultiVariableComposite container class
 */
public abstract class MultiVariableEventComposite extends MultiVariableComposite { 
	MultiVariableEventComposite multiVariableEventComposite=null;
	/**
	 * Constructor for MultiVariableEventComposite
	 * 
	 * @param parent - composite parent of instantiating object
	 * @param style - specify style 
	 */
	public MultiVariableEventComposite(Composite parent, int style) {
		super(parent, style);

	    // Without a master time, videoTimeRange stays null and updateVideoTimeRange does nothing.
	    if(Lausiv.masterTime!=null)
	      videoTimeRange = Lausiv.masterTime.getEventRangeListener(); // The event changes the range of video time
	    multiVariableEventComposite=this;
	        // The MultiDataSet will notify when new files are loaded
	        MultiDataSet.getMultiDataSet().addLoadedFileChangedListener(multiVariableEventComposite);
	        
	        // Unregister on dispose so the shared MultiDataSet stops notifying a disposed widget.
	        addDisposeListener(new DisposeListener(){
	   	         public void widgetDisposed(DisposeEvent e) {
	   	            System.out.println("multiVariableCurveEventComposite disposed");
	   	            MultiDataSet.getMultiDataSet().removeLoadedFileChangedListener(multiVariableEventComposite);
	   	         }
	   	      });
	} 

	protected void canvasRedraw(PaintEvent e) {
	  

	}
	
	protected void initialize() {
	  
	  }


    /*
     * Selection event table
     */
	protected Table createTableEventValues(String[] dataNames, int horizontalSpan, int verticalSpan) {
	     Table table = new Table(this, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
	     GridData gd = new GridData();
	     gd.verticalAlignment = GridData.FILL;
	     gd.heightHint = 200;
	     gd.widthHint = 200;
	     gd.horizontalSpan = horizontalSpan;
	     gd.verticalSpan = verticalSpan;
	     table.setLayoutData(gd);
	        
	     table.setHeaderVisible(true);
	      
	        String[] titles = {"Begin", "End", "Value"};
	        for (int loopIndex = 0; loopIndex < titles.length; loopIndex++) {
	            TableColumn column = new TableColumn(table, SWT.NULL);
	            column.setText(titles[loopIndex]);
	            // Begin and End are 70 pixels wide, and Value is 50.
	            if(loopIndex < 2)
	            {
	                  column.setWidth(70);
	            }
	            else 
	              column.setWidth(50);
	        }
	        table.addSelectionListener(new SelectionAdapter() {
	          @Override
	          public void widgetSelected(SelectionEvent event) {
	            tableEventValuesSelectionChanged();
	          }
	    });
	   return table;
	}
	/*
	 * Expansion buttons
	 */
	protected Group createZoomGroup(Composite parent, 
                    int horizontalSpan, int verticalSpan, int numColumns) {
	  Group group = new Group(parent, SWT.NONE);
      GridLayout layout = new GridLayout();
      layout.numColumns = numColumns;
      group.setLayout(layout);
      GridData layoutData = new GridData();
      layoutData.grabExcessHorizontalSpace = true;
      layoutData.horizontalAlignment = GridData.FILL;
      group.setLayoutData(layoutData);
      Button b = new Button(group, SWT.PUSH);
      b.setText("Reset");
      b.addListener (SWT.Selection, new Listener () {
       public void handleEvent (Event e) {
          System.out.println("Reset");
          expandFactor = 1.0;
          tableEventValuesSelectionChanged();
       }
      });	
      b = new Button(group, SWT.PUSH);
      b.setText("Zoom In");
      b.addListener (SWT.Selection, new Listener () {
       public void handleEvent (Event e) {
          System.out.println("Zoom In");
	      // Halves the width of the displayed window about its midpoint, and Zoom Out doubles it.
	      expandFactor *= 0.5;
	      tableEventValuesSelectionChanged();
       }
      });	
      
      b = new Button(group, SWT.PUSH);
      b.setText("Zoom Out");
      b.addListener (SWT.Selection, new Listener () {
       public void handleEvent (Event e) {
          System.out.println("Zoom Out");
          expandFactor /= 0.5;
          tableEventValuesSelectionChanged();
       }
      });  
      new Label(group, SWT.NONE).setText("placeholder");
      new Label(group, SWT.NONE).setText("place 2");
      btnPartHistogram = createContextMenuItem("Part Histogram Graph");
      btnTotalHistogram = createContextMenuItem("Total Histogram Graph");
      btnHighlightVideo = createContextMenuItem("Highlight Events in Video");
      setVideoHighlighting(true); // default
      // The branch reads isVideoHighlighting() after the click has toggled it.
      btnHighlightVideo.addSelectionListener(new SelectionAdapter() {
       public void widgetSelected(SelectionEvent e) {
    	// Toggle highlighting of video
    	   if (isVideoHighlighting()) {
                loadHighlights();
    	   }
    	   else {
    		   clearHighlights();
    	   }
       }});
      
	   return group;
	}
	
	/*
	 * Get the dynamic data inside the time range and layer assignments
	 * within the events
	 */
	protected void getValidEventsAndColors(long currBeginTime, long currEndTime) {
	  
     super.getValidEventsAndColors(currBeginTime, currEndTime);
     // Without event data from the superclass, the value table is left as it was.
     if(tsDatasEvent==null) return;
        
    // Clearing before the lookup means a failed lookup leaves no stale rows or selected data.
    tableEventValues.removeAll();
    tsEventData = null;
    // Get the data for the selected name
    if(eventTable.getSelectionIndex() != -1)
      {
        // Names are matched ignoring case, and the first match wins.
        String dataName = eventTable.getItem(eventTable.getSelectionIndex()).getText();
        for(int i = 0; i < tsDatasEvent.length; i++)
          if(dataName.equalsIgnoreCase(tsDatasEvent[i].getDataName()))
          {
            tsEventData = tsDatasEvent[i];
            break;
          }
      }
    if (tsEventData != null)
    {// data is present
    eventDatas = tsEventData.getData();
    maxIntervalOfEvent = 0;
    int columnNumber = tableEventValues.getColumnCount();
    for(int i = 0; i < eventDatas.length; i++) {
         TableItem item = new TableItem(tableEventValues, SWT.NONE);
         if(columnNumber == 4)
         {
             item.setText(0, "0");
         }
         // Adding 0.1 before truncating to long stops a time stored just under a whole number from
         // losing a unit, e.g. 1499.97 becomes 1500 rather than 1499. With three columns Begin
         // goes in column 0; with four, column 0 holds "0" and Begin moves to column 1.
         item.setText(columnNumber - 3, Axis.convertToTimeStamp(new Long(new Double(eventDatas[i][0] + 0.1).longValue()).toString()));
         item.setText(columnNumber - 2, Axis.convertToTimeStamp(new Long(new Double(eventDatas[i][1] + 0.1).longValue()).toString()));
         // Rows with a third column show its value, and two-column rows show "No".
         if(eventDatas[i].length == 3)
         {
            item.setText(columnNumber - 1, new Double(eventDatas[i][2]).toString());
         }
         else
            item.setText(columnNumber - 1, "No");

          // The comparison uses the raw difference, but the stored maximum is the rounded value.
          if(eventDatas[i][1] - eventDatas[i][0] > maxIntervalOfEvent)
          {
            maxIntervalOfEvent = Math.round(eventDatas[i][1] - eventDatas[i][0]);
          }
       }
       // Widen the longest interval by a sixth using integer division, e.g. 600 becomes 700.
       maxIntervalOfEvent += maxIntervalOfEvent / 6;
       
       tableEventValues.setSelection(0);
       // A programmatic setSelection does not fire a selection event in SWT, so the handler is
       // called directly. With no events nothing gets selected and the handler does nothing.
       tableEventValuesSelectionChanged();
   } // end if data present
    else {
      System.out.println("No events are selected, or the secleted events is no loaded!");
   }
	}
	/*
	 * Event handler when the event selection is changed 
	 */
   protected void tableEventValuesSelectionChanged() {
      int index = 0;
      index = tableEventValues.getSelectionIndex();
      if (index != -1) 
      {
        // The row index is used directly in eventDatas, so table rows must stay in the same order
        // as eventDatas, as getValidEventsAndColors builds them.
        eventBeginTime = (long)eventDatas[index][0];
        eventEndTime = (long)eventDatas[index][1];
        // Pad the event by a sixth of its length on each side, then scale that window about its
        // midpoint by expandFactor. For an event from 1200 to 1800 the padded window is 1100 to
        // 1900 (width 800, middle 1500); a factor of 0.5 gives 1300 to 1700 and 2.0 gives 700 to
        // 2300.
        beginTime = eventBeginTime - (eventEndTime - eventBeginTime) / 6;
        endTime = eventEndTime + (eventEndTime - eventBeginTime) / 6;
        long timeExpand = endTime - beginTime;
        long middleTime = (endTime + beginTime) / 2;
        beginTime = (long)(middleTime - timeExpand * expandFactor / 2);
        endTime = (long)(middleTime + timeExpand * expandFactor / 2);
        getValidDatasAndColorsInEvent(beginTime, endTime);
        canvas.redraw();
      }
      
   }

   /**
    * Change the range of video displayed
    * 
    * @param beginTime - new start of time range in video
    * @param endTime - new end of time range in video
    */
   protected void updateVideoTimeRange(long beginTime, long endTime) {
	   
      if (videoTimeRange != null) {
           videoTimeRange.updateTimeRange(new TimeRangeChangeEvent(this, beginTime, endTime));
      }
   }
   /**
    * Get the checked variable and event data inside the given time range
    * together with their colors
    * 
    * @param beginTime - actual begin time of the data
    * @param endTime - actual end time of the data
    * @see galmenex.gui.MultiVariableComposite
    */
	protected void getValidDatasAndColorsInEvent(long beginTime, long endTime) {
		String[] dataNames = null;
		// first get the valid multivariable data
		// copy the data and color names into the valid, and get the new count.
		int checkedCount = 0;
		int index;
		int eventDataindex=0;
		index = -1;
		tsDatasValid = null;
		colorsValid = null;

		dataNames = getCheckedVariable();

		if (dataNames == null)
			return;
		checkedCount = dataNames.length;

		tsDatasValid = new TimeSeriesData[checkedCount];
		colorsValid = new Color[checkedCount];

		for (int i = 0; i < dataNames.length; i++) {

			// Get a time series data for the beginning and end time of the
			// slider
			try {
				tsDatasValid[i] = MultiDataSet.getMultiDataSet()
						.getTimeSeriesData(
								dataNames[i], beginTime,
								endTime);
			} catch (DataTimeRangeOutOfBoundsException de) {
				// A single out-of-range variable clears all valid data and stops the loop.
				// colorsValid keeps only the entries set before the failure.
				tsDatasValid = null;
				MessageDialog.openError(getShell(), "Error", de.toString());
				break;
			}
			// Get the color corresponding to the data in the table

			// Find the variable in the list
			index = getVariableIndex(dataNames[i]);

			// If the color is set get the color from the list
			// Otherwise get a default color
			if (totalVariableColors.size() > index && index != -1) {
				colorsValid[i] = totalVariableColors.get(index);
			} else {
				colorsValid[i] = VariableColors.getColor(this,
						index);
			}

		} /* for */
		tsDatasEventInEvent = null;
		// With this null, getAnnotationFromEvent returns an empty string until a redraw fills it
		// again.
		arrayListOfRectanglesForEvent = null; // nothing is drawn for the events until the next redraw
		colorsEventInEvent = null;
		checkedCount = 0;
		for (int i = 0; i < eventTable.getItemCount(); i++) {
			TableItem tableItem = eventTable.getItem(i);
			if(tableItem.getChecked() == true){
				checkedCount++;
			}
		} /* for */
		if(checkedCount != 0){
			TimeSeriesData[] tsDatas = new TimeSeriesData[checkedCount];
			Color[] colors = new Color[checkedCount];
			index = 0;
			int index2 = 0;
			eventDataindex = -1;
			for (int i = 0; i < eventTable.getItemCount(); i++) {
				TableItem tableItem = eventTable.getItem(i);
				if(tableItem.getChecked() == true){
					try {

						tsDatas[index] = MultiDataSet.getMultiDataSet().getTimeSeriesData(
										tableItem.getText(), beginTime,
										endTime);

					} catch (DataTimeRangeOutOfBoundsException de) {
						// A failing event leaves only its own slot null and the loop goes on. An
						// error dialog opens for each failing event.
						MessageDialog.openError(getShell(), "Error", de.toString());
						tsDatas[index] = null;
					}

					// Colors are looked up by table row i, not by position among the checked rows.
					if (totalEventColors.size() > i) {
						colors[index] = totalEventColors.get(i);
					} else {
						colors[index] = VariableColors.getColor(this, i);
			        }
					if(tsDatas[index] != null)
						index2++;
					if (i == eventTable.getSelectionIndex()) {
						eventDataindex = index;
					}
					index++;
				}
			} 
			// Move the selected event to the end so it is drawn last
			if(eventDataindex != -1){
				TimeSeriesData tsTempData = tsDatas[eventDataindex];
				tsDatas[eventDataindex] = tsDatas[tsDatas.length - 1];
				tsDatas[tsDatas.length - 1] = tsTempData;
				Color colorTempData = colors[eventDataindex];
				colors[eventDataindex] = colors[colors.length - 1];
				colors[colors.length - 1] = colorTempData;
			}
			// Drop events whose data failed to load, keeping order and keeping colors aligned with
			// data by index.
			if(index2 != 0){
				index = 0;
				tsDatasEventInEvent = new TimeSeriesData[index2];
				colorsEventInEvent = new Color[index2];
				for(int i = 0; i < tsDatas.length; i++){	
					if(tsDatas[i] != null){
						tsDatasEventInEvent[index] = tsDatas[i];
						colorsEventInEvent[index++] = colors[i];
						System.out.println("Event Data " + i);
						for(int j = 0; j < tsDatas[i].getData().length; j++){
							System.out.print("" + tsDatas[i].getData()[j][0] + "\t" + tsDatas[i].getData()[j][1] + "\n");
						}
					}
				}					
			}

		}
	}
	
	/**
	 * This repeats the event selection, ordering and null-dropping of
	 * getValidDatasAndColorsInEvent over the current beginTime and endTime. Data is fetched again
	 * only to learn which slots are null, so colorsEventInEvent lines up with tsDatasEventInEvent.
	 * Both methods must change together.
	 */
	protected void setColorsEventInEvent() {
		int checkedCount = 0;
		int index;
		int eventDataindex=0;
		index = -1;
		colorsEventInEvent = null;
		checkedCount = 0;
		for (int i = 0; i < eventTable.getItemCount(); i++) {
			TableItem tableItem = eventTable.getItem(i);
			if(tableItem.getChecked() == true){
				checkedCount++;
			}
		} /* for */
		if(checkedCount != 0){
			TimeSeriesData[] tsDatas = new TimeSeriesData[checkedCount];
			Color[] colors = new Color[checkedCount];
			index = 0;
			int index2 = 0;
			eventDataindex = -1;
			for (int i = 0; i < eventTable.getItemCount(); i++) {
				TableItem tableItem = eventTable.getItem(i);
				if(tableItem.getChecked() == true){
					try {

						tsDatas[index] = MultiDataSet.getMultiDataSet().getTimeSeriesData(
										tableItem.getText(), beginTime,
										endTime);

					} catch (DataTimeRangeOutOfBoundsException de) {
						MessageDialog.openError(getShell(), "Error", de.toString());
						tsDatas[index] = null;
					}

					if (totalEventColors.size() > i) {
						colors[index] = totalEventColors.get(i);
					} else {
						colors[index] = VariableColors.getColor(this, i);
			        }
					if(tsDatas[index] != null)
						index2++;
					if (i == eventTable.getSelectionIndex()) {
						eventDataindex = index;
					}
					index++;
				}
			} 
			// Move the color of the selected event to the end
			if(eventDataindex != -1){
				TimeSeriesData tsTempData = tsDatas[eventDataindex];
				tsDatas[eventDataindex] = tsDatas[tsDatas.length - 1];
				tsDatas[tsDatas.length - 1] = tsTempData;
				Color colorTempData = colors[eventDataindex];
				colors[eventDataindex] = colors[colors.length - 1];
				colors[colors.length - 1] = colorTempData;
			}
			if(index2 != 0){
				index = 0;
				colorsEventInEvent = new Color[index2];
				for(int i = 0; i < tsDatas.length; i++){	
					if(tsDatas[i] != null){
						colorsEventInEvent[index++] = colors[i];
						System.out.println("Event Data " + i);
						for(int j = 0; j < tsDatas[i].getData().length; j++){
							System.out.print("" + tsDatas[i].getData()[j][0] + "\t" + tsDatas[i].getData()[j][1] + "\n");
						}
					}
				}					
			}

		}
	}

	/*
	 * Method to be able to get event description data on a mouse hover event
	 * 
	 */
	protected String getAnnotationFromEvent(Point p) {
		// List i of rectangles belongs to tsDatasEventInEvent[i], and rectangle j to row j of that
		// data. When several rectangles contain the point, their texts are joined.
		String msg = "";
	    int i, j;
	    if(arrayListOfRectanglesForEvent == null) return msg;
	    for(i = 0; i < arrayListOfRectanglesForEvent.size(); i++)
	    {
	      
	      Rectangle[] rectangles = arrayListOfRectanglesForEvent.get(i);
	      if (rectangles != null)
	        for(j = 0; j < rectangles.length; j++)
	        {
	          if(rectangles[j] != null)
	            if (rectangles[j].contains(p.x, p.y))
	            {
	              
	              // Rectangles starting at y 0 are name labels, and their text comes from
	              // speechTexts[j].
	              if(rectangles[j].y == 0) // Event name zone
	              { 
	                if(j < speechTexts.length)
	                  msg = speechTexts[j]; 
	                
	              }
	              else // Event annotation zone
	              {
	                if(i < tsDatasEventInEvent.length)
	                {
	                  if(msg.equals("")) // Make it more readable
	                     msg = tsDatasEventInEvent[i].getDataName() + "\n";
	                   else
	                     msg = msg + "\n" + tsDatasEventInEvent[i].getDataName() + "\n";
	                  msg = msg + "Begin Time:\t";
	                  msg = msg + Axis.convertToTimeStamp(new Double(tsDatasEventInEvent[i].getData()[j][0]).toString()) + "\n";
	                  msg = msg + "End Time:\t";
	                  msg = msg + Axis.convertToTimeStamp(new Double(tsDatasEventInEvent[i].getData()[j][1]).toString());
	                }
	                
	              }
	              
	            }
	        }
	    }
	    return msg;
	}

   protected Table tableEventValues;
	protected TimeSeriesData tsEventData; // selected event time series data
	protected double[][] eventDatas;
	protected long eventBeginTime = 0;
	protected long eventEndTime = 0;
	protected long maxIntervalOfEvent = 0; // hold max interval of all events
	protected double expandFactor = 1.0; // use to expand the view for more space around events
	protected TimeSeriesData[] tsDatasEventInEvent; // the event data in the selected event for drawing on screen
	protected Color[] colorsEventInEvent; // the colors of event data in the selected event for drawing on screen
  TimeRangeChangeListener videoTimeRange;
}
