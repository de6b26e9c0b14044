/*
 * Draws one chosen variable as a line graph on a canvas, with optional histogram panels beside it,
 * and keeps a combo of variable names and a parallel list of colors in step with loaded-file
 * events. Both updateLoadedFile and the combo's selection listener refresh the cached series
 * through getTimeSeriesData and then repaint. The paint listener calls canvasRedraw, which reads
 * only the cached tsDatasValid and colorsValid. The Y range comes from a valid user-entered range
 * first, else from shared bounds over all combo variables when that check item is set, else from
 * the bound-less drawing overload. The constructor builds two context menu items and then calls
 * the overridable initialize.
 */
package galmenex.gui;

import galmenex.dataSource.MultiDataSet;
import galmenex.dataSource.TimeSeriesData;
import galmenex.event.LoadedFileChangedEvent;
import galmenex.exception.DataTimeRangeOutOfBoundsException;
import galmenex.util.Axis;
import galmenex.util.GraphWithHistogramParameter;
import galmenex.util.InputYAxisRangeComposite;
import galmenex.util.RangeOfYAxis;
import galmenex.util.VariableColors;

import java.util.NoSuchElementException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * Subclasses supply the tick limits, which start at zero here, and the time range fields that the
 * paint path checks through timeRangeWasSet.
 */
