/*
 * Abstract SWT composite that plots checked variables and checked events from the shared
 * MultiDataSet on a canvas. It keeps a check-box variable table and a check-box event table, and
 * each table has a color list that matches it row for row. Time range changes, loaded-file changes
 * and table clicks all rebuild the arrays they affect and then redraw: tsDatasValid/colorsValid
 * for variables, tsDatasEvent/colorsEvent for events in the current range, and
 * totalTsDatasEvent/totalColorsEvent for events over the whole range. Painting goes through
 * canvasRedraw and reads those arrays. Whole-range event data and colors are also sent to
 * Lausiv.videoViewer under this instance's ID, and a click inside the plot area seeks
 * Lausiv.masterTime to the matching time. Subclasses build the widgets in initialize; both tables
 * must exist before any update or table query runs, and createCanvas must run before the canvas
 * hooks can act.
 */
package galmenex.gui;

import galmenex.dataSource.MultiDataSet;
import galmenex.dataSource.TimeSeriesData;
import galmenex.event.LoadedFileChangedEvent;
import galmenex.event.TimeRangeChangeEvent;
import galmenex.event.TimeRangeChangeListener;
import galmenex.exception.DataTimeRangeOutOfBoundsException;
import galmenex.util.Axis;
import galmenex.util.ColorSelectComposite;
import galmenex.util.GraphWithHistogramAndEventParameter;
import galmenex.util.VariableColors;

import java.util.ArrayList;

import net.vellaren.swtvideo.events.PlaybackControl;
import net.vellaren.swtvideo.events.PlaybackControlEvent;
import net.vellaren.swtvideo.viewer.Lausiv;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Abstract class representing a canvas with constructor methods to create 
 *   a menu
 *   a table for variables
 *   a table for events
 *   a canvas
 * Implements inherited methods that paint the canvas. Inherited classes must run the methods
 *   MultiVariableComposite.getValidDatasAndColors
 *   MultiVariableComposite.getValidEventsAndColors
 * before repainting the canvas. 
 */
