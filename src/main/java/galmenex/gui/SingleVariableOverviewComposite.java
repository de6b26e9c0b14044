/*
 * Overview graph of the first variable on which the user marks a time window with a red box. A
 * press on the canvas creates a 50-pixel box or grabs one of its edges or its interior, and moves
 * then resize or shift it. Each step is drawn in XOR mode, so drawing the previous box again
 * erases it before the new one is drawn. On release, the left and right pixels of the box are
 * turned into timestamps through the first valid series, stored as the current window and sent to
 * every registered TimeRangeChangeListener. The mouse listener and the paint override share the
 * box fields oldRect and newRect.
 */
package galmenex.gui;

import galmenex.event.TimeRangeChangeEvent;
import galmenex.event.TimeRangeChangeListener;
import galmenex.util.GraphParameter;

import java.io.Serializable;
import java.util.EventListener;

import javax.swing.event.EventListenerList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * a overview or detail graph for a single variable
 * <p>
 * we only draw data for the first variable in the VIEW
 * 
 */
public class SingleVariableOverviewComposite extends SingleVariableComposite
		implements Serializable {

	/**
	 * Constructor
	 * 
	 */
	public SingleVariableOverviewComposite(Composite parent, int style ) {
		super(parent, style);

		lblVariable.setText("Overview Variable");
		// the partial histogram is disabled in the overview graph
		btnPartHistogram.setEnabled(false);

		// Overrides the inherited tick limits for this graph's axes.
		maxTicksOfX = 20;
		maxTicksOfY = 10;
	}

	protected void canvasRedraw(PaintEvent e) {
		super.canvasRedraw(e);

		// draw the box of time range
		if (newRect != null) {
			int lineWidth = 0;
			GC gc = e.gc;
			gc.setXORMode(true);

			// Line width and foreground are saved and restored so the red, 4-pixel XOR style does
			// not leak into later drawing on this GC.
			lineWidth = gc.getLineWidth();
			Color oldColor = gc.getForeground();

			gc.setForeground(Display.getCurrent().getSystemColor(
					SWT.COLOR_RED));
			gc.setLineWidth(4);

			gc.drawRectangle(newRect);

			gc.setForeground(oldColor);
			gc.setLineWidth(lineWidth);
			gc.setXORMode(false);
		}
	}

	protected void createCanvas(Composite parent, int horizontalSpan,
			int verticalSpan ) {
		super.createCanvas(parent, horizontalSpan, verticalSpan);
		// Two separate listener instances are registered, but all drag state lives in the outer
		// class fields, so both see the same box and flags.
		canvas.addMouseListener(new canvasMouseEventListener());
		canvas.addMouseMoveListener(new canvasMouseEventListener());
	}

// ================================================
// the following is the event listen part ==========
// ================================================

	private EventListenerList listenerList = null;

	/**
	 * Builds one event with the given range and hands that same object to each listener. The list
	 * stays null until the first add, in which case nothing is sent. getListeners returns an
	 * array, so a listener removed during dispatch still receives this event.
	 */
	protected synchronized void fireTimeRangeChangeEvent(long beginTime,
			long endTime ) {
		if (listenerList != null) {
			TimeRangeChangeEvent tce = new TimeRangeChangeEvent(this,
					beginTime, endTime);
			EventListener[] list = listenerList
					.getListeners(TimeRangeChangeListener.class);
			for (int i = 0; i < list.length; i++) {
				TimeRangeChangeListener tcl = (TimeRangeChangeListener) list[i];
				tcl.updateTimeRange(tce);
			}
		}
	}

	/**
	 * add a TimeRangeChangeListener
	 * <p>
	 * it should be used by outside object
	 */
	public synchronized void addTimeRangeChangeListener(
			TimeRangeChangeListener listener ) {
		// Created lazily on the first add; remove and fire treat null as having no listeners.
		if (listenerList == null) {
			listenerList = new EventListenerList();
		}
		listenerList.add(TimeRangeChangeListener.class, listener);
	}

	/**
	 * remove the specific listener
	 */
	public synchronized void removeTimeRangeChangeListener(
			TimeRangeChangeListener listener ) {
		if (listenerList == null) {
			return;
		}
		// EventListenerList ignores removal of a listener that was never added.
		listenerList.remove(TimeRangeChangeListener.class, listener);
	}

	/**
	 * get the current time range of event object
	 */
	public TimeRangeChangeEvent getCurrentTimeRange() {
		// Both times stay 0 until a drag or resize has been completed and converted with valid
		// data, so an early caller gets a 0 to 0 range.
		return new TimeRangeChangeEvent(this, windowBeginTime, windowEndTime);
	}

//=========================================================
//the follow part takes the events about time range change 
//=========================================================

	// ///////////////////////// draw box
	private Rectangle oldRect = null;
	/**
	 * oldRect is the box currently on screen; newRect is the latest computed one that the next XOR
	 * pass draws.
	 */
	private Rectangle newRect = null;

	/**
	 * At most one of these is set by a press, inDrag for moving and the line flags for resizing
	 * one edge. All three are cleared on release.
	 */
	private boolean inDrag = false;
	private boolean inLeftLine = false;
	private boolean inRightLine = false;
	/**
	 * Hold the previous mouse position of a move drag, so each step shifts the box by the delta
	 * since the last event.
	 */
	private int startX = 0;;
	private int startY = 0;;

	/**
	 * Window bounds from the last completed drag or resize, returned by getCurrentTimeRange.
	 */
	private long windowBeginTime;
	private long windowEndTime;

	class canvasMouseEventListener implements MouseListener, MouseMoveListener {

		public void mouseDown(MouseEvent e) {
			if (oldRect == null) {

				// initial box, 50 pixels wide, centered on the mouse
				oldRect = new Rectangle(GraphParameter.LEFT_OFFSET > (e.x - 25) ? GraphParameter.LEFT_OFFSET : (e.x - 25), 11,
						50, canvas.getClientArea().height - GraphParameter.TOP_OFFSET - GraphParameter.BOTTOM_OFFSET);

				// With newRect still null, this XOR pass draws only the new box. Example: a click
				// at x=200 gives a box from 175 to 225 when LEFT_OFFSET is below 175; a click near
				// the left border is clamped so the box starts at LEFT_OFFSET.
				updateTimeBox(e);
			}
			// The edge test is strict on both sides, so only x-1, x and x+1 count: with the left
			// edge at 175, presses at 174 to 176 grab it. The left edge is tested first, so it
			// wins when both edges are that close.
			if (e.x > oldRect.x - 2 && e.x < oldRect.x + 2) {
				// fitting the left line
				inLeftLine = true;
				canvas
						.setCursor(Display.getCurrent().getSystemCursor(
								SWT.CURSOR_SIZEWE));
			} else if (e.x > oldRect.x + oldRect.width - 2
					&& e.x < oldRect.x + oldRect.width + 2) {
				// fitting the right line
				inRightLine = true;
				canvas
						.setCursor(Display.getCurrent().getSystemCursor(
								SWT.CURSOR_SIZEWE));
			} else if (oldRect.contains(e.x, e.y)) {
				// in the rectangle box
				startX = e.x;
				startY = e.y;
				inDrag = true;
				canvas.setCursor(Display.getCurrent().getSystemCursor(
						SWT.CURSOR_HAND));
			}
		}

		public void mouseMove(MouseEvent e) {
			if (inDrag || inLeftLine || inRightLine) {
				if (inDrag) {
					newRect = createNewRectangle(e.x, e.y);
				} else {
					newRect = changeRectangle(e.x, e.y);
				}

				// XOR erases oldRect and draws newRect; oldRect then advances so the next event
				// erases this box.
				updateTimeBox(e);

				oldRect = newRect;
				if (inDrag) {
					startX = e.x;
					startY = e.y;
				}
			} else {
				// Hover only: the cursor shows what a press would do, using the same tests as
				// mouseDown. Nothing happens before the first box exists.
				if (oldRect != null) {

					if (e.x > oldRect.x - 2 && e.x < oldRect.x + 2) {
						// draw double arrow
						canvas.setCursor(Display.getCurrent().getSystemCursor(
								SWT.CURSOR_SIZEWE));
					} else if (e.x > oldRect.x + oldRect.width - 2
							&& e.x < oldRect.x + oldRect.width + 2) {
						canvas.setCursor(Display.getCurrent().getSystemCursor(
								SWT.CURSOR_SIZEWE));
					} else if (oldRect.contains(e.x, e.y)) {// in the rectangle
						// draw hand cursor
						canvas.setCursor(Display.getCurrent().getSystemCursor(
								SWT.CURSOR_HAND));
					} else {
						canvas.setCursor(Display.getCurrent().getSystemCursor(
								SWT.CURSOR_ARROW));
					}
				}
			}
		}

		public void mouseUp(MouseEvent e) {
			// this method should create timeevent
			if (inDrag || inLeftLine || inRightLine) {
				// The release point is applied like one last move, and the box is then committed.
				if (inDrag) {
					newRect = createNewRectangle(e.x, e.y);
				} else {
					newRect = changeRectangle(e.x, e.y);
				}

				inDrag = false;
				inLeftLine = false;
				inRightLine = false;

				updateTimeBox(e);

				oldRect = newRect;

				// Timestamps are derived only when the first valid series exists; otherwise the
				// box moves but the stored window and the listeners are left unchanged.
				if (tsDatasValid != null && tsDatasValid[0] != null) {
					Rectangle rt = getRectangleForDraw();
					// The series maps each box edge pixel over the span from LEFT_OFFSET to the
					// drawing width minus RIGHT_OFFSET.
					windowBeginTime = tsDatasValid[0].getTimeStamp(
							oldRect.x, GraphParameter.LEFT_OFFSET, rt.width - GraphParameter.RIGHT_OFFSET);
					windowEndTime = tsDatasValid[0].getTimeStamp(
							oldRect.x + oldRect.width, GraphParameter.LEFT_OFFSET, rt.width - GraphParameter.RIGHT_OFFSET);
					System.out.println("time stamp: " + windowBeginTime
							+ " -- " + windowEndTime);
					fireTimeRangeChangeEvent(windowBeginTime, windowEndTime);
				}
			}
			// resume cursor
			canvas.setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_ARROW));
		}

		public void mouseDoubleClick(MouseEvent e) {
		}

		// draw the time box
		public void updateTimeBox(MouseEvent e) {
			int lineWidth = 0;

			try {
				// A temporary GC on the canvas draws outside a paint event and is disposed
				// afterwards. Red, 4-pixel XOR lines let a second draw of the same rectangle
				// restore the pixels beneath.
				GC gc = new GC((Canvas) e.getSource());
				gc.setXORMode(true);

				lineWidth = gc.getLineWidth();
				Color oldColor = gc.getForeground();

				gc.setForeground(Display.getCurrent().getSystemColor(
						SWT.COLOR_RED));
				gc.setLineWidth(4);

				if (oldRect != null) {
					gc.drawRectangle(oldRect);
				}

				if (newRect != null) {
					gc.drawRectangle(newRect);
				}

				gc.setForeground(oldColor);
				gc.setLineWidth(lineWidth);
				gc.setXORMode(false);

				gc.dispose();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

		/**
		 * Shifts the box by the mouse delta since startX and keeps its size. x is clamped to the
		 * range from LEFT_OFFSET to drawing width minus box width minus RIGHT_OFFSET, and the
		 * upper clamp comes last, so it wins if the two conflict. Example: x 175, startX 200 and
		 * mouse 230 give x 205.
		 */
		private Rectangle createNewRectangle(int mouse_x, int mouse_y) {
			Rectangle rect = null;

			int x = oldRect.x + (mouse_x - startX);

			if (x < GraphParameter.LEFT_OFFSET) {
				x = GraphParameter.LEFT_OFFSET;
			}

			rect = getRectangleForDraw();
			if (x > (rect.width - oldRect.width - GraphParameter.RIGHT_OFFSET)) {
				x = rect.width - oldRect.width - GraphParameter.RIGHT_OFFSET;
			}
			rect = new Rectangle(x, oldRect.y, oldRect.width, oldRect.height);

			return rect;
		}

		/**
		 * Moves the grabbed edge to the mouse while the opposite edge stays fixed; passing the
		 * opposite edge flips the box. Example: a box at 175 with width 50 (right edge 225) whose
		 * left edge is dragged to 240 becomes x 225, width 15. Width is 0 when the mouse lands
		 * exactly on the fixed edge.
		 */
		private Rectangle changeRectangle(int mouse_x, int mouse_y) {
			Rectangle rect = null;

			int x = 0;
			int width = 1;

			if (inLeftLine) {
				if (mouse_x < oldRect.x + oldRect.width) {
					x = mouse_x;
					width = oldRect.x + oldRect.width - mouse_x;
				} else {
					width = mouse_x - (oldRect.x + oldRect.width);
					x = oldRect.x + oldRect.width;
				}
			} else {
				if (mouse_x > oldRect.x) {
					x = oldRect.x;
					width = mouse_x - oldRect.x;
				} else {
					x = mouse_x;
					width = oldRect.x - mouse_x;
				}
			}

			// Clamping moves x but keeps the width, so a box pushed past a border slides back
			// instead of shrinking.
			if (x < GraphParameter.LEFT_OFFSET) {
				x = GraphParameter.LEFT_OFFSET;
			}

			rect = getRectangleForDraw();
			if (x > (rect.width - width - GraphParameter.RIGHT_OFFSET)) {
				x = rect.width - width - GraphParameter.RIGHT_OFFSET;
			}
			rect = new Rectangle(x, oldRect.y, width, oldRect.height);

			return rect;
		}
	}// canvasMouseEventListener

}