public abstract class SingleVariableComposite extends CompositeWithCanvas
{
  /**
   * Events from the three excluded sources leave the combo and colors as they are but still
   * refresh the series and repaint. Any action type other than ADD or DELETE clears both lists.
   */
  public void updateLoadedFile(LoadedFileChangedEvent evt)
    {
      if (evt.getActionType() == LoadedFileChangedEvent.ActionType.ADD)
        {
          if (evt.getEventSource() != LoadedFileChangedEvent.EventSource.MAT_EVENT && 
              evt.getEventSource() != LoadedFileChangedEvent.EventSource.MAT_CATEGORY_EVENT && 
              evt.getEventSource() != LoadedFileChangedEvent.EventSource.SPEECH_EVENT) 
            {
            String[] variableNames = evt.getVariableNames();
          
            // A name already in the combo is skipped, so a repeated ADD for a loaded variable does
            // not append a second color.
            for (int i = 0; i < variableNames.length; i++) 
                if(comboVariable.indexOf(variableNames[i])==-1)
                  {
                    // The color list is indexed like the combo items, so each add here appends
                    // exactly one color.
                    comboVariable.add(variableNames[i]);
                    totalVariableColors.add(VariableColors.findNewColor(this, totalVariableColors));
                  }
          }
        }
      else if (evt.getActionType() == LoadedFileChangedEvent.ActionType.DELETE)  
        {
          if (evt.getEventSource() != LoadedFileChangedEvent.EventSource.MAT_EVENT && 
              evt.getEventSource() != LoadedFileChangedEvent.EventSource.MAT_CATEGORY_EVENT && 
              evt.getEventSource() != LoadedFileChangedEvent.EventSource.SPEECH_EVENT) 
            {
              String[] variableNames = evt.getVariableNames();
              int index;

              for (int i = 0; i < variableNames.length; i++)
                if((index=comboVariable.indexOf(variableNames[i]))!=-1)
                  {
                    // Removing by the same index keeps both lists aligned; deleting index 2 from
                    // [a,b,c,d] leaves [a,b,d] and drops the third color.
                    comboVariable.remove(index);
                    totalVariableColors.remove(index);
                  }
            }
        }
      else
        {
          comboVariable.removeAll();
          totalVariableColors.clear();
        }
      // Refreshing here makes the cached series and colors follow the new combo contents before
      // the repaint.
      getTimeSeriesData();
      canvas.redraw();
    }
  public SingleVariableComposite(Composite parent,int style)
  {
    super(parent,style);
    // Both items are built before initialize, so they come first in the context menu and
    // btnIsSameYAxis exists before the canvas that reads it is created.
    btnIsSameYAxis = createContextMenuItemForScale();
    btnIsInputedYAxis = createContextMenuItemForInputScale();
    initialize();
  }
  protected void initialize()
  {
    GridLayout gridLayout = new GridLayout();
    // The label, the combo and two hint labels fill the first row of four cells, and the canvas
    // spans all four below.
    gridLayout.numColumns = 4;
    this.setLayout(gridLayout);
    
    lblVariable = new Label(this, SWT.NONE);
    lblVariable.setText("Detail Variable");

    comboVariable = createComboVariable(this,1,1);
    
    new Label(this, SWT.NONE).setText("Right click for color selection dialog and histogram options"); 
    // Empty label that fills the fourth cell of the first row.
    new Label(this, SWT.NONE);
    
    btnPartHistogram = createContextMenuItem("Part Histogram Graph");
    btnTotalHistogram = createContextMenuItem("Total Histogram Graph");
    createContextMenuItemForInputBinNumber();
    createContextMenuItemForSaveCanvas();
    
    // The canvas spans all four columns.
    createCanvas(this,4,1);

    super.createFakeToolTip();
  }
  private Combo createComboVariable(Composite parent,int horizontalSpan,int verticalSpan)
  {
    GridData gridData = new GridData();
    gridData.widthHint = 200;
    gridData.horizontalSpan = horizontalSpan;
    gridData.verticalSpan = verticalSpan;    
    Combo combo = new Combo(parent, SWT.NONE);
    combo.setVisibleItemCount(7);
    combo.setLayoutData(gridData);
    
    // The combo starts with the names already held by the shared MultiDataSet; a null result
    // leaves it empty.
    String[] dataNames = MultiDataSet.getMultiDataSet().getContDataSetNames();
    if(dataNames!=null)
      for (int i = 0; i < dataNames.length; i++)
        combo.add(dataNames[i]);
    combo.addSelectionListener(new SelectionListener()
                                   {
                                     public void widgetSelected(SelectionEvent e)
                                       {                                           
                                         // A newly chosen variable starts from a fresh
                                         // RangeOfYAxis rather than the range entered for the
                                         // previous one.
                                         rangeOfUser = new RangeOfYAxis();
                                         getTimeSeriesData();    
                                         canvas.redraw(0,0,canvas.getClientArea().width,canvas.getClientArea().height,true); 
                                       }
                                     public void widgetDefaultSelected(SelectionEvent e)
                                       {
                                       }
                                   });
    // Assigned here as well as by the caller, so comboVariable and its items are in place before
    // setTotalVariableColors runs.
    comboVariable = combo;
    setTotalVariableColors();
    return combo;
  }
  protected void createCanvas(Composite parent,int horizontalSpan,int verticalSpan)
  {
    GridData gridData = new GridData();
    gridData.grabExcessHorizontalSpace = true;
    gridData.grabExcessVerticalSpace = true;
    gridData.horizontalAlignment = GridData.FILL;
    gridData.verticalAlignment = GridData.FILL;
    gridData.horizontalSpan = horizontalSpan;
    gridData.verticalSpan = verticalSpan;
    gridData.heightHint = 200;
    gridData.widthHint = 800;

    canvas = new Canvas(this, SWT.NONE);
    canvas.setMenu(contextMenu);
    canvas.setLayoutData(gridData); 
    // The Color holds a system resource, so it is disposed together with the canvas.
    final Color background = new Color(Display.getCurrent(),255,253,253);
    canvas.setBackground(background);
    canvas.addListener(SWT.Dispose, new Listener()
                                {
                                  public void handleEvent(Event e)
                                    {
                                      background.dispose();
                                    }
                                });
    canvas.addPaintListener(new PaintListener()
                                {
                                  public void paintControl(PaintEvent e)
                                    {
                                      canvasRedraw(e);
                                    }
                                });
  }
  protected void canvasRedraw(PaintEvent e)
  {
    // Drawing needs a cached series; getTimeSeriesData sets tsDatasValid to null when nothing is
    // selected or the time range lookup fails, and the canvas then stays blank.
    if(tsDatasValid!=null && tsDatasValid[0]!=null)
      {
      int selectedIndex = comboVariable.getSelectionIndex();
      Rectangle rt = getRectangleForDraw();
      // With a time range set, the overloads taking beginTime and endTime are used; in both
      // branches the Y bounds are the user range if valid, then the shared bounds if the check
      // item is on, then none.
      if (timeRangeWasSet)
        {
          if(rangeOfUser.isValid())
            arrayListOfRectangles = Axis.drawSingleLineGraph(rangeOfUser.getMax(),rangeOfUser.getMin(),tsDatasValid[0], 
                                                             new GraphWithHistogramParameter(),rt,e.gc, colorsValid[0], maxTicksOfX, maxTicksOfY,beginTime,endTime);
          else if(btnIsSameYAxis.getSelection())
            arrayListOfRectangles = Axis.drawSingleLineGraph(maxValueOfYAxis,minValueOfYAxis,tsDatasValid[0], 
                                                             new GraphWithHistogramParameter(),rt,e.gc, colorsValid[0], maxTicksOfX, maxTicksOfY,beginTime,endTime);
          else
            arrayListOfRectangles = Axis.drawSingleLineGraph(tsDatasValid[0], new GraphWithHistogramParameter(),rt,e.gc, colorsValid[0],
                                                             maxTicksOfX, maxTicksOfY, beginTime, endTime);
        }
      else
        {
          if(rangeOfUser.isValid())
            arrayListOfRectangles = Axis.drawSingleLineGraph(rangeOfUser.getMax(),rangeOfUser.getMin(),tsDatasValid[0], 
                                                             new GraphWithHistogramParameter(),rt,e.gc, colorsValid[0], maxTicksOfX, maxTicksOfY);
          else if(btnIsSameYAxis.getSelection())
            arrayListOfRectangles = Axis.drawSingleLineGraph(maxValueOfYAxis,minValueOfYAxis,tsDatasValid[0], 
                                                             new GraphWithHistogramParameter(),rt,e.gc, colorsValid[0], maxTicksOfX, maxTicksOfY);
          else
            arrayListOfRectangles = Axis.drawSingleLineGraph(tsDatasValid[0], new GraphWithHistogramParameter(),rt,e.gc, colorsValid[0], 
                                                             maxTicksOfX, maxTicksOfY);
        }
      // Histogram panels sit right of the graph, each 120 pixels wide and as tall as it; a graph
      // at x=40 with width 600 puts the first panel at x=640.
      rt = new Rectangle(rt.x+rt.width,rt.y,120,rt.height);
      // binNumber and the panel height are packed into one parameter object shared by both
      // histograms.
      GraphWithHistogramParameter ghp = new GraphWithHistogramParameter(binNumber,rt.height);
      if(isLocalHistogramSelected())
        {
          if(rangeOfUser.isValid())
            Axis.fillHistogramGraph(tsDatasValid,rangeOfUser.getMax(),rangeOfUser.getMin(),ghp,rt,e.gc, colorsValid);
          else
            Axis.fillHistogramGraph(tsDatasValid,ghp,rt, e.gc, colorsValid);
          // The slot moves another 120 pixels only after a local histogram is drawn, so a global
          // histogram alone takes the first slot.
          rt = new Rectangle(rt.x+rt.width,rt.y,120,rt.height);
        }
      if(isGlobalHistogramSelected())
        {
          // The global histogram asks for the variable with begin and end both 0 instead of
          // beginTime and endTime, and draws it with the cached colors.
          TimeSeriesData[] tsDatas = new TimeSeriesData[1];
          if(selectedIndex!=-1)
            {
              try
                {
                  tsDatas[0]=MultiDataSet.getMultiDataSet().getTimeSeriesData(comboVariable.getText(),0,0);
                }
              catch(DataTimeRangeOutOfBoundsException e1)
                {
                }      
              if(rangeOfUser.isValid())
                Axis.fillHistogramGraph(tsDatas,rangeOfUser.getMax(),rangeOfUser.getMin(),ghp,rt,e.gc, colorsValid);
              else
                Axis.fillHistogramGraph(tsDatas,ghp,rt,e.gc, colorsValid);
            }
        }
    }
  }  
  /**
   * Refreshes the one-element series and color caches for the current selection. The Y bounds are
   * computed over every combo item, not just the selected one, and are what the same-Y-axis option
   * draws against. On a range error the user sees a dialog and both caches become null.
   */
  protected void getTimeSeriesData()
  {
    int selectedIndex = comboVariable.getSelectionIndex();
    // The array is created when needed, but the branches below may set it back to null, so a later
    // call allocates a fresh one.
    if(tsDatasValid==null)
      tsDatasValid=new TimeSeriesData[1];
    if(selectedIndex!=-1)
      {
        maxValueOfYAxis = MultiDataSet.getMultiDataSet().getMaxValue(comboVariable.getItems());
        minValueOfYAxis = MultiDataSet.getMultiDataSet().getMinValue(comboVariable.getItems());
        try
          {
            tsDatasValid[0]=MultiDataSet.getMultiDataSet().getTimeSeriesData(comboVariable.getText(),beginTime,endTime);
            setColorsValid();
          }
        catch(DataTimeRangeOutOfBoundsException de)
          {
            MessageDialog.openError(this.getShell(),"Error",de.toString());
            tsDatasValid=null;
            colorsValid=null;
          }    
      }
    else
      {
        tsDatasValid=null;
        colorsValid=null;
      }
  }
  public String getVariableName()
  {
    return comboVariable.getText();
  }
  /**
   * Only an exact match among the combo items is accepted; this method calls neither
   * getTimeSeriesData nor redraw.
   */
  public void setVariableName(String newVariableName)
  {
    String[] availableVars = comboVariable.getItems();
    boolean success = false;
    
    for (String name : availableVars) {
        if (name.equals(newVariableName)) {
        comboVariable.setText(newVariableName);
        success = true;
        break;
      }
      
    }
    
    if (!success) {
      // An unlisted name, or null since equals never matches it, ends here.
      throw new NoSuchElementException("Variable not loaded or nonexistant: " + newVariableName);
    }
  }