public abstract class MultiVariableComposite extends CompositeWithCanvas
	implements TimeRangeChangeListener
{

     /**
      * Implemented from TimeRangeChangeListener.
      */
     public void updateTimeRange(TimeRangeChangeEvent evt)
     {
          // The event range is a separate pair of fields, but this listener sets it to the same
          // bounds as the variable range.
          beginTime = evt.getBeginTime();
          endTime = evt.getEndTime();
          // This flag lets the click-seek and hand-cursor listeners respond when only events are
          // plotted, because whenever tsDatasValid is null they also require it.
          timeRangeWasSet = true;
          beginTimeForEvent = beginTime;
          endTimeForEvent = endTime;
          // Data is rebuilt before the redraw because painting reads the cached arrays and does
          // not fetch. The canvas is not null-checked here, so this listener must only receive
          // events after createCanvas has run.
          getValidDatasAndColors(beginTime, endTime);
          getValidEventsAndColors(beginTimeForEvent,endTimeForEvent);
          canvas.redraw();
     }

     /**
      * Updates the variable and event tables when loaded files change.
      * 
      * ADD:
      *   MAT_EVENT or MAT_CATEGORY_EVENT: add new names to the event table with a new color
      *   SPEECH_EVENT: nothing is added
      *   any other source: add new names to the variable table with a new color
      * DELETE: remove the names from the event or variable table.
      * Any other action: clear both tables.
      */
     public void updateLoadedFile(LoadedFileChangedEvent evt) {
          // Every branch keeps each table and its color list index-aligned: a row added or removed
          // at position j is matched by a color added or removed at position j. This matters
          // because setColorsValid and setColorsEvent look colors up by row index.
          if ( evt.getActionType() == LoadedFileChangedEvent.ActionType.ADD ) { // ADD
               if (evt.getEventSource() == LoadedFileChangedEvent.EventSource.MAT_EVENT 
            		   || evt.getEventSource() == LoadedFileChangedEvent.EventSource.MAT_CATEGORY_EVENT )
               {
                    String[] variableNames = evt.getVariableNames();
                    for (int i=0; i<variableNames.length; i++)
                    {
                         // Names already in the table are skipped, so loading the same names twice
                         // does not duplicate rows; compareTo(...)==0 is an exact, case-sensitive
                         // text match.
                         boolean inTable = false;
                         for (int j=0; j<eventTable.getItemCount(); j++)
                         {
                              if (eventTable.getItem(j).getText().compareTo(variableNames[i])==0)
                              {
                                   inTable=true;
                                   break;
                              }
                         }
                         if (!inTable)
                         {
                        	 TableItem item = 
                        	 new TableItem(eventTable, SWT.NULL);
                        	 item.setText(variableNames[i]);

                        	 // The new color is chosen against the colors already in use and
                        	 // appended, so it lands at the same index as the row just created.
                        	 totalEventColors.add
                        	 (VariableColors.findNewColor(this, totalEventColors));
                        	 // cCombo is only non-null after createEventBarCtrlGroup has run; when
                        	 // it exists, it mirrors the event names after its leading "all"
                        	 // entry.
                        	 if (cCombo!=null)
                        	 {
                        		 cCombo.add(variableNames[i]);
                        	 } // if
                         } // if
                    } // for
               } // if
               else if (evt.getEventSource() == LoadedFileChangedEvent.EventSource.SPEECH_EVENT )
               {// do nothing
               } // if 
               else
               {
                    // Every source other than the two event kinds and speech goes to the variable
                    // table, with the same skip-duplicates and append-color steps.
                    String[] variableNames = evt.getVariableNames();
                    for (int i=0; i<variableNames.length; i++)
                    {
                         boolean inTable = false;
                         for (int j=0; j<variableTable.getItemCount(); j++)
                         {
                              if (variableTable.getItem(j).getText().compareTo(variableNames[i])==0)
                              {
                                   inTable=true;
                                   break;
                              }
                         }
                         if (!inTable)
                         {
                        	 TableItem item = 
                        	 new TableItem(variableTable, SWT.NULL);
                        	 // Find new color so that it doesn't match with other variables.
                        	 item.setText(variableNames[i]);
                        	 totalVariableColors.add
                        	 (VariableColors.findNewColor(this, totalVariableColors));
                         } // if
                    } // for
               } // else
          } // if ADD
          else if ( evt.getActionType() == LoadedFileChangedEvent.ActionType.DELETE ) { // DELETE
               // Deletes mirror ADD, except that SPEECH_EVENT is not singled out and falls into
               // the variable-table branch below.
               if ( evt.getEventSource() == LoadedFileChangedEvent.EventSource.MAT_EVENT 
            		   || evt.getEventSource() == LoadedFileChangedEvent.EventSource.MAT_CATEGORY_EVENT  )
               {
                    String[] variableNames = evt.getVariableNames();
                    for (int i=0; i<variableNames.length; i++)
                    {
                         for (int j=0; j<eventTable.getItemCount(); j++)
                         {
                              if (eventTable.getItem(j).getText().compareTo
                                   (variableNames[i])==0)
                              {
                                   // Only the first matching row is removed (break), and its color
                                   // is removed with it, so later rows keep their own colors after
                                   // shifting up one place.
                                   eventTable.remove(j);
                                   totalEventColors.remove(j);
                                   if (cCombo!=null)
                                   {
                                   cCombo.remove(variableNames[i]);
                                   } //if
                                   break;
                              } // if
                         } // for
                    } // for
               } //if
               else
               {
                    String[] variableNames = evt.getVariableNames();
                    for (int i=0; i<variableNames.length; i++)
                    {
                         for (int j=0; j<variableTable.getItemCount(); j++)
                         {
                              if (variableTable.getItem(j).getText().compareTo
                                   (variableNames[i])==0)
                              {
                                   variableTable.remove(j);
                                   totalVariableColors.remove(j);
                                   break;
                              } // if
                         } // for
                    } // for
               } //else
          } // if DELETE
          else { // any other action type: clear everything
               // Any action other than ADD or DELETE empties both tables, both color lists and the
               // whole combo, including its "all" entry.
               variableTable.removeAll();
               totalVariableColors.clear();
               eventTable.removeAll();
               totalEventColors.clear();
               if (cCombo!=null)
               {
            	   cCombo.removeAll();
               } //if
          } // else
          // The arrays are rebuilt for every action type so that none refers to rows that were
          // just removed. The redraw is null-guarded so this method can run before createCanvas,
          // but the tables must already exist.
          getValidDatasAndColors(beginTime,endTime);
          getValidEventsAndColors(beginTimeForEvent,endTimeForEvent);
          if (canvas!=null)
          {
               canvas.redraw(); // redraw canvas
          } // if
          
     } // public void updateLoadedFile(LoadedFileChangedEvent evt)

     /**
      * Adds two items to the context menu right after the superclass is built, so contextMenu must
      * be ready once super returns; tables and canvas are left to the subclass.
      */
     public MultiVariableComposite(Composite parent, int style)
     {
          super(parent,style);
          
          createContextMenuItemForEvent();
          createContextMenuItemForSaveCanvas();
     } // MultiVariableComposite(Composite parent, int style)
     

     /**
      * Expected to build the widgets through the create methods below, in the order they should
      * appear.
      */
     protected abstract void initialize(); // The order of creating components is important.
     
     /**
      * Inherited methods should use this if the order of the labels etc is important
      */
     protected void createLabel(String text)
     {
    	 // The label becomes the next child of this composite, so its place in the layout follows
    	 // the order of calls.
    	 Label label = new Label(this,SWT.NULL);
    	 label.setText(text);
     }
     
     /**
      * Inherited methods should use this if the order of the tables is important
      */
     protected Table createVariableTable(String[] dataNames, int horizontalSpan, int verticalSpan)
     {
          // SWT.CHECK gives each row a check box; checked rows decide what is plotted, while the
          // selected row is read separately through getSelectedVariableIndex and
          // getSelectedIndexInCheckedItems.
          Table table = new Table(this, SWT.CHECK|SWT.H_SCROLL|SWT.V_SCROLL|SWT.BORDER);
          GridData gridData = new GridData();
          gridData.verticalAlignment = GridData.FILL;
          gridData.widthHint=160;
          gridData.heightHint=200;
          gridData.horizontalSpan=horizontalSpan;
          gridData.verticalSpan = verticalSpan;
          table.setLayoutData(gridData);
          table.addSelectionListener
          (
               new SelectionAdapter(){
                    // Fires for both row selection and check-box toggles, so either action
                    // rebuilds the variable arrays for the current range and repaints; event
                    // arrays are left as they are.
                    public void widgetSelected(SelectionEvent e)
                    {
                         getValidDatasAndColors(beginTime,endTime);
                         if (canvas!=null)
                         {
                         	canvas.redraw();
                         } // if
                    } // widgetSelected(SelectionEvent e)
               }
          );
          // A null name array gives an empty table that updateLoadedFile can fill later.
          if (dataNames!=null)
          {
               for (int i=0; i<dataNames.length; i++)
               {
                    TableItem item = new TableItem(table, SWT.NULL);
                    item.setText(dataNames[i]);
               } // for
          } // if
          // The field is assigned before setTotalVariableColors runs, so that call sees the new
          // rows; calling this method again makes the new table the tracked one.
          variableTable = table;
          setTotalVariableColors();
          return table;
     } // protected Table createVariableTable()
     
     /**
      * Inherited methods should use this if the order of the tables is important
      */
     protected Table createEventTable(String[] dataNames, int horizontalSpan, int verticalSpan)
     {
          Table table = new Table(this, SWT.CHECK|SWT.H_SCROLL|SWT.V_SCROLL|SWT.BORDER);
          GridData gridData = new GridData();
          gridData.verticalAlignment = GridData.FILL;
          gridData.widthHint=160;
          gridData.heightHint=200;
          gridData.horizontalSpan=horizontalSpan;
          gridData.verticalSpan = verticalSpan;
          table.setLayoutData(gridData);
          table.addSelectionListener
          (
               new SelectionAdapter(){
                    // The whole-range arrays are rebuilt along with the windowed ones, because the
                    // video viewer is sent whole-range data and not the plotted window.
                    public void widgetSelected(SelectionEvent e)
                    {
                         getValidEventsAndColors(beginTimeForEvent,endTimeForEvent);
                         getTotalEventsAndColors();
                         if (canvas!=null)
                        {
                          	canvas.redraw();
                        } // if
                        
                        // Viewer errors are only printed, so a failing viewer cannot stop the
                        // table from updating.
                        if (isVideoHighlighting()) {
                            try {
                                    Lausiv.videoViewer.eventVariableChanged( totalTsDatasEvent,
                                            totalColorsEvent, ID );
                            }
                            catch (Exception ex) {
                                    System.out.println(
                                            "Lausiv.videoViewer.eventVariableChanged(totalTsDatasEvent, totalColorsEvent, ID)"
                                            + ex.getMessage() );
                            } // catch
                        } // if
                    } // widgetSelected()
               }
          );
          if (dataNames!=null)
          {
               for (int i=0; i<dataNames.length; i++)
               {
                    TableItem item = new TableItem(table, SWT.NULL);
                    item.setText(dataNames[i]);
               } // for
          } // if
          eventTable = table;
          // Event colors are reset to one palette color per row, chosen by row index, replacing
          // any earlier list.
          setTotalEventColors();
          return table;
     } // protected Table createEventTable()
     
     
	/**
	 * Clear the event highlights in the video viewer
	 */
	public void clearHighlights() {
            // Passes null for both arrays under this instance's ID; failures are printed and
            // swallowed.
            try {
                    Lausiv.videoViewer.eventVariableChanged( null, null, ID );
            }
            catch (Exception ex) {
                    System.out.println( "Lausiv.videoViewer.eventVariableChanged(null, null, ID)"
                                    + ex.getMessage() );
            } // catch
        } // public void clearHighlights()
	
	/**
	 * Load the event highlights into the video viewer
	 */
	public void loadHighlights() {
			// The whole-range arrays are rebuilt first so the viewer receives the events checked
			// at this moment and not an earlier set.
			getTotalEventsAndColors();
			try {
				Lausiv.videoViewer.eventVariableChanged( totalTsDatasEvent,
	                totalColorsEvent, ID );
			}
			catch (Exception ex) {
				System.out.println( "Lausiv.videoViewer.eventVariableChanged(totalTsDatasEvent, totalColorsEvent, ID)"
						+ ex.getMessage() );
			} // catch
	} // public void loadHighlights()
     
     /**
      * Inherited methods should use this if the order of the canvas is important.
      */
     protected void createCanvas(Composite parent, int horizontalSpan, int verticalSpan)
     {
          // The canvas grabs extra space in both directions and asks for 800 by 200 pixels to
          // start with.
          GridData gridData = new GridData();
          gridData.grabExcessHorizontalSpace = true;
          gridData.horizontalAlignment = GridData.FILL;
          gridData.grabExcessVerticalSpace = true;
          gridData.verticalAlignment = GridData.FILL;
          gridData.horizontalSpan = horizontalSpan;
          gridData.verticalSpan = verticalSpan;
          gridData.heightHint = 200;
          gridData.widthHint = 800;
          // The canvas is a child of the given parent, which need not be this composite, and it
          // shares this composite's context menu.
          canvas = new Canvas(parent,SWT.BORDER);
          canvas.setMenu(this.contextMenu);
          canvas.setLayoutData(gridData);
          // An SWT Color holds a system resource, so the listener below disposes it together with
          // the canvas; Display.getCurrent() is only non-null on the UI thread, so this method
          // must run there.
          final Color background = new Color(Display.getCurrent(), 255, 253, 253);
          canvas.setBackground
          (background);
          canvas.addListener
          (
               SWT.Dispose, new Listener(){
                    public void handleEvent(Event e)
                    {
                         background.dispose();
                    }
               }
          );
          canvas.addPaintListener
          (
               new PaintListener(){
                    public void paintControl(PaintEvent e)
                    {
                         // All drawing is delegated to canvasRedraw, which works from the cached
                         // arrays built by the get... methods.
                         canvasRedraw(e);
                    } // paintControl(PaintEvent e)
               }
          );
          // The mouse hooks are added last because they attach to the canvas created just above.
          addHookForClickSeek();
     } // protected Canvas createCanvas()
     
     /**
      * Get data for checked variables and colors. 
      */
     protected void getValidDatasAndColors(long beginTime, long endTime)
     {
          // Both arrays are cleared first so that an empty or failed fetch does not leave data
          // from an earlier range behind.
          String[] dataNames = null;
          int checkedCount = 0;
          tsDatasValid = null;
          colorsValid = null;
          dataNames = getCheckedVariable();
          // setColorsValid runs even when nothing is checked, which leaves colorsValid as an empty
          // array while tsDatasValid stays null. It walks rows in the same order as
          // getCheckedVariable, so colorsValid[k] belongs to tsDatasValid[k]. For rows A, B, C
          // with A and C checked, the names are [A, C] and the colors are [row 0 color, row 2
          // color].
          setColorsValid();
          
          if (dataNames!=null)
          {
               checkedCount = dataNames.length;
               tsDatasValid = new TimeSeriesData[checkedCount];

               // One out-of-range variable discards the whole set and shows an error dialog, so
               // nothing is plotted rather than a partial set.
               try
               {
                    for (int i=0; i<dataNames.length; i++)
                    {
                         tsDatasValid[i] = MultiDataSet.getMultiDataSet().
                              getTimeSeriesData(dataNames[i], beginTime, endTime);
                    } // for
               } // try
               catch (DataTimeRangeOutOfBoundsException de)
               {
                    tsDatasValid=null;
                    colorsValid=null;
                    MessageDialog.openError(this.getShell(), "Data Error", de.toString());
               } // catch
          } // if
          
     } // protected void getValidDatasAndColors(long beginTime, long endTime)
     
     /**
      * Returns null if no valid variables are found or invalid time range
      */
     protected TimeSeriesData[] getValidDatas(long beginTime, long endTime)
     {     
          // Same fetch as getValidDatasAndColors, but the result is returned and no field or color
          // is changed.
          String[] dataNames = null;
          TimeSeriesData[] ts = null;
          int checkedCount = 0;
          dataNames = getCheckedVariable();
          if (dataNames!=null)
          {
              checkedCount = dataNames.length;
              ts = new TimeSeriesData[checkedCount];

              try
              {
                   for (int i=0; i<dataNames.length; i++)
                   {
                        ts[i] = MultiDataSet.getMultiDataSet().
                             getTimeSeriesData(dataNames[i], beginTime, endTime);
                   } // for
              } // try
              catch (DataTimeRangeOutOfBoundsException de)
              {
                  ts=null;
                  MessageDialog.openError(this.getShell(), "Data Error", de.toString());
              } // catch
         } // if
           return ts;
     } // protected TimeSeriesData[] getValidDatas(long beginTime, long endTime)
     
     /**
      * Linear search over all rows; name must not be null, because equals is called on it.
      */
     protected int getVariableIndex(String name)
     {
          for (int i =0; i<variableTable.getItemCount(); i++)
          {
              if (name.equals(variableTable.getItem(i).getText()))
              {
                  return i; // Return first index found
              } // if variableTable.getItem(i).getText().equals(name)
          } // for
          return -1;
     } // protected int getVariableIndex(String name)
     
     /**
      * Returns the selected variable in the table. Used to get the selected color.
      */
     protected int getSelectedVariableIndex(){
    	 // SWT returns -1 when no row is selected; otherwise the index counts all rows, checked or
    	 // not.
    	 return variableTable.getSelectionIndex();
     }
     
     /**
      * Returns all the variable names in the table. Used to match names to colors.
      */
     protected String[] getTotalVariableNames(){
    	 // Returns null both when the table has not been created and when it has no rows; each
    	 // name is also printed to standard output.
    	 String[] variableNames=null;
    	 if ( variableTable!=null && variableTable.getItemCount()>0 )
    	 {
    		 variableNames = new String[variableTable.getItemCount()];
    		 for (int i=0; i<variableTable.getItemCount(); i++) {
    			 variableNames[i]=variableTable.getItem(i).getText();
    			 System.out.println(variableNames[i]);
    		 }
    		 
    		 
    		 return variableNames;
    	 } // if
    	 return variableNames;  // no variable names found returns null
     }
     
     /**
      * Returns an array of strings representing the variables names in the variables list which are checked
      */
     protected String[] getCheckedVariable()
     {
          // Two passes, one to count and one to fill, give an array of exact size in table order;
          // it returns null, not an empty array, when nothing is checked.
          String[] dataNames = null;
          int checkedCount = 0;
          
          for (int i=0; i<variableTable.getItemCount(); i++)
          {
               if (variableTable.getItem(i).getChecked())
               {
            	   checkedCount++;
               } // if
          } // for
          
          if (checkedCount!=0)
          {
               int index=0;
               dataNames = new String[checkedCount];
               for (int i=0; i<variableTable.getItemCount(); i++)
               {
                    if (variableTable.getItem(i).getChecked())
                    {
                         dataNames[index] = variableTable.getItem(i).getText();
                         index++;
                    } // if (variableTable.getItem(i).getChecked())
                    
               } // for (int i=0; i<variableTable.getItemCount(); i++)
          } // if
          return dataNames;
     } // protected String[] getCheckedVariable()
     
     /**
      * Sets the color according to the index of the variable on the list of valid colors.
      * Must be called whenever the variable table is updated.
      */
     protected void setColorsValid()
     {
          // Uses the same two-pass walk as getCheckedVariable, so the k-th color matches the k-th
          // checked name. totalVariableColors is read by row index and must hold at least as many
          // entries as the table has rows.
          int checkedCount = 0;
          
          for (int i=0; i<variableTable.getItemCount(); i++)
          {
               if (variableTable.getItem(i).getChecked())
               {
            	   checkedCount++;
               } // if
          } // for
          
          colorsValid = new Color[checkedCount];
          
          int index = 0;
          if (checkedCount!=0) 
          {
               for (int i=0; i<variableTable.getItemCount(); i++)
               {
                    if (variableTable.getItem(i).getChecked())
                    {
                         colorsValid[index] = this.totalVariableColors.get(i); 
                         index++;
                    } // if
               } // for
          } // if
          
     } // protected void setColorsValid();
     
     /**
      * @return index of the selected variable among the checked variables, or -1
      */
     protected int getSelectedIndexInCheckedItems()
     {
          // Counts the checked rows above the selected one, which gives the selected variable's
          // position in tsDatasValid and colorsValid. Example: with rows 0, 2 and 3 checked and
          // row 3 selected, the result is 2; if unchecked row 1 is selected, or nothing is
          // selected, the result is -1.
          int index = 0;
          int selectedIndex = variableTable.getSelectionIndex();
          if (selectedIndex!=-1)
          {
               if (variableTable.getItem(selectedIndex).getChecked())
               {
                    for (int i=0; i<variableTable.getItemCount(); i++)
                    {
                         if (i<selectedIndex)
                         {
                              if (variableTable.getItem(i).getChecked())
                              {
                                   if (i!=selectedIndex)
                                   {
                                        index++;
                                   } // if
                              } // if
                         } // if
                         else
                         {
                              break;
                         } // else
                    } // for
               } // if
               else
               {
                   return -1;
               } // else
          } // if
          else
          {
               return -1;
          } // else
          return index;
     } // protected int getSelectedIndexInCheckedItems()
     
     /**
      * Besides counting, this resets every event row's text to black. setColorsEvent recolors only
      * the checked rows, so any call here undoes the row coloring until setColorsEvent runs again.
      */
     protected int getNumberOfCheckedEvents()
     {
          int checkedCount = 0;
          for (int i=0; i<eventTable.getItemCount(); i++)
          {
               eventTable.getItem(i).setForeground( Display.getCurrent().getSystemColor( SWT.COLOR_BLACK ) );
               if (eventTable.getItem(i).getChecked())
               {
            	   checkedCount++;
               } // if
          } // for
          return checkedCount;
     } // protected int getNumberOfCheckedEvents()
     
     /**
      * Never returns null: an empty table gives a zero-length array.
      */
     protected String[] getTotalEventNames()
     {
          String[] eventNames = null;
          if (eventTable.getItemCount()>0)
          {
               eventNames = new String[eventTable.getItemCount()];
               for (int i=0; i<eventTable.getItemCount(); i++)
               {
                    eventNames[i]=eventTable.getItem(i).getText();
               } // for
               return eventNames;
          } // if
          eventNames = new String[0];
          return eventNames;
     } // protected String[] getTotalEventNames()
     
     /**
      * Opens a modal color dialog listing all event names, with the selected row preselected (-1
      * when none is selected).
      */
     protected MenuItem createContextMenuItemForEvent()
     {         
          MenuItem item = new MenuItem(this.contextMenu,SWT.PUSH); 
          item.setText("Select Color for Event");
          item.addSelectionListener(
               new SelectionAdapter(){
                    public void widgetSelected(SelectionEvent e){
                    Display display = e.display;
                    Shell dialog =new Shell
                    (e.display.getActiveShell(), SWT.DIALOG_TRIM | 
                         SWT.APPLICATION_MODAL);
                    // The dialog works on an array copy of the color list; its contents are
                    // written back into the list after the dialog closes.
                    Color[] colors = new Color[totalEventColors.size()];
                    totalEventColors.toArray(colors);
                    ColorSelectComposite colorSelect = new ColorSelectComposite
                    (dialog, SWT.NULL, getTotalEventNames(), eventTable.getSelectionIndex(), colors);
                    dialog.open();
                    // This nested event loop keeps widgetSelected from returning until the dialog
                    // shell is disposed, so the copy-back below sees the final choices.
                    while (!dialog.isDisposed()) {
                         if (!display.readAndDispatch()) display.sleep();
                    } // while
                    for (int i=0; i<colors.length; i++)
                    {
                         totalEventColors.set(i,colors[i]);
                    } // for
                    // Colors for both the plotted and the whole-range arrays are rebuilt and the
                    // subclass hook runs; event data is not refetched here.
                    setColorsEvent();
                    setTotalColorsEvent();
                    setColorsEventInEvent();
                    canvas.redraw();
                    } // widgetSelected(SelectionEvent e)
               } // SelectionAdapter()
          ); // selectionAdapter() 
          return item;
     } // protected MenuItem createContextMenuItemForEvent()
     
     /**
      * Return the selected index of the event list
      * @return selected item in the event list
      */
     protected int getSelectedEventIndex()
     {
          return eventTable.getSelectionIndex();
     } // protected int getSelectedEventIndex()
     
     /**
      * Replaces the list with the palette color for each row index, discarding colors picked
      * earlier; an empty table leaves the list as it was.
      */
     protected void setTotalEventColors()
     {
    	 String[] eventNames = getTotalEventNames();
    	 if (eventNames != null)
    	 {
    		 int eventCount = eventNames.length;
    		 if ( eventCount != 0 )
    		 {
    			 this.totalEventColors.clear();
    			 for (int i=0; i<eventCount; i++)
    			 {
    				 /*
    				  * Find a better way to assign colors here.
    				  */
    				 totalEventColors.add
    				 (VariableColors.getColor(this, i));
    			 } // for
    		 } // if
    	 } //if
     } // protected void setTotalEventColors()
     
     /**
      * Builds colorsEvent with one color per checked row in table order. Each color is the row's
      * stored color, or the palette color for its row index when the list is shorter, and the
      * row's text is painted in that color. The result is null when nothing is checked.
      */
     protected void setColorsEvent()
     {
    	 int checkedCount = getNumberOfCheckedEvents();
          int selectedEventIndex=-1;
          colorsEvent = null;
          if (checkedCount!=0)
          {
               Color[] colors = new Color[checkedCount];
               int index = 0;
               for (int i=0; i<eventTable.getItemCount(); i++)
               {
                    if (eventTable.getItem(i).getChecked())
                    {
                         if (index<colors.length)
                         {
                        	 if (i < totalEventColors.size()) // fall back to a default color if none is stored
                              colors[index] = totalEventColors.get(i);
                        	 else
                        		 colors[index] = VariableColors.getColor(this, i);
                              eventTable.getItem(i).setForeground(colors[index]);
                              if (i==eventTable.getSelectionIndex())
                              {
                                   selectedEventIndex = index;
                              } // if
                              index++;
                         } // if
                         else
                         {
                              break; // for
                         } // else
                    } //if
               } // for
               // The selected checked event is swapped into the last slot, and
               // getValidEventsAndColors makes the same swap on the data, which keeps data and
               // colors paired. Example: with rows 1, 3 and 4 checked and row 3 selected, [c1, c3,
               // c4] has the selected color at position 1 and becomes [c1, c4, c3].
               if (selectedEventIndex!=-1)
               {
                    Color c = colors[selectedEventIndex];
                    colors[selectedEventIndex]=colors[colors.length-1];
                    colors[colors.length-1]=c;
               } // if
               colorsEvent = colors;
          } // if
     } // protected void setColorsEvent()
     
     /**
      * Same as setColorsEvent, swap included, but it fills totalColorsEvent and leaves row text
      * colors alone; it pairs with totalTsDatasEvent from getTotalEventsAndColors.
      */
     protected void setTotalColorsEvent()
     {
          int checkedCount = getNumberOfCheckedEvents();
          int selectedEventIndex=-1;
          totalColorsEvent = null;
          if (checkedCount!=0)
          {
               Color[] colors = new Color[checkedCount];
               int index = 0;
               for (int i=0; i<eventTable.getItemCount(); i++)
               {
                    if (eventTable.getItem(i).getChecked())
                    {
                         if (index<colors.length)
                         {
                        	 if (i < totalEventColors.size())
                              colors[index] = totalEventColors.get(i);
                        	 else
                        		 colors[index] = VariableColors.getColor(this, i);
                              if (i==eventTable.getSelectionIndex())
                              {
                                   selectedEventIndex = index;
                              } // if
                              index++;
                         } // if
                         else
                         {
                              break; // for
                         } // else
                    } //if
               } // for
               if (selectedEventIndex!=-1)
               {
                    Color c = colors[selectedEventIndex];
                    colors[selectedEventIndex]=colors[colors.length-1];
                    colors[colors.length-1]=c;
               } // if
               totalColorsEvent = colors;
          } // if
     } // protected void setTotalColorsEvent()
     
     /**
      * Runs after the event color dialog has rebuilt the color arrays.
      */
     protected void setColorsEventInEvent()
     {
     	// Hook for subclasses; does nothing by default.
     } // protected void setColorsEventInEvent()

     /**
      * Indexed by event-table row; the add, delete, clear and reset paths above all change it at
      * the same index as the table.
      */
     protected ArrayList<Color> totalEventColors= new ArrayList<Color>();
     
    
     /**
      * sets the timeseries data for events and the colors
      *
      */
     protected void getValidEventsAndColors(long beginTime, long endTime)
     {
          // Unlike variables, an event whose range is out of bounds only shows a notice and leaves
          // a null slot, so the array keeps one slot per checked event and stays aligned with
          // colorsEvent.
          int checkedCount = getNumberOfCheckedEvents();
          int selectedEventIndex=-1;
          tsDatasEvent = null;
          // Colors are rebuilt first, with their selected-last swap, and the data is then fetched
          // and swapped the same way.
          setColorsEvent();
          if (checkedCount!=0)
          {
            TimeSeriesData[] tsDatas = new TimeSeriesData[checkedCount];
            int index = 0;
            int validCheckedCount = 0;
            for (int i=0; i<eventTable.getItemCount(); i++)
            {
                if ( eventTable.getItem(i).getChecked() )
                {
                    if (index<tsDatas.length)
                    {
                        try
                        {
                            tsDatas[index] = MultiDataSet.getMultiDataSet
                                 ().getTimeSeriesData(eventTable.getItem(i).getText(),beginTime,endTime);
                        } // try
                        catch (DataTimeRangeOutOfBoundsException de)
                        {
                             MessageDialog.openInformation(getShell(),"warn",de.toString());
                             tsDatas[index] = null;
                        } // catch
                        if (tsDatas[index]!=null)
                        {
                             validCheckedCount++;
                        }
                        
                        if (i==eventTable.getSelectionIndex())
                        {
                            selectedEventIndex = index;
                        } // if
                        
                        index++;
                    } // if
                    else
                    {
                        break; // for
                    } // else
                } // if
               
            } // for
            // Mirrors the swap in setColorsEvent; the selection is read from eventTable in both
            // places, so it must not change between the two calls.
            if (selectedEventIndex!=-1)
            {
                TimeSeriesData ts = tsDatas[selectedEventIndex];
                tsDatas[selectedEventIndex]=tsDatas[tsDatas.length-1];
                tsDatas[tsDatas.length-1]=ts;
            } // if 
            tsDatasEvent = tsDatas;
        } // if
     } // protected void getValidEventsAndColors(long beginTime, long endTime)
   
     /**
      * sets the timeseries data for events and the colors
      */
     protected void getValidEventsAndColorsOld(long beginTime, long endTime)
     {
          // Variant that colors rows from totalColorsEvent by table row, so totalColorsEvent must
          // already be built. Null slots are dropped at the end, so the resulting arrays hold only
          // events that loaded.
          int checkedCount = getNumberOfCheckedEvents();
          int selectedEventIndex=-1;
          tsDatasEvent = null;
          colorsEvent = null;
          if (checkedCount!=0)
          {
               TimeSeriesData[] tsDatas = new TimeSeriesData[checkedCount];
               Color[] colors = new Color[checkedCount];
               
               int index = 0;
               int validCheckedCount = 0;
               
               for (int i=0; i<eventTable.getItemCount(); i++)
               {
                    if ( eventTable.getItem(i).getChecked() )
                    {
                         if (index<tsDatas.length)
                         {
                              try
                              {
                                   tsDatas[index] = MultiDataSet.getMultiDataSet
                                   ().getTimeSeriesData(eventTable.getItem(i).getText(),beginTime,endTime);
                              } // try
                              catch (DataTimeRangeOutOfBoundsException de)
                              {
                                   MessageDialog.openInformation(getShell(),"warn",de.toString());
                                   tsDatas[index] = null;
                              } // catch
                              if (i < totalColorsEvent.length)
                                   colors[index] = totalColorsEvent[i];
                              else
                                   colors[index] = VariableColors.getColor(this, i);
                              if (tsDatas[index]!=null)
                              {
                                   validCheckedCount++;
                              }
                              eventTable.getItem(i).setForeground(colors[index]);
                              if (i==eventTable.getSelectionIndex())
                              {
                                   selectedEventIndex = index;
                              } // if
                              
                              index++;
                         } // if
                         else
                         {
                              break; // for
                         } // else
                    } // if
               } // for
               if (selectedEventIndex!=-1)
               {
                    TimeSeriesData ts = tsDatas[selectedEventIndex];
                    tsDatas[selectedEventIndex]=tsDatas[tsDatas.length-1];
                    tsDatas[tsDatas.length-1]=ts;
                    Color c = colors[selectedEventIndex];
                    colors[selectedEventIndex]=colors[colors.length-1];
                    colors[colors.length-1]=c;
               } // if 
               // Compaction keeps data and colors paired: slots [d0, null, d2] with colors [a, b,
               // c] become [d0, d2] and [a, c]; if no event loaded, both fields stay null.
               if (validCheckedCount!=0)
               {
                    index=0;
                    tsDatasEvent = new TimeSeriesData[validCheckedCount];
                    colorsEvent = new Color[validCheckedCount];
                    for (int i=0; i<tsDatas.length; i++)
                    {
                         if (tsDatas[i]!=null)
                         {
                              tsDatasEvent[index] = tsDatas[i];
                              colorsEvent[index] = colors[i];
                              index++;
                         } // if
                    } // for
               } // if
               
          } // if
     } // protected void getValidEventsAndColorsOld(long beginTime, long endTime)
    
     /**
      * sets the timeseries data for events and the colors
      */
     protected void getTotalEventsAndColors()
     {
          // Same as getValidEventsAndColors, but it fetches with begin and end of 0, which the
          // seek code also treats as the whole range, and it colors through setTotalColorsEvent;
          // null slots are kept.
          int checkedCount = getNumberOfCheckedEvents();
          int selectedEventIndex=-1;
          totalTsDatasEvent = null;
          setTotalColorsEvent();
          if (checkedCount!=0)
          {
               TimeSeriesData[] totalTsDatas = new TimeSeriesData[checkedCount];
                
               int index = 0;
            
               for (int i=0; i<eventTable.getItemCount(); i++)
               {
            	   if ( eventTable.getItem(i).getChecked() )
                    {
                         if (index<totalTsDatas.length)
                         {
                              try
                              {
                                   totalTsDatas[index] = MultiDataSet.getMultiDataSet
                                        ().getTimeSeriesData(eventTable.getItem(i).getText(),0,0); // whole time range
                              } // try
                              catch (DataTimeRangeOutOfBoundsException de)
                              {
                                   MessageDialog.openInformation(getShell(),"warn",de.toString());
                                   totalTsDatas[index] = null;
                              } // catch
                              if (i==eventTable.getSelectionIndex())
                              {
                                   selectedEventIndex = index;
                              } // if 
                              index++;
                         } // if
                         else
                         {
                              break; // for
                         } // else
                    } // if
               } // for
               if (selectedEventIndex!=-1)
               {
                    TimeSeriesData ts = totalTsDatas[selectedEventIndex];
                    totalTsDatas[selectedEventIndex]=totalTsDatas[totalTsDatas.length-1];
                    totalTsDatas[totalTsDatas.length-1]=ts;
               } // if 
               
               totalTsDatasEvent = totalTsDatas;
               
          } // if
     } // protected void getTotalEventsAndColors()
     
     /**
      * sets the timeseries data for events and the colors
      */
     protected void getTotalEventsAndColorsOld()
     {
          // Variant that colors rows straight from the palette by row index and, like
          // getValidEventsAndColorsOld, drops events that failed to load.
          int checkedCount = getNumberOfCheckedEvents();
          int selectedEventIndex=-1;
          totalColorsEvent = null;
          totalTsDatasEvent = null;
          if (checkedCount!=0)
          {
               TimeSeriesData[] totalTsDatas = new TimeSeriesData[checkedCount];
               Color[] colors = new Color[checkedCount];
               
               int index = 0;
               int totalValidCheckedCount = 0;
               
               for (int i=0; i<eventTable.getItemCount(); i++)
               {
            	   if ( eventTable.getItem(i).getChecked() )
                    {
                         if (index<totalTsDatas.length)
                         {
                              try
                              {
                                   totalTsDatas[index] = MultiDataSet.getMultiDataSet
                                        ().getTimeSeriesData(eventTable.getItem(i).getText(),0,0); // whole time range
                              } // try
                              catch (DataTimeRangeOutOfBoundsException de)
                              {
                                   MessageDialog.openInformation(getShell(),"warn",de.toString());
                                   totalTsDatas[index] = null;
                              } // catch
                              colors[index] = VariableColors.getColor(this,i);
                              if (totalTsDatas[index]!=null)
                              {
                                   totalValidCheckedCount++;
                              } // if
                              if (i==eventTable.getSelectionIndex())
                              {
                                   selectedEventIndex = index;
                              } // if
                              index++;
                         } // if
                         else
                         {
                              break; // for
                         } // else
                    } // if
               } // for
               if (selectedEventIndex!=-1)
               {
                    TimeSeriesData ts = totalTsDatas[selectedEventIndex];
                    totalTsDatas[selectedEventIndex]=totalTsDatas[totalTsDatas.length-1];
                    totalTsDatas[totalTsDatas.length-1]=ts;
                    Color c = colors[selectedEventIndex];
                    colors[selectedEventIndex]=colors[colors.length-1];
                    colors[colors.length-1]=c;
               } // if 
               if (totalValidCheckedCount!=0)
               {
                    index=0;
                    totalTsDatasEvent = new TimeSeriesData[totalValidCheckedCount];
                    totalColorsEvent = new Color[totalValidCheckedCount];
                    for (int i=0; i<totalTsDatas.length; i++)
                    {
                         if (totalTsDatas[i]!=null)
                         {
                              totalTsDatasEvent[index] = totalTsDatas[i];
                              totalColorsEvent[index] = colors[i];
                              index++;
                         } // if
                    } // for
               } // if
               
          } // if
     } // protected void getTotalEventsAndColorsOld()
     
    /**
     * Shows a hand cursor over the graph area and seeks the video to the clicked time.
     */
    private void addHookForClickSeek()
    {
      // Runs on every mouse move but acts only when something is plotted: variable data, or event
      // data once a time range has been set.
      Listener handListener = 
	    new Listener() {
    
			public void handleEvent(Event event) 
			{
	              if (tsDatasValid!=null||(totalTsDatasEvent!=null&&timeRangeWasSet))
	              {
	                // The plot area is the canvas draw rectangle shrunk by the graph offsets, with
	                // x and y replaced outright by the left and bottom offsets. The seek listener
	                // repeats this calculation, and the two must stay identical so the hand cursor
	                // shows exactly where a click seeks.
	                GraphWithHistogramAndEventParameter gp = new GraphWithHistogramAndEventParameter();
	                Rectangle graphArea = getRectangleForDraw();
	                graphArea.x = gp.getLeftOffset();
	                graphArea.width -= gp.getLeftOffset()+gp.getRightOffset();
	                graphArea.y = gp.getBottomOffset();
	                graphArea.height -= gp.getBottomOffset()+gp.getTopOffset();
	                
	                if (graphArea.contains(event.x, event.y)){
	                   canvas.setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_HAND));
	                }else{
	                   canvas.setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_ARROW));
	                } // else
	              }//if
			}
	    };
    	
	      Listener seekListener= 
		    new Listener() {

				public void handleEvent(Event event) 
				{
			      if (tsDatasValid!=null||(totalTsDatasEvent!=null&&timeRangeWasSet))
			      {
			      double start = 0.0;
			      long timeFrame;
			      // In the whole-data case the span comes from the variable series themselves;
			      // with only events plotted there is no span, so the click is dropped after a
			      // console message.
			      if(beginTime==0&&endTime==0)//all the data will be shown
			      {
			          if (tsDatasValid==null)
			          {
			             System.out.println("Unable to Seek: Cannot determine start and end times for plot.");
			             return;
			          } // if
			          // Start and end begin at opposite extremes so the first non-null series sets
			          // both. The minimum is read from column 1 of each series' first row and the
			          // maximum from column 1 of its last row.
			          start = Double.MAX_VALUE;
			          double end = -Double.MAX_VALUE;
			          
				      for (int index=0;index<tsDatasValid.length;index++)//go over all the data to get Min start and Max end
				      {		          
				         if (tsDatasValid[index]!=null)
				         {
				           double[][] d = tsDatasValid[index].getData();
				           if(d!=null)
				           {
				             if(d[0][1]<start)//update for Min start
				             {
				               start = d[0][1];
				             }//if       
				             if(d[d.length-1][1]>end)//update for Max end
				             {
				                end = d[d.length-1][1];
				             }//if
				           }//if   
	                   } //if tsDatasValid
				      }	//for
				         timeFrame = (long)(end-start);
				      
				      }else{
				    	// With a chosen range, the span is its width and seeking is measured from
				    	// beginTime.
				    	timeFrame = endTime - beginTime;
				    	  
				    	  
				      }//else 
				      
	                GraphWithHistogramAndEventParameter gp = new GraphWithHistogramAndEventParameter();
		                Rectangle graphArea = getRectangleForDraw();
		                graphArea.x = gp.getLeftOffset();
		                graphArea.width -= gp.getLeftOffset()+gp.getRightOffset();
		                graphArea.y = gp.getBottomOffset();
		                graphArea.height -= gp.getBottomOffset()+gp.getTopOffset();
		                if (graphArea.contains(event.x, event.y))
		                {
		                  // The click's share of the plot width is mapped linearly onto the time
		                  // span. Example: with beginTime 1000, endTime 5000, plot x 50 and width
		                  // 400, a click at x 150 gives 0.25, and the time is 1000 + 0.25 * 4000 =
		                  // 2000.
		                  double percent = (double)(event.x-graphArea.x)/graphArea.width;
		                  long time;
		                  if(beginTime==0&&endTime==0)//all the data will be shown
		                  {
		                    time = ((long)(start+percent*timeFrame));
		                  }else{
		                	time = ((long)(beginTime+percent*timeFrame));//view limits are the seek range
		                  }
		                  try
		                  {
		                       // The seek goes to the master time's playback listener as a SEEK
		                       // event; any failure is printed, and the click has no further
		                       // effect.
		                       Lausiv.masterTime.getPlaybackControlListener().handleEvent(new PlaybackControlEvent(
		                              PlaybackControl.SEEK, Long.valueOf(time)));
		                  }
		                  catch (Exception ex)
		                  {
		                	  System.out.println("Lausiv..." + ex.getMessage());
		                  }
		              
                    } // if
			      }//if
		        } 
	    };
	    // MouseDown fires for any mouse button, so every button seeks.
	    canvas.addListener(SWT.MouseMove,handListener);
	    canvas.addListener(SWT.MouseDown,seekListener);
    } // private void addHookForClickSeek()
    
    
  /**
   * Two-column group: the first row holds the two labels, and the second holds the event combo
   * under "Events" and the transparency scale under its label.
   */
  protected void createEventBarCtrlGroup(Composite pa,String[] dataNames)
  {
	  GridLayout gridLayout = new GridLayout();
	  gridLayout.numColumns=2;

	  grpEventBarCtrl = new Group(pa, SWT.NULL);
	  grpEventBarCtrl.setLayout(gridLayout);
	  GridData groupGridData = new GridData(SWT.FILL,SWT.NULL,true,false);

	  grpEventBarCtrl.setLayoutData(groupGridData);

	  Label label = new Label(grpEventBarCtrl, SWT.NULL);
	  label.setText("Events");
	  
	  Label label2 = new Label(grpEventBarCtrl, SWT.NULL);
	  label2.setText("Transparency (bright ... dark)");
      
      GridData gridData = new GridData();
      gridData.widthHint=160;
      cCombo =new CCombo(grpEventBarCtrl,SWT.BORDER);
      cCombo.setLayoutData(gridData);
      // "all" is item 0, so event names start at combo index 1, and transparency slot 0 belongs to
      // "all".
      cCombo.add("all");
      
	  scale = new Scale(grpEventBarCtrl,SWT.NULL);
	  scale.setMaximum(100);
	  scale.setMinimum(0);
	  gridData = new GridData(SWT.FILL,SWT.NULL,true,false);
	  scale.setLayoutData(gridData);
	  
	  // One transparency per combo index from 0 to 99, each starting at 50, the middle of the
	  // 0-100 scale; combo entries beyond the hundredth have no slot.
	  colorTranparency = new int[100];
	  for (int i=0;i<100;i++){
		  colorTranparency[i]=50;
	  } // for
	  // Starts on "all", with the scale showing its stored value.
	  selectedEventIdx=0;
	  cCombo.setText(cCombo.getItem(selectedEventIdx));
	  scale.setSelection(colorTranparency[selectedEventIdx]);
	  
	  
	  cCombo.addSelectionListener(
			  new SelectionAdapter(){
				  public void widgetSelected(SelectionEvent e){
					  // Switching entry only loads that entry's stored value into the scale;
					  // nothing is redrawn until the scale moves.
					  selectedEventIdx = cCombo.getSelectionIndex();
					  System.out.println(selectedEventIdx);
					  int transparency = colorTranparency[selectedEventIdx];
					  System.out.println("cCombo:transparency = "+transparency);
					  scale.setSelection(transparency);
				  }
			  }
	  );
	  scale.addSelectionListener
	     (
	       new SelectionAdapter(){
	         public void widgetSelected(SelectionEvent e)
	         {
	           // Stores the scale value for the combo entry currently selected and repaints, so
	           // the next paint sees the new value in colorTranparency.
	           colorTranparency[selectedEventIdx]=(int) Math.ceil(scale.getSelection());
	           System.out.println("scale:transparency = "+colorTranparency[selectedEventIdx]);
        	   canvas.redraw();
	         } // widgetSelected(SelectionEvent e)
	       } // SelectionAdapter()
	     ); // selectionAdapter()
	  
	  // Initial names follow "all"; updateLoadedFile appends names loaded later.
	  if(dataNames!=null){
	     for (int i=0;i<dataNames.length;i++){
	    	 cCombo.add(dataNames[i]);
	     }
	  }
  } // protected void createEventBarCtrlGroup(Composite pa,String[] dataNames)
  
  /**
   * Adds a group to this composite with the label and the combine button side by side.
   */
  protected void createEventGroup()
  {
      GridLayout gridLayout = new GridLayout();
      gridLayout.numColumns=2;
      grpEvent = new Group(this, SWT.NULL);
      grpEvent.setLayout(gridLayout);
      Label label = new Label(grpEvent, SWT.NULL);
      label.setText("Events\t");
      createButtonForCombineEvents(grpEvent);
  } // protected void createEventGroup()
  
  protected void createButtonForCombineEvents(Composite parent)
  {
  	buttonCombineEvents = new Button(parent,SWT.NULL);
  	buttonCombineEvents.setText("Combine Events");
  	buttonCombineEvents.addSelectionListener(
  	   new SelectionAdapter(){
  		   public void widgetSelected(SelectionEvent e){
  			   // Every event name is passed, checked or not, in table order.
  			   ArrayList<String> eventList = new ArrayList<String>();
  			   for (int i=0;i<eventTable.getItemCount();i++){
  				   eventList.add(eventTable.getItem(i).getText());
  			   } //for
  			   new CombineEvents(eventList);
  			   System.out.println("Combine Events: widgetSelected()");
  		   }
  	   }
  	);
  }
  
  protected void creatButtonForSetScaleForGray(Composite parent)
  {
  	buttonSetScaleGray = new Button(parent,SWT.NULL);
  	buttonSetScaleGray.setText("Set Detail Scales");
  	buttonSetScaleGray.addSelectionListener(
  	   new SelectionAdapter(){
  		   public void widgetSelected(SelectionEvent e){
  			   // All variable names go to SetScaleForGrayLevel, together with this composite's own
  			   // arrayScaleSetting list, which is the same object and not a copy; with no
  			   // variables, a warning is shown instead.
  			   if (variableTable.getItemCount()>0){
  			     String[] varList = new String[variableTable.getItemCount()];
  			     for (int i=0;i<variableTable.getItemCount();i++){
  			    	 varList[i]=variableTable.getItem(i).getText();
  			     } // for
  			     new SetScaleForGrayLevel(varList, arrayScaleSetting);
  			   } // if
  			   else{
  				   MessageDialog.openWarning(null,"Warning","No variable for scaling! Load variables first.");
  			   } // else
  			   System.out.println("Set Scales: widgetSelected()");
  		   }
  	   }
  	);
  }
  /**
   * Returns the live list, so changes made by the caller affect this composite.
   */
  public ArrayList<ScaleTask> getArrayScaleSetting() {
	return arrayScaleSetting;
}

