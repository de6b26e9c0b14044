/*
 * Abstract SWT composite that owns a drawing canvas and a pop-up menu, and gives subclasses shared
 * behaviour. That behaviour covers check items that repaint when toggled, a modal per-variable
 * colour dialog, saving the canvas as a JPEG, a bin-number prompt, and hover tooltips found by
 * hit-testing stored rectangles. Subclasses must assign canvas and the three check items before
 * the menu handlers, histogram queries or createFakeToolTip run, because those use them directly.
 * Colours flow from VariableColors into totalVariableColors and are edited by the dialog.
 * setColorsValid then lets the subclass rebuild colorsValid before the redraw.
 */
package galmenex.gui;

import galmenex.dataSource.TimeSeriesData;
import galmenex.event.LoadedFileChangedEvent;
import galmenex.event.LoadedFileChangedListener;
import galmenex.util.Axis;
import galmenex.util.ColorSelectComposite;
import galmenex.util.VariableColors;

import java.util.ArrayList;

import javax.swing.JOptionPane;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

public abstract class CompositeWithCanvas extends Composite implements LoadedFileChangedListener{

	// a composite contain a canvas
	public CompositeWithCanvas(Composite parent, int style) {
		super(parent,style);
		
		// Field initializers such as contextMenu run as soon as super returns, so the menu already
		// exists here; the colour item is added first, and its listener only touches canvas when
		// clicked.
		setMenu(contextMenu);
		
		createContextMenuItemForVariable();
	}
	
	/**
	 * Empty by default; subclasses override it to react when the loaded file changes.
	 */
	public void updateLoadedFile(LoadedFileChangedEvent evt)
	{
	}

	protected void initialize() {
	}
	
