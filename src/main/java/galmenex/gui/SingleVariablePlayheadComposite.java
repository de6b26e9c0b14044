/*
 * Overview graph that also shows a magenta vertical playhead for the shared master time. A Swing
 * timer ticks every 100 ms on the AWT thread, and each tick posts work to the SWT display thread.
 * There the playhead is placed at the master time's fraction between the first and last timestamps
 * of the first valid series. Lines are drawn in XOR mode, so drawing the previous position again
 * erases it before the new one is drawn.
 */
package galmenex.gui;

import galmenex.util.GraphParameter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

import net.vellaren.swtvideo.viewer.Lausiv;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * a single variable overview graph with a playhead
 * <p>
 * 
 * 
 */
public class SingleVariablePlayheadComposite extends
		SingleVariableOverviewComposite implements ActionListener {

	private Timer timer;

	/**
	 * Constructor
	 * 
	 */
	public SingleVariablePlayheadComposite(Composite parent, int style ) {
		super(parent, style);
		timer = new Timer(100, this);
		timer.start();

		this.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e ) {
				// The timer keeps firing on its own thread, so it is stopped when the widget is
				// disposed.
				timer.stop();
			}

		});

	}

	protected void canvasRedraw(PaintEvent e) {
		super.canvasRedraw(e);

		// A repaint wipes the old XOR line, so the current one is drawn again and recorded as old
		// for the next tick to erase.
		if (newPlayheadPosistion != -1) {
			drawPlayhead(e.gc, newPlayheadPosistion);
			oldPlayheadPosistion = newPlayheadPosistion;
		}

	}

	protected void createCanvas(Composite parent, int horizontalSpan,
			int verticalSpan ) {
		super.createCanvas(parent, horizontalSpan, verticalSpan);
	}

	// ///////////
	private float oldPlayheadPosistion = -1;
	private float newPlayheadPosistion = -1;

	// every 100 milli seconds compute the position of playhead on canvas
	// & draw it
	public void actionPerformed(ActionEvent arg0) {
		// The canvas is touched only on the SWT display thread, so the tick's work is posted
		// there.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (Lausiv.masterTime == null || canvas.isDisposed()) {
					return;
				}
				if (tsDatasValid == null || tsDatasValid[0] == null) {
					return;
				}
				GC gc = new GC(canvas);
				// Column 1 of the first and last data rows gives the start and end times of the
				// series.
				double start = tsDatasValid[0].getData()[0][1];
				// use the current time
				double gnewTime = Lausiv.masterTime.getTime();
				double gend = tsDatasValid[0].getData()[tsDatasValid[0]
						.getData().length - 1][1];

				double time = gnewTime - start;
				double timerange = gend - start;
				// Example: start 1000, end 3000 and master time 1500 give 0.25. A zero range gives
				// infinity or NaN, which fails the check below like any time outside the series,
				// so the old line is erased and both positions reset to -1.
				float percentPosistion = (float) (time / timerange);
				if (0 < percentPosistion && percentPosistion < 1) {
					newPlayheadPosistion = percentPosistion;
					// eliminate old and draw new
					if (oldPlayheadPosistion != -1) {
						drawPlayhead(gc, oldPlayheadPosistion);
					}
					drawPlayhead(gc, newPlayheadPosistion);

					oldPlayheadPosistion = newPlayheadPosistion;
				} else {
					if (oldPlayheadPosistion != -1) {
						drawPlayhead(gc, oldPlayheadPosistion);
					}
					oldPlayheadPosistion = -1;
					newPlayheadPosistion = -1;
				}
				gc.dispose();
			}
		});
	}

	public void drawPlayhead(GC gc, float percent_posistion) {

		int drawWidth = canvas.getClientArea().width - GraphParameter.LEFT_OFFSET
				- GraphParameter.RIGHT_OFFSET;
		// Example: with drawWidth 400 and position 0.25, the line sits 100 pixels right of
		// LEFT_OFFSET. 120 pixels are taken off the width while the global histogram is selected.
		if (isGlobalHistogramSelected()) {
			drawWidth -= 120;
		}
		int PlayheadPosistion = (int) (drawWidth * percent_posistion);
		PlayheadPosistion += GraphParameter.LEFT_OFFSET;

		int lineWidth = 0;
		gc.setXORMode(true);

		lineWidth = gc.getLineWidth();
		Color oldColor = gc.getForeground();

		gc.setForeground(Display.getCurrent().getSystemColor(
				SWT.COLOR_MAGENTA));
		gc.setLineStyle(SWT.LINE_SOLID);
		gc.setLineWidth(2);

		gc.drawLine(PlayheadPosistion, GraphParameter.TOP_OFFSET, PlayheadPosistion,
				canvas.getClientArea().height - GraphParameter.BOTTOM_OFFSET);

		gc.setForeground(oldColor);
		gc.setLineWidth(lineWidth);
		gc.setXORMode(false);

	}

}