/**
 * Replaces the list reference; later presses of the scale button pass the new list.
 */
public void setArrayScaleSetting(ArrayList<ScaleTask> arrayScaleSetting) {
	this.arrayScaleSetting = arrayScaleSetting;
}

/**
   * Gets the annotation message for the event rectangles under the given point.
   */
  protected String getAnnotationFromEvent(Point p)
  {
	  // Returns an empty string when no rectangle lies under p.
	  String msg = "";
	  if (arrayListOfRectanglesForEvent==null)
	  {
		  return msg;
	  } // if
	  // Outer index i is an event position and pairs with tsDatasEvent[i]; inner index j is a row
	  // of that event's data and pairs with tsDatasEvent[i].getData()[j].
	  for (int i=0; i<arrayListOfRectanglesForEvent.size(); i++)
	  {
		  Rectangle[] rectangles = arrayListOfRectanglesForEvent.get(i);
		  if (rectangles!=null)
		  {
			  for (int j=0; j<rectangles.length; j++)
			  {
				  if (rectangles[j]!=null)
				  {
					  if (rectangles[j].contains(p.x,p.y))
					  {
						  // A rectangle at y 0 is taken as a speech bar; its text speechTexts[j]
						  // replaces the message built so far rather than extending it.
						  if (rectangles[j].y==0)
						  {
						      if (j<speechTexts.length)
						      {
						    	  msg = speechTexts[j];
						      } // if
						  } // if
						  else if (tsDatasEvent!=null && i<tsDatasEvent.length)
						  {
						      if (tsDatasEvent[i]!=null)
						      {
						    	  // Several hits are joined: the first name starts the text, and
						    	  // each later one adds a blank line before its block.
						    	  if (msg.equals(""))
						    	  {
						    		  msg = (tsDatasEvent[i].getDataName()).concat("\n");
						    	  } // if
						    	  else
						    	  {
						    		  msg = msg.concat("\n"+tsDatasEvent[i].getDataName()+"\n");
						    	  } // else
							      double[][] tmpData = tsDatasEvent[i].getData();
							      // Columns 0 and 1 of the row are the begin and end times, shown
							      // through Axis.convertToTimeStamp; for names containing "cevent"
							      // with a third column, that column is shown as the value.
							      msg = msg.concat("Begin Time:\t"+Axis.convertToTimeStamp(new Double(tmpData[j][0]).toString())+"\n");
							      msg = msg.concat("End Time:\t"+Axis.convertToTimeStamp(new Double(tmpData[j][1]).toString()));
							      if (tsDatasEvent[i].getDataName().contains("cevent") && tmpData[j].length>2)
							      {
								      msg = msg.concat("\nValue:\t\t"+tmpData[j][2]);
							      } // if
						      } // if
						  } // else
					  } // if
				  } // if
			  } // for
		  } // if
	  } // for
	  return msg;
  } // protected String getAnnotationFromEvent(Point p)
  
  /**
   * Tables for variables and events
   */
  protected Table variableTable=null;
  /**
   * Row order in each table is the order used by every array built from it.
   */
  protected Table eventTable=null;
  
  /**
   * Only valid events are displayed in the MultiVariableComposite
   */
  protected long beginTimeForEvent=0;
  /**
   * updateTimeRange keeps these equal to beginTime and endTime; they stay 0 until a range arrives.
   */
  protected long endTimeForEvent=0;
  /**
   * Data and colors for checked events in the current range, with the selected event last when it
   * is checked; null when no event is checked.
   */
  protected TimeSeriesData[] tsDatasEvent=null;
  protected Color[] colorsEvent=null;
  /**
   * The same for the whole time range; these arrays are what the video viewer receives.
   */
  protected TimeSeriesData[] totalTsDatasEvent=null;
  protected Color[] totalColorsEvent=null;
  
 /**
  * The Event Bar Control
  */  
  protected Group grpEventBarCtrl=null;
  protected Scale scale = null;
  protected CCombo cCombo = null;
  /**
   * Indexed by combo index, so slot 0 belongs to "all"; null until createEventBarCtrlGroup runs.
   */
  public int[] colorTranparency;
  /**
   * Combo index of the entry whose transparency the scale currently edits.
   */
  protected int selectedEventIdx;
  
  /**
   * Events
   */
  protected Group grpEvent=null;
  protected Button buttonCombineEvents = null;
  
  /**
   * One Rectangle array per plotted event, read by getAnnotationFromEvent with the same index as
   * tsDatasEvent.
   */
  protected ArrayList<Rectangle[]> arrayListOfRectanglesForEvent=null;
  
  protected ArrayList<ScaleTask> arrayScaleSetting=new ArrayList<ScaleTask>();
  protected Button buttonSetScaleGray = null;
  
  /**
   * Speech labels, indexed like the rectangles that sit at y 0.
   */
  protected String[] speechTexts=null;
  
  /**
   * Fixed at construction from hashCode; every call to the video viewer passes it.
   */
  private int ID = this.hashCode();

   
} // public abstract class MultiVariableComposite