	/**
	 * Returns the item so a subclass can keep it, for example as btnTotalHistogram, and query its
	 * checked state later; toggling it only asks the canvas to repaint.
	 */
	protected MenuItem createContextMenuItem(String text)
	{
		MenuItem item = new MenuItem(contextMenu, SWT.CHECK);
		item.setText(text);
		item.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				canvas.redraw();
			}
		});		
		return item;
	}
	
	protected MenuItem createContextMenuItemForVariable()
	{
		MenuItem item = new MenuItem(contextMenu, SWT.PUSH);
		item.setText("Select Color for Variables");
		item.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				//open a dialog to set color
				final Display display = e.display;
				
				// The dialog is application modal and parented to the active shell, so the rest of
				// the application is blocked while colours are chosen.
				final Shell dialog = new Shell(e.display.getActiveShell(),SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
				
				// The list is copied into an array for the dialog, and the loop below copies the
				// array elements back into the list.
				Color[] colors = new Color[totalVariableColors.size()]; 
				totalVariableColors.toArray(colors);	
				
				new ColorSelectComposite(dialog, SWT.NONE,
						getTotalVariableNames(), getSelectedVariableIndex(), colors);
						
				dialog.open();

				// loop until the dialog close
				while (!dialog.isDisposed()) {
					if (!display.readAndDispatch())
						display.sleep();
				}
				
				for(int i=0; i<colors.length; i++)
				{
					totalVariableColors.set(i, colors[i]);
				}
				// setColorsValid runs before the redraw so the subclass's colorsValid reflects the
				// edited colours when painting starts.
				setColorsValid();	
				canvas.redraw();		
			}
		});		
		return item;
	}

	protected MenuItem createContextMenuItemForSaveCanvas()
	{
		MenuItem item = new MenuItem(contextMenu, SWT.PUSH);
		item.setText("Save Canvas to File");
		item.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				try
				{
					int width = canvas.getSize().x;
					int height = canvas.getSize().y;
					
					// copyArea takes the pixels currently shown in the canvas, so the capture is
					// made before the file dialog opens and can cover it.
					GC gc = new GC(canvas);
					Image image = new Image(e.display, width, height);
					gc.copyArea(image, 0, 0);

					ImageLoader imageLoader = new ImageLoader();
					// The ImageData is extracted before the Image and GC are disposed, and the
					// loader keeps only that data.
					imageLoader.data = new ImageData[]{image.getImageData()};
					gc.dispose();
					image.dispose();
					
					FileDialog fd = new FileDialog(e.display.getActiveShell(), SWT.SAVE);
					fd.setText("Save to");
					fd.setFilterPath("");
					String[] filterExt = { "*.JPG" };
					fd.setFilterExtensions(filterExt);
					String fileName = fd.open();
					
					// fd.open returns null when the user cancels, and then nothing is written.
					if(fileName != null) {
						// The file is always written as JPEG, whatever extension the user typed.
						imageLoader.save(fileName, SWT.IMAGE_JPEG);
					}
					
				}
				catch(Exception ex){
					ex.printStackTrace();	
				}			
			}
		});		
		return item;
	}

	protected MenuItem createContextMenuItemForInputBinNumber()
	{
		MenuItem item = new MenuItem(contextMenu, SWT.NONE);
		item.setText("Input Bin Number...");
		item.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e)
			{
				String s = (String)JOptionPane.showInputDialog(
	                    null,
	                    "Input the bin number, Cancel means default",
	                    "Bin Number Input Dialog",
	                    JOptionPane.INFORMATION_MESSAGE,
	                    null,
	                    null,
	                    binNumber + ""
	                    );

					// Cancel, empty input, unparsable text and negative numbers all give 0. For
					// example, "20" gives 20, "-5" gives 0 and "abc" gives 0.
					if ((s != null) && (s.length() > 0)) {
						try{
							binNumber = Integer.parseInt(s);
							if(binNumber < 0)
							{
								binNumber = 0;
							}
						}
						catch(Exception ex){
							binNumber = 0;
						}
					}
					else{
						binNumber = 0;
					}
				
				canvas.redraw();				
			}
		});
		
		return item;
	}
	/**
	 * Starts at 0 and is never negative after the bin-number prompt.
	 */
	protected int binNumber = 0;

	/**
	 * Returns without clearing when there are no variable names, so the previous colours stay.
	 * Otherwise it rebuilds the list with one colour per variable index from VariableColors.
	 */
	protected void setTotalVariableColors() {
		String[] variableNames = getTotalVariableNames();
		
		if(variableNames == null)
			return;
		
		int variableCount = variableNames.length;

		if (variableCount == 0)
			return;
		
		totalVariableColors.clear();
		
		for (int i = 0; i < variableCount; i++) {		
			totalVariableColors.add(VariableColors.getColor(this, i));
		}
	}
	
    protected abstract void setColorsValid();
    
    abstract protected void canvasRedraw( PaintEvent e );

    protected abstract String[] getTotalVariableNames();
    
    protected abstract int getSelectedVariableIndex();
    
    /**
     * Holds one colour per name from getTotalVariableNames, in the same order.
     */
    protected ArrayList<Color> totalVariableColors = new ArrayList<Color>();
    
    //get the valid white rectangle for value
    protected Rectangle getRectangleForDraw()
    {
        // Each selected histogram takes 120 pixels from the width. For example, a client width of
        // 800 with both selected gives 560, and a width under 240 with both selected goes
        // negative.
        int width = canvas.getClientArea().width;
        
        // leave room for the histograms beside the white area
        if (isGlobalHistogramSelected())
        	width -= 120;

        if (isLocalHistogramSelected())
        	width -= 120;
        
        Rectangle rt = new Rectangle( canvas.getClientArea().x,
        		canvas.getClientArea().y,
        		width,
        		canvas.getClientArea().height);
        
        return rt;
    }
    
    protected void createFakeToolTip()
	{
		//show tips of variable
		//show tips of event if possible
		Listener labelListener = new Listener() {
			public void handleEvent(Event event) {
				Label label = (Label)event.widget;
				Shell shell = label.getShell();
				switch (event.type) {
				case SWT.MouseDown:
				case SWT.MouseExit:
					shell.dispose();
					break;
				}
			}
		};
		
		// Keeps the current tip shell across events; a key press, mouse move or canvas disposal
		// closes any open tip.
		Listener canvasListener = new Listener() {
			
		    Shell   tip = null;
		    Label   label = null;

			public void handleEvent(Event event) {
				switch (event.type) {
				case SWT.Dispose:
				case SWT.KeyDown:
				case SWT.MouseMove: {
					if (tip == null)
						break;
					tip.dispose();
					tip = null;
					label = null;
					break;
				}
				case SWT.MouseHover: {					
					String msg = getAnnotation(new Point(event.x, event.y));
					
					// An empty annotation shows no tip.
					if(!msg.equals("")){
						// The label listener may already have disposed the tip, so isDisposed is
						// checked before disposing it again.
						if (tip != null  && !tip.isDisposed ())
							tip.dispose ();
						
						tip = new Shell(canvas.getDisplay(), SWT.ON_TOP | SWT.TOOL);
						
						tip.setLayout(new FillLayout());
						label = new Label(tip, SWT.NONE);
						label.setText(msg);
						label.addListener(SWT.MouseExit, labelListener);
						label.addListener(SWT.MouseDown, labelListener);
						
						tip.computeSize(SWT.DEFAULT, SWT.DEFAULT);						
						Rectangle rect	= canvas.getClientArea ();
						// pt is the client-area origin in display coordinates, so the tip is
						// placed relative to the hover point on screen.
						Point pt		= canvas.toDisplay(rect.x, rect.y);
						
						// The tip is packed before its height is read. With the origin at
						// (100,50), a hover at (30,40) and a 20-pixel-high tip, the tip lands at
						// (132,68), just above and to the right of the pointer.
						tip.pack();
						tip.setLocation( pt.x + event.x + 2, pt.y + event.y - tip.getBounds().height - 2 );
						tip.setVisible(true);
					}
					break;
				}
				}
			}
		};
				
		canvas.addListener (SWT.Dispose, canvasListener);
		canvas.addListener (SWT.KeyDown, canvasListener);
		canvas.addListener (SWT.MouseMove, canvasListener);
		canvas.addListener (SWT.MouseHover, canvasListener);		
	}
    
    /**
     * Variable text is looked up only when tsDatasValid is set. Event text is appended on a new
     * line when both are non-empty; otherwise whichever one is non-empty is returned.
     */
    protected String getAnnotation(Point p)
    {
    	String msg = "";
    	
    	if(tsDatasValid != null)
    	{
    		msg = getAnnotationFromVariable(p);
    	}
    	
    	if(msg.equals(""))
    	{
    		msg = getAnnotationFromEvent(p);
    	}
    	else{
    		String msgEvent = getAnnotationFromEvent(p);
    		
    		if(!msgEvent.equals(""))
    		{
    			msg += "\n" + msgEvent;
    		}
    	}
    	
    	return msg;
    }
    
    /**
     * Scans series in order and then their rectangles, and stops at the first rectangle that
     * contains the point. The series index selects the entry in tsDatasValid and the rectangle
     * index selects the data row.
     */
    protected String getAnnotationFromVariable(Point p)
    {
    	String msg = "";
    	
    	if(arrayListOfRectangles == null)
    		return "";
    	
    	for(int i=0; i<arrayListOfRectangles.size(); i++)
    	{
    		Rectangle[] rectangles = arrayListOfRectangles.get(i);
    		if(rectangles != null)
    		{
    			for(int j=0; j<rectangles.length; j++)
    			{
    				if(rectangles[j] != null)
    				{
    					if(rectangles[j].contains(p.x, p.y))
    					{
                            // A hit on a series index beyond tsDatasValid returns an empty string.
                            // A row index beyond the data gives only the series name.
                            if(i< tsDatasValid.length)
                            {
                                
                                msg = tsDatasValid[i].getDataName()+"\n";
                                double[][] tmpData = tsDatasValid[i].getData();
                                if(j < tmpData.length){
                                    // Column 0 of the row is shown as the value, and column 1 is
                                    // converted to a time stamp through its string form.
                                    msg += "Values:\t"+ tsDatasValid[i].getData()[j][0] +"\n";
                                    msg += "Time:\t" + Axis.convertToTimeStamp( (new Double(tmpData[j][1])).toString() );
                                }
                            }
                            
                            return msg;
    					}
    				}
    			}
    		}
    	}
    	
    	return msg;
    }

    /**
     * Returns an empty string here, so only variable annotations appear unless a subclass
     * overrides this.
     */
    protected String getAnnotationFromEvent(Point p)
    {
    	String msg = "";
    	return msg;
    }

	protected long beginTime = 0;
	protected long endTime = 0;
	protected boolean timeRangeWasSet = false;
	
	/**
	 * The time-range setters store the value without repainting.
	 */
	public void setBeginTime(long beginTime){
		this.beginTime = beginTime;
	}
	
	public long getBeginTime(){
		return beginTime;
	}
	
	public void setEndTime(long endTime){
		this.endTime = endTime;
	}
	public long getEndTime(){
		return endTime;
	}
	
	public boolean isGlobalHistogramSelected(){
		return btnTotalHistogram.getSelection();
	}
	
	/**
	 * Changes the check state and repaints, so getRectangleForDraw's width changes at once.
	 */
	public void setGlobalHistogramSelected(boolean drawHistogram){
		btnTotalHistogram.setSelection(drawHistogram);
		canvas.redraw();
	}
	
	public boolean isLocalHistogramSelected(){
		return btnPartHistogram.getSelection();
	}
	
	/**
	 * Always sets the check to true and repaints.
	 */
	public void setLocalHistogramSelected(){
		btnPartHistogram.setSelection(true);
		canvas.redraw();
	}
    /**
     * If reading the item throws, for example because btnHighlightVideo was never assigned, the
     * message is printed and false is returned.
     */
    public boolean isVideoHighlighting(){
        try{
    		return btnHighlightVideo.getSelection();
        }
        catch(Exception ex){
            System.out.println(ex.getMessage());
        	return false;
        }
    }
    
    /**
     * This setter does not repaint.
     */
    public void setVideoHighlighting(boolean state){
    	btnHighlightVideo.setSelection(state);
    }
    
    
    /**
     * Filled by subclasses with hit areas for tooltips, indexed in parallel with tsDatasValid.
     */
    protected ArrayList<Rectangle[]> arrayListOfRectangles = null;
    protected TimeSeriesData[] tsDatasValid = null;
    protected Color[] colorsValid = null;
    protected Canvas canvas;
    
    protected MenuItem btnTotalHistogram = null;
    protected MenuItem btnPartHistogram = null;
    protected MenuItem btnHighlightVideo = null;
    /**
     * Created during field initialization on the owning shell and attached to this composite in
     * the constructor.
     */
    protected Menu contextMenu = new Menu(getShell(), SWT.POP_UP);
}
