/*
 * Adds time-range following and drag-to-resize to the single variable graph. updateTimeRange
 * stores the bounds, marks them set so painting uses the time-limited overloads, reloads the
 * series and repaints. Mouse listeners let the user drag near the bottom edge to change the
 * height, and the parent grows by the same drag times siblings.
 */
package galmenex.gui;

import galmenex.event.TimeRangeChangeEvent;
import galmenex.event.TimeRangeChangeListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class SingleVariableDetailComposite extends SingleVariableComposite implements TimeRangeChangeListener
{
  public void updateTimeRange(TimeRangeChangeEvent evt) {
	  beginTime = evt.getBeginTime();
	  endTime = evt.getEndTime();
	  
	  timeRangeWasSet = true;
	  getTimeSeriesData();
	  
	  canvas.redraw(0,0,canvas.getClientArea().width,canvas.getClientArea().height,true);    
}
public SingleVariableDetailComposite(Composite parent,int style)
  {
    super(parent,style);
    // Set after initialize has already run, which is fine since only painting reads them.
    this.maxTicksOfX = 12;
    this.maxTicksOfY = 10;
  }
  @Override
protected void initialize()
  {
	super.initialize();
    // initialize runs inside the superclass constructor; this field has no initializer, so the
    // value set here is not overwritten afterwards.
    this.singleVariableResizableComposite = this;
    addListener (SWT.MouseDown, new MouseEventListener());
    addListener (SWT.MouseUp, new MouseEventListener());
    addListener (SWT.MouseMove, new MouseEventListener());
  }
  protected SingleVariableDetailComposite singleVariableResizableComposite;
  
  private int siblings = 1;
  
  public void setSiblings(int siblings)
  {
    this.siblings = siblings;
  }
  public int getSiblings()
  {
    return siblings;
  }
  private Point prev = null;
  class MouseEventListener implements Listener
  {
    public void handleEvent (Event event) 
    {
      switch (event.type) 
      {
        case SWT.MouseDown:
          prev = new Point (event.x, event.y);
          System.out.println(prev.x);
          break;
        case SWT.MouseUp:
          prev = null;
          singleVariableResizableComposite.setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_ARROW));
          break;
        case SWT.MouseMove:
          // Resizing works only within 3 pixels of the bottom edge; with height 300, y from 297 to
          // 303 shows the resize cursor.
          if (Math.abs(event.y - singleVariableResizableComposite.getSize().y) > 3)
          {
            singleVariableResizableComposite.setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_ARROW));
          }
          else
          {
        	int x, y;  
        	singleVariableResizableComposite.setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_SIZENS));
            if (prev != null) 
            {
              x = singleVariableResizableComposite.getSize().x + event.x - prev.x;
              y = singleVariableResizableComposite.getSize().y + event.y - prev.y;
              // Height never drops below initialHeight, and the parent is resized only while the
              // height is above it.
              y = Math.max(initialHeight, y);
              singleVariableResizableComposite.setSize(x,y);
              singleVariableResizableComposite.layout(true);
              if (y > initialHeight) {
                x = singleVariableResizableComposite.getParent().getSize().x + event.x - prev.x;
                y = singleVariableResizableComposite.getParent().getSize().y + siblings*(event.y - prev.y);
                singleVariableResizableComposite.getParent().setSize(x,y);
              }
              // Moving prev each step makes each resize the change since the last move event.
              prev.x = event.x;
              prev.y = event.y;
            }
          }
          break;
      }
    }
  }
  public static int initialHeight = 300;
}
