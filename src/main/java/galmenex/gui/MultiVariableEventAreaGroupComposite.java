package galmenex.gui;

import galmenex.dataSource.MultiDataSet;
import galmenex.dataSource.TimeSeriesData;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;


/**
 * This composite contains the visualization of one or multiple variables and 
 * one event category. The multi variables are plot as area blended in each other. 
 * The event is plotted as rectangles. 
 *  
 * @brief creates the visualization of multi-variable and one event category 
 *        in area plot
 */
public class MultiVariableEventAreaGroupComposite extends MultiVariableEventAreaComposite{

	/**
	 * Constructor 
	 * Initializes the composite to hold the components of the visualization
	 * 
	 * @brief the constructor
	 * @param parent parent composite
	 * @param style style of the composite
	 */
	public MultiVariableEventAreaGroupComposite( Composite parent, int style ){
		super( parent, style);
		// This adds a second close listener to the same parent, so clearHighlights runs once for
		// each registration.
		parent.addListener( SWT.Close, new Listener()
		{
			public void handleEvent(Event event)
			{
				clearHighlights();
			}
		});
	}
	
		
	protected Table createTableEventValues( String [] eventValues, int horizontalSpan, int verticalSpan ){
		// create the table widget
		Table table = new Table( this, SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL );
		
		// get the data object for setting on the table
		GridData gridData = new GridData();
		gridData.verticalAlignment = GridData.FILL;
		gridData.heightHint = 200;
		gridData.widthHint = 160;
		gridData.horizontalSpan = horizontalSpan;
		gridData.verticalSpan = verticalSpan;
		table.setLayoutData( gridData );
		
		// set column headers for the table
		table.setHeaderVisible( true );	    
		String [] titles = {"Type", "Begin", "End" , "Value" }; 
		for (int loopIndex = 0; loopIndex < titles.length; loopIndex++) 
		{
			TableColumn column = new TableColumn( table, SWT.NULL );
			column.setText( titles[loopIndex] );
			if(loopIndex == 0 )
				column.setWidth( 40 );
			else if( loopIndex == 1 || loopIndex == 2 )
				column.setWidth( 60 );
			else
				column.setWidth( 50 );
		}
		
		// adds a listener on selection changed event
		table.addSelectionListener( new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				tableEventValuesSelectionChanged();
			}
			
		});
		// clicking the type column opens a text editor, other columns select the row
		final TableEditor editor = new TableEditor(table);
		editor.horizontalAlignment = SWT.LEFT;
		editor.grabHorizontal = true;
		table.addListener(SWT.MouseDown, new Listener() 
		{
		   public void handleEvent(Event event) 
		   {
		      // This reads the field, not the local table. The field is only assigned after this
		      // method returns, but the listener runs on later clicks, so it is set by then.
		      Rectangle clientArea = tableEventValues.getClientArea();
		      Point pt = new Point(event.x, event.y);
		      // Rows are scanned starting at the first visible one. The loop stops at the first
		      // row whose cells all lie outside the client area.
		      int index = table.getTopIndex();
		      while (index < table.getItemCount()) 
		      {
		         boolean visible = false;
		         final TableItem item = table.getItem(index);
		         for (int i = 0; i < table.getColumnCount(); i++) 
		         {
		            Rectangle rect = item.getBounds(i);
		            if (rect.contains(pt))
		            {
		               // Only the Type column is edited in place. Returning here ends the scan so
		               // the row is not also selected.
		               if( i == 0 )
		               {
		            	   final int column = i;
			               final Text text = new Text(table, SWT.NONE);
			               Listener textListener = new Listener() 
			               {
			                  public void handleEvent(final Event e) 
			                  {
			                     switch (e.type) 
			                     {
			                     // Losing focus or pressing Return stores the text, while Escape
			                     // drops it. Setting doit to false keeps the key from also
			                     // traversing.
			                     case SWT.FocusOut:
			                        item.setText(column, text.getText());
			                        text.dispose();
			                        break;
			                     case SWT.Traverse:
			                        switch (e.detail) 
			                        {
			                        case SWT.TRAVERSE_RETURN:
			                           item.setText(column, text.getText());
			                           //FALL THROUGH
			                        case SWT.TRAVERSE_ESCAPE:
			                           text.dispose();
			                           e.doit = false;
			                        }
			                           break;
			                     }
			                  }
			               };
			               text.addListener(SWT.FocusOut, textListener);
			               text.addListener(SWT.Traverse, textListener);
			               editor.setEditor(text, item, i);
			               text.setText(item.getText(i));
			               text.selectAll();
			               text.setFocus();
			               return;
		               }
		            }
		            if (rect.contains(pt)) 
		            {
		            	// setSelection sends no selection event, so
		            	// tableEventValuesSelectionChanged does not run from this line.
		            	table.setSelection( index );
		            }
		            if( !visible && rect.intersects(clientArea)) 
		            {   
			               visible = true;
		            }
		         }
		         if (!visible) return;
		         index++;
		      }
		   }
		});
		

		return table;
	}

	protected void tableEventValuesSelectionChanged( ){
		int index  = 0;
		index = tableEventValues.getSelectionIndex();
		if( index!=-1 ){
			// A row's index in the table must equal its row in eventDatas. Column 0 is the begin
			// and column 1 the end, both cast to long.
			eventBeginTime = (long)eventDatas[ index ][0];
			eventEndTime = (long)eventDatas[ index ][1];
		}		
		else
			return;
		
		// Centres the event in a window of maxIntervalOfEvent. For example, an event from 100 to
		// 140 with a maximum of 100 pads each side by 30, giving 70 to 170. A longer event gets
		// negative padding and is cut: 0 to 200 gives 50 to 150.
		beginTime = eventBeginTime - ( maxIntervalOfEvent - (eventEndTime - eventBeginTime))/2;
		endTime = eventEndTime + (maxIntervalOfEvent - (eventEndTime - eventBeginTime))/2;
		/*-- zoom in / out the event value --*/
		long interval = endTime - beginTime;
		long mid = (endTime + beginTime) / 2;
		// Scales the window around its midpoint. For example, 70 to 170 with an expandFactor of 2
		// becomes 20 to 220.
		beginTime = (long)(mid - interval * expandFactor / 2);
		endTime = (long)(mid + interval * expandFactor / 2);
		/*----------------------------------*/
		updateVideoTimeRange( eventBeginTime, eventEndTime );
		
		// The data must be refetched before the redraw, because canvasRedraw reads tsDatasValid.
		getValidDatasAndColorsInEvent( beginTime, endTime );
		// check the updates of data and color arrays via canvas redraw
		// event when these arrays have been changed
		
		canvas.redraw();	
	}	

	

	/**
	 * Creates and adds a group with control widgets for zooming to the composite
	 * 
	 * @param parent parent composite
	 * @param horizontalSpan number of used columns in the parent composite layout to display the content
	 * @param verticalSpan number of used rows in the parent composite layout to display the content
	 */
	protected void createControlGroup( Composite parent, int horizontalSpan, int verticalSpan ){
		// ----------------- group for zoom controls ---------------------
		// create group
		Group group = new Group( parent, SWT.NONE );
		
		// create layout manager
		GridLayout gridLayout = new GridLayout();
		group.setLayout( gridLayout );
		
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.horizontalSpan = horizontalSpan;
		gridData.verticalSpan = verticalSpan;
		group.setLayoutData( gridData );
		
		// create the zoom control widgets in the group
		createZoomGroup( group, 1, 1, 5 );	
		
		// -------------------- group for event bar --------------------	
		// create widget to change-visible property of event bar
		String [] eventNames = MultiDataSet.getMultiDataSet().getEventDataSetNames();
		createEventBarCtrlGroup( group, eventNames );
	}
	
	
	protected Group createZoomGroup( Composite parent, int horizontalSpan, int verticalSpan, int numColumn ){
		// Asks for one extra column so that the grouping button fits next to the inherited zoom
		// controls.
		Group grpControl = super.createZoomGroup( parent, horizontalSpan, verticalSpan, numColumn+1 );
		btnShowGroupPlot = new Button( grpControl, SWT.NO_FOCUS );
		btnShowGroupPlot.setText("Show Grouping");
		btnShowGroupPlot.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				showMultiTypeEventComposite();
			}			
		});
		return grpControl;
		
	}
	
	/**
	 * Creates and adds a group with control widgets for zooming to the composite
	 * 
	 * @param parent parent composite
	 */
	private void createGrpScale(Composite parent){
		// ----------------- group for zoom controls ---------------------
		// create group
		Group group = new Group( parent, SWT.NONE );
		
		// create layout manager
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 5;
		group.setLayout( gridLayout );

		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		group.setLayoutData( gridData );
		btnShowGroupPlot = new Button( group, SWT.NO_FOCUS );
		btnShowGroupPlot.setText("Show Grouping");
		btnShowGroupPlot.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				showMultiTypeEventComposite();
			}			
		});
	}
	
	private void showMultiTypeEventComposite(){
		ArrayList<TimeSeriesData[]> arrayOfDatas = new ArrayList<TimeSeriesData[]> ();
		ArrayList<Color[]> arrayOfDatasColors = new ArrayList<Color[]>();
		ArrayList<TimeSeriesData[]> arrayOfEvents = new ArrayList<TimeSeriesData[]>();
		ArrayList<Color[]> arrayOfEventsColors = new ArrayList<Color[]>();
		
		if( eventDatas != null ){
			
			// Saves the current window so it can be restored when no row is selected.
			long oldBeginTime = beginTime, oldEndTime = endTime;
			for( int i = 0; i < eventDatas.length; i++ ){	
				
				// Each window here uses maxIntervalOfEvent without expandFactor. The loop
				// overwrites eventBeginTime and eventEndTime, which keep the last event's values
				// when no row is selected.
				eventBeginTime = (long)eventDatas[ i ][0];
				eventEndTime = (long)eventDatas[ i ][1];			
				beginTime = eventBeginTime - ( maxIntervalOfEvent - (eventEndTime - eventBeginTime))/2;
				endTime = eventEndTime + (maxIntervalOfEvent - (eventEndTime - eventBeginTime))/2;
				getValidDatasAndColorsInEvent( beginTime, endTime );
				
				arrayOfDatas.add(tsDatasValid);
				arrayOfDatasColors.add(colorsValid);
				arrayOfEvents.add(tsDatasEventInEvent);
				arrayOfEventsColors.add(colorsEventInEvent);
			}
			tableEventValuesSelectionChanged(); // put back the picked row's time window and data
			if( tableEventValues.getSelectionIndex() == -1 ){ // no picked row: put back the window as it was
				beginTime = oldBeginTime;
				endTime = oldEndTime;
				getValidDatasAndColorsInEvent( beginTime, endTime );
			}
			Shell shell = new Shell();
			shell.setText( "Multi-Variable Gray Level Event Group Plot ");
			shell.setLayout(new FillLayout());
			new MultiTypeEventComposite(shell, SWT.NONE, 
					arrayOfDatas, arrayOfDatasColors, arrayOfEvents, arrayOfEventsColors, 
					tableEventValues, eventDatas,maxIntervalOfEvent);			
			shell.open();
		}
		else
		{
			System.out.println("No Event Data has been Fetched.");
		}
	}
	private Button btnShowGroupPlot=null;
}