  @Override
protected String[] getTotalVariableNames()
  {
    if(comboVariable!=null)
      return comboVariable.getItems();
    else
      return null;
  }
  /**
   * Uses the stored color for the selected index; when the color list is shorter than the combo it
   * falls back to VariableColors.getColor by that index, and with no selection or no combo it uses
   * index 0. Selection 3 with two stored colors gives getColor(this,3).
   */
  @Override
  protected void setColorsValid()
  {
    int index;
    if(colorsValid==null)
      colorsValid = new Color[1];
    if(comboVariable!=null)
      {
        if((index=comboVariable.getSelectionIndex())!=-1 && index<totalVariableColors.size())
          colorsValid[0]=totalVariableColors.get(index);
        else
          if((index=comboVariable.getSelectionIndex())!=-1)
            colorsValid[0]=VariableColors.getColor(this,index);
          else
            colorsValid[0]=VariableColors.getColor(this, 0);
      }
    else
      colorsValid[0]=VariableColors.getColor(this, 0);
  }  
  @Override
  protected int getSelectedVariableIndex()
  {
    return comboVariable.getSelectionIndex();
  }
  /**
   * The check state is read on each paint, so toggling only has to repaint.
   */
  protected MenuItem createContextMenuItemForScale()
    {
      MenuItem item = new MenuItem(contextMenu,SWT.CHECK);
      item.setText("Set All Variables with Same Y-axis");
      item.addSelectionListener(new SelectionAdapter()
                                    {
                                      @Override
                                      public void widgetSelected(SelectionEvent e)
                                        {
                                          canvas.redraw();
                                        }
                                    });
      return item;
    }
  protected MenuItem btnIsSameYAxis = null;
  /**
   * Bounds over all combo variables, refreshed by getTimeSeriesData whenever a variable is
   * selected.
   */
  protected double maxValueOfYAxis;
  protected double minValueOfYAxis;
  /**
   * Opens a modal dialog holding InputYAxisRangeComposite and runs a nested event loop until it
   * closes, so the repaint afterwards sees whatever range was written into rangeOfUser.
   */
  protected MenuItem createContextMenuItemForInputScale()
    {
      MenuItem item = new MenuItem(contextMenu,SWT.NONE);
      item.setText("Input Y-axis Ranges...");
      item.addSelectionListener(new SelectionAdapter()
                                    {      
                                      @Override
                                      public void widgetSelected(SelectionEvent e)
                                        {
                                          Display display = e.display;
                                          final Shell dialog = new Shell (e.display.getActiveShell(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.CENTER);
                                          // The default range spans the cached series; with no
                                          // series it stays as constructed.
                                          final RangeOfYAxis rangeOfDefault = new RangeOfYAxis();
                                          if(tsDatasValid!=null)
                                            {
                                              rangeOfDefault.setMax(Axis.getMaxValue(tsDatasValid));
                                              rangeOfDefault.setMin(Axis.getMinValue(tsDatasValid));
                                            }
                                          // A user range that is not yet valid is prefilled with
                                          // the defaults; one already entered is kept.
                                          if(!rangeOfUser.isValid())
                                            {
                                              rangeOfUser.setMax(rangeOfDefault.getMax());
                                              rangeOfUser.setMin(rangeOfDefault.getMin());  
                                            }
                                          new InputYAxisRangeComposite(dialog,
                                                                       SWT.NONE,
                                                                       rangeOfUser,
                                                                       rangeOfDefault
                                                                       );
                                          dialog.open();
                                          // This loop blocks the handler until the dialog shell is
                                          // disposed while still dispatching UI events.
                                          while (!dialog.isDisposed()) {
                                            if (!display.readAndDispatch()) display.sleep();
                                          }
                                          System.out.println(btnIsInputedYAxis.getSelection()+":"+rangeOfUser.getMin()+","+rangeOfUser.getMax());
                                          canvas.redraw();
                                        }
                                    });
      return item;
    }
  protected MenuItem btnIsInputedYAxis = null;
  /**
   * Shared with the dialog composite; canvasRedraw uses it ahead of any other Y bounds whenever
   * isValid, and selecting a new variable replaces it.
   */
  protected RangeOfYAxis rangeOfUser = new RangeOfYAxis();
  protected Label lblVariable = null;
  protected Combo comboVariable = null;
  /**
   * Zero here; subclasses set the tick limits passed to drawSingleLineGraph.
   */
  protected int maxTicksOfX=0;
  protected int maxTicksOfY=0;
}
