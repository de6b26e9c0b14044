/*
 * Base composite that can be resized by dragging its bottom edge; subclasses fill in initialize
 * and canvasRedraw and must point multiVariableResizableComposite at themselves. A mouse press
 * records the point, moves within 3 px of the bottom edge show a vertical resize cursor, and drags
 * there add the mouse movement to the size.
 */
package galmenex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class MultiVariableResizableComposite extends MultiVariableComposite {
	protected MultiVariableResizableComposite multiVariableResizableComposite ;

	public MultiVariableResizableComposite(Composite parent, int style) {
		super(parent, style);
	}

	//	overridden by subclasses
	protected void initialize()
	{
		
	}
	
	protected void canvasRedraw(PaintEvent e)
	{
		
	}
	

	/**
	 * Number of stacked panels sharing the parent; the parent's height grows by this many times
	 * each drag step.
	 */
	private int siblings = 1;
	// record the last mouse position to compute the offset
	private Point prev = null;
	/**
	 * Minimum height; a drag never makes the composite shorter than this.
	 */
	public static int initialHeight = 300;
	
	public void setSiblings(int siblings) {
		this.siblings = siblings;
	}	
	
	public int getSiblings(){
		return this.siblings;
	}
	
	class MouseEventListener  implements Listener {
		public void handleEvent(Event event) {
			switch (event.type) {
			case SWT.MouseDown:
				prev = new Point(event.x, event.y);
				System.out.println(prev.x);
				break;
			case SWT.MouseUp:
				prev = null;
				multiVariableResizableComposite.setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_ARROW));
				break;
			case SWT.MouseMove:
				// Example: with a height of 300, mouse y values from 297 to 303 count as the edge.
				if (Math.abs(event.y - multiVariableResizableComposite.getSize().y) > 3) { 
					multiVariableResizableComposite.setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_ARROW));
				} else{
					multiVariableResizableComposite.setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_SIZENS));
					if (prev != null) {
						int x = multiVariableResizableComposite.getSize().x+ event.x - prev.x;
						int y = multiVariableResizableComposite.getSize().y+ event.y - prev.y;
						// Example: dragging down 10 px with siblings at 3 makes this composite 10
						// px taller and the parent 30 px taller; at the 300 px floor the parent is
						// left alone.
						y = Math.max(initialHeight, y);
						multiVariableResizableComposite.setSize(x, y); 
						multiVariableResizableComposite.layout(true);
						if( y > initialHeight){
							// grow the parent as well, by the height step once for every sibling
							x = multiVariableResizableComposite.getParent().getSize().x + event.x- prev.x ;
							y = multiVariableResizableComposite.getParent().getSize().y + siblings * (event.y- prev.y);
							multiVariableResizableComposite.getParent().setSize(x, y); 
						}
					// prev moves to the current point so each move adds only the step since the
					// last event.
					prev.x = event.x;
					prev.y = event.y;
					}
				}
				break; 
			default:
				break;
			}
		}
	}
	
}
