package galmenex.gui;

import galmenex.dataSource.MultiDataSet;
import galmenex.dataSource.TimeSeriesData;
import galmenex.exception.DataNotAlignedException;
import galmenex.exception.DataTimeRangeOutOfBoundsException;
import galmenex.util.Axis;
import galmenex.util.GraphWithHistogramAndEventParameter;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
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
public class MultiVariableEventAreaComposite extends MultiVariableEventComposite{

	/**
	 * Constructor 
	 * Initializes the composite to hold the components of the visualization
	 * 
	 * @brief the constructor
	 * @param parent parent composite
	 * @param style style of the composite
	 */
	public MultiVariableEventAreaComposite( Composite parent, int style ){
		super( parent, style);
		// Closing the parent clears the highlights.
		parent.addListener( SWT.Close, new Listener()
		{
			public void handleEvent(Event event)
			{
				clearHighlights();
			}
		});
		// initialize runs inside the constructor, so any subclass overrides it reaches run before
		// that subclass's own field initializers.
		initialize();
	}
	
	/**
	 * Initializes the composite and plots the components of the visualization
	 * 
	 * @brief initialization of composite
	 */
	protected void initialize() {
		// create layout manager for the table and chart and set on composite
		GridLayout gridLayout = new GridLayout();
		// The control group and the three tables each take one of the four columns, in creation
		// order. Reordering the create calls moves them.
		gridLayout.numColumns = 4;
		setLayout( gridLayout );

		// fill the composite completely with the table and chart
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessVerticalSpace = true;
		gridData.verticalAlignment = GridData.FILL;
		setLayoutData( gridData );	
		
		// create labels on composite
		createLabel( "Variables" );
		createLabel( "Events" );
		createLabel( "Event value" );

		
		// create zoom, scrolling and event bar control group on composite 
		createControlGroup( this, 1, 2 );
		
		// create table of variables on composite 
		String [] variableNames = MultiDataSet.getMultiDataSet().getContDataSetNames();
		// createVariableTable also assigns variableTable itself, because setTotalVariableColors
		// runs before it returns.
		variableTable = createVariableTable( variableNames, 1, 2 );

		// create table for event on composite 
		String [] eventNames = MultiDataSet.getMultiDataSet().getEventDataSetNames();
		eventTable = createEventTable( eventNames, 1, 2 ); 

		// create table for event values on composite 
		tableEventValues = createTableEventValues( null, 1, 2 ); 
		
		// creating the canvas for fill plots and event plots 
		// on the right hand side of the composite
		createCanvas( this, 1, 1 );
		

		
		createFakeToolTip();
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

	// create table of variables
	/**
	 * Creates and adds a table of variables as basic composite
	 * 
	 * @param variableNames names of variables
	 * @param horizontalSpan number of used columns in the parent composite layout to display the content
	 * @param verticalSpan number of used rows in the parent composite layout to display the content
	 * @return created table of variables
	 */
	protected Table createVariableTable( String [] variableNames, int horizontalSpan, int verticalSpan ){
		// create the table widget
		final Table table = new Table( this, SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL );
		
		// get the data object for setting on the table
		GridData gridData = new GridData();
		gridData.verticalAlignment = GridData.FILL;
		gridData.heightHint = 200;
		gridData.widthHint = 200;
		gridData.horizontalSpan = horizontalSpan;
		gridData.verticalSpan = verticalSpan;
		table.setLayoutData( gridData );
		
		// set column headers for the table
		table.setHeaderVisible( true );	    
		// Column 1 holds one entry of options. An empty entry means the variable is not selected,
		// "+" means it is plotted, and "-" means it is plotted negated.
		String [] titles = {"Variable Name", "T"  }; 
		for (int loopIndex = 0; loopIndex < titles.length; loopIndex++) 
		{
			TableColumn column = new TableColumn( table, SWT.NULL );
			column.setText( titles[loopIndex] );
			if( loopIndex == 0 )
				column.setWidth( 170 );
			else
				column.setWidth( 40 );
		}
		
		// set variable names in first column of table
		if( variableNames != null ){
			// Rows follow the order of variableNames. setColorsValid picks colours from
			// totalVariableColors by this row index.
			for (int i=0; i< variableNames.length; i++) { 
				TableItem item = new TableItem(table, SWT.NONE);
				item.setText(0, variableNames[i]);
			}
		}
		
		// clicking the transformation column opens a combo box with the options
		final TableEditor editor = new TableEditor(table);
		editor.horizontalAlignment = SWT.LEFT;
		editor.grabHorizontal = true;
		table.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent event) {
			// Only one in-place editor exists at a time, so any click closes the one still open.
			Control old = editor.getEditor();
			if( old != null )
				old.dispose();

			Point pt = new Point(event.x, event.y);
			final TableItem item = table.getItem(pt);
			int column = -1;
			if (item != null) 
			{
				for (int i = 0, n = table.getColumnCount(); i < n; i++) 
				{
					Rectangle rect = item.getBounds(i);
					if (rect.contains(pt)) 
					{
						column = i;
						break;
					}
				}
			}
			// column stays -1 when the click hits no cell, and then no editor opens.
			if (column == 1) 
			{
				final CCombo combo = new CCombo(table, SWT.READ_ONLY);
				for (int i = 0, n = options.length; i < n; i++)
					combo.add(options[i]);
				combo.select(combo.indexOf(item.getText(column)));
				editor.minimumWidth = combo.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
				// The column is widened to fit the combo and keeps that width afterwards.
				table.getColumn(column).setWidth(editor.minimumWidth);
				combo.setFocus();
				editor.setEditor(combo, item, column);
				final int col = column;
				combo.addSelectionListener(new SelectionAdapter() 
				{
					public void widgetSelected(SelectionEvent event) 
					{
						// Only the cell text changes here. The plot picks it up the next time the
						// data is fetched.
						item.setText(col, combo.getText());
						combo.dispose();
					}
				});
				return;
			}
			if (column > 1) 
			{
				final Text text = new Text(table, SWT.NONE);
				text.setForeground( item.getForeground() );
				text.setText(item.getText(column));
				text.setForeground(item.getForeground());
				text.selectAll();
				text.setFocus();
				editor.minimumWidth = text.getBounds().width;
				editor.setEditor(text, item, column);
				final int col = column;
				text.addModifyListener(new ModifyListener() {
					public void modifyText(ModifyEvent event) {
					item.setText(col, text.getText());
					}
				});
				return;
			}
			}
		});
		
		variableTable = table;
		
		setTotalVariableColors();
		
		return table;
	}
	
	private String [] options = { "", "+", "-" };
	
	/**
	 * Returns the names of all variables that have been checked by the user
	 * 
	 * @return Array of names of variables that have been checked
	 */
	protected String[] getCheckedVariable() {
		// Returns null rather than an empty array when no row is selected. The names come out in
		// table row order.
		String checkedVail[] = null;
		int iCheckedVail = 0;
		for( int i = 0; i < variableTable.getItemCount(); i++ ){
			if( !variableTable.getItem(i).getText(1).equals(""))
				iCheckedVail++;
		}
		if( iCheckedVail == 0 )
			return checkedVail;
		else{
			int k = 0;
			checkedVail = new String[ iCheckedVail ];
			for( int i = 0; i < variableTable.getItemCount(); i++ ){
				if( !variableTable.getItem(i).getText(1).equals("")){
					checkedVail[k] = variableTable.getItem(i).getText(0);
					k++;
				}
			}
			return checkedVail;
		}
	}
	
	/**
	 * Retrieves for a given interval of valid time stamps vector of unified time series data sets 
	 * for the respective variables that have been selected previous.
	 * Each of the vector of time series data sets contains data of same size, i.e. at same 
	 * time stamps. 
	 * If a vector entry is null, then the respective variable is not selected.
	 * 
	 * @param begin begin of interval of valid time stamps
	 * @param end end of interval of valid time stamps
	 */
	protected void getValidDatasAndColorsInEvent( long begin, long end ){
		// Relies on the superclass to fill tsDatasValid and colorsValid for the window.
		super.getValidDatasAndColorsInEvent( begin, end );
		/*
		 *  convert negative data to the positive - special for area plot
		 */
		
		if( tsDatasValid == null )
			return;
		
		// Rows marked "-" have their matching series replaced by its negative form. Names match
		// ignoring case, and only the first matching series is changed.
		for( int i = 0; i < variableTable.getItemCount(); i++ ){
			String name = variableTable.getItem(i).getText(0);
			if( variableTable.getItem(i).getText(1).equalsIgnoreCase("-") ){
				for( int j = 0; j < tsDatasValid.length; j++ ){
					if( tsDatasValid[j] == null )
						continue;
					if( name.equalsIgnoreCase( tsDatasValid[j].getDataName() )){
						tsDatasValid[j] = tsDatasValid[j].negative();
						break;
					}
				}
			}
		}
		
		
		/*-- for changing the foreground color 
		 *  of selected variables in variableTable --*/
		int p = 0;
		for( int i = 0; i < variableTable.getItemCount(); i++ ){
			if( !variableTable.getItem(i).getText(1).equals("")){
				variableTable.getItem(i).setForeground(colorsValid[p]);
				p++;
			}
			else{
				variableTable.getItem(i).setForeground( 
						Display.getCurrent().getSystemColor(SWT.COLOR_BLACK) );
			}
		}
		
		
		
		// calculate the sum of all selected variable
		int ii = -1;
		// The sum starts from a clone of the first non-null series. The series marked "-" are
		// already negated at this point, so they go into the sum with their sign flipped.
		for( int i = 0; i < tsDatasValid.length; i++ )
		{
			if( tsDatasValid[i] != null ){
				ii =  i;
				break;
			}
		}
		try {
			// When every entry is null, tsSumOfSelectedVariable keeps whatever value it held
			// before.
			if( ii != -1 ){
				tsSumOfSelectedVariable = tsDatasValid[ii].clone();
				for( int i = ii + 1; i < tsDatasValid.length; i++ )
				{
					if( tsDatasValid[i] != null )
						tsSumOfSelectedVariable = tsSumOfSelectedVariable.add(tsDatasValid[i]);
				}
			}
		} catch (DataNotAlignedException de) {
			// Clearing tsDatasValid makes canvasRedraw skip the area plot and both histograms
			// until the data is fetched again.
			tsDatasValid = null;
			MessageDialog.openError(getShell(), "Error", de.toString());
		}
	}	
	
	/**
	 * Retrieves for the generation of time series charts the colors of selected variables
	 * 
	 * @brief retrieves the colors of selected variables
	 */
	protected void setColorsValid() {
		int iCheckedVail = 0;
		for( int i = 0; i < variableTable.getItemCount(); i++ ){
			if( !variableTable.getItem(i).getText(1).equals(""))
				iCheckedVail++;
		}
		// The array is created even when empty, so callers get a zero-length array rather than
		// null.
		colorsValid = new Color[ iCheckedVail ];
		int j = 0;
		if( iCheckedVail  == 0 )
			return;
		else{
			for( int i = 0; i < variableTable.getItemCount(); i++ ){
				if( !variableTable.getItem(i).getText(1).equals(""))
				{
					// Colours are taken by table row index, not by position among the checked
					// rows.
					colorsValid[j] = totalVariableColors.get(i);
					j++;
				}
			}
		}
	}

	protected String getAnnotationFromVariable( org.eclipse.swt.graphics.Point pt ){
		String msg = super.getAnnotationFromVariable( pt );
		if( arrayListOfRectangles != null )
		{
			// The last rectangle array is taken to belong to the sum. Index j picks the matching
			// row of the sum data, where column 0 is the value and column 1 is the time. If
			// several rectangles contain the point, the last one wins.
			int i = arrayListOfRectangles.size() - 1;
			Rectangle[] rts = arrayListOfRectangles.get(i);
			for( int j = 0; j < rts.length; j++ )
			{
				if( rts[j].contains( pt))
				{
					msg= "Sum of all selected variable\n";
					msg +=  "Values:\t" + tsSumOfSelectedVariable.getData()[j][0]+"\n";
					msg +=  "Time:\t" + Axis.convertToTimeStamp(new Double(tsSumOfSelectedVariable.getData()[j][1]).toString());
				}
			}
			return msg;
		}
		else
			return msg;
	}

	protected TimeSeriesData tsSumOfSelectedVariable = null;

	///////////////// the real painter  //////////////////////////////////////////////////////////////
	/**
	 * Generates the visualization
	 * The visualization of event categories and event values is done in the super method.
	 * Here, the plot of stacked area charts for selected variables as well as
	 * clipped area charts of single variables respectively is generated  
	 * 
	 * @param e information about changed canvas size 
	 * @brief Generates the visualization
	 */
	protected void canvasRedraw( PaintEvent e ){
		
 		
		if( tsDatasValid != null){
			// draw area chart in rectangle area 
			Rectangle rt = getRectangleForDraw();
			try {
				arrayListOfRectangles = Axis.fillMultiAreaGraph( tsDatasValid, 
						new GraphWithHistogramAndEventParameter(), 
						rt, e.gc , colorsValid, 12, 10);
			} catch (DataNotAlignedException de) 
			{
				MessageDialog.openError(getShell(), "Error", de.toString());
			}
			rt = new Rectangle(rt.x+rt.width, rt.y, 120, rt.height);
			if( isLocalHistogramSelected() ){
				// draw histogram in small area on right hand side
				int index  = variableTable.getSelectionIndex();
				TimeSeriesData[] tsDatas = new TimeSeriesData[ 1];
				tsDatas[0] = null;
				Color [] colors = new Color[1];
				if( index != -1 && !variableTable.getItem(index).getText(1).equals(""))
				{
					String name = variableTable.getItem(index).getText(0);
					for( int i = 0; i < tsDatasValid.length; i++ ){
						if( tsDatasValid[i] != null && name.compareTo(tsDatasValid[i].getDataName()) == 0 ){
							tsDatas[0] = tsDatasValid[i];
							colors[0]= colorsValid[i];
						}
					}
					if( tsDatas[0] != null ){
						// The series is flipped back when negated, so the histogram shows the
						// variable with its sign as stored.
						if( tsDatas[0].isNegative() ){
							tsDatas[0] = tsDatas[0].negative();
						}
						 Axis.fillHistogramGraph(tsDatas, 
								new GraphWithHistogramAndEventParameter(), 
								rt, e.gc, colors );
					}
					// The next panel moves right only when this branch ran. Otherwise the global
					// histogram takes this slot.
					rt = new Rectangle(rt.x+rt.width, rt.y, 120, rt.height);
				}
			}
			if( isGlobalHistogramSelected() ){
				// draw histogram in small area on right hand side
				int index  = variableTable.getSelectionIndex();
				TimeSeriesData[] tsDatas = new TimeSeriesData[ 1];
				Color [] colors = new Color[1];
				if( index != -1 && !variableTable.getItem(index).getText(1).equals("")){
					try {
						tsDatas[0] = MultiDataSet.getMultiDataSet().getTimeSeriesData( variableTable.getItem(index).getText(), 0, 0);
						colors[0] = totalVariableColors.get(index);
					} catch (DataTimeRangeOutOfBoundsException e1) {
						MessageDialog.openError(getShell(), "Error", e1.toString());
					}
					Axis.fillHistogramGraph(tsDatas, 
							new GraphWithHistogramAndEventParameter(), 
							rt, e.gc, colors );
				}			
			}	
		}
		// check whether event is selected or changed
		
		if( tsDatasEventInEvent != null ){
			TimeSeriesData tsData = null;
			Rectangle rt = getRectangleForDraw();
			
			try {
				// This data set is looked up by a fixed name. When its range lookup fails, tsData
				// stays null and the events are still drawn.
				tsData = MultiDataSet.getMultiDataSet().getTimeSeriesData( "Speech Event Coding", beginTime, endTime );
			} catch (DataTimeRangeOutOfBoundsException de) {
				System.out.println( "DataTimeRangeOutOfBoundsException Exception" );
			}
			speechTexts = MultiDataSet.getMultiDataSet().getSpeechTexts( beginTime, endTime );
			arrayListOfRectanglesForEvent = Axis.drawTimeSeriesEvent( tsDatasEventInEvent, tsData, speechTexts, 
					new GraphWithHistogramAndEventParameter(), 
					rt, e.gc, colorsEventInEvent, colorTranparency, cCombo, beginTime, endTime );
		}
	}
}
