/*
 * Standalone window that draws the histogram of one named variable. The constructor builds a new
 * top-level shell with a bordered canvas and shows it at once. Each paint of the canvas fetches
 * the variable's series again from the shared MultiDataSet. It then draws the series through
 * Axis.fillHistogramGraph into a rectangle the size of the canvas, using the first variable color.
 */
package galmenex.gui;

import galmenex.dataSource.MultiDataSet;
import galmenex.dataSource.TimeSeriesData;
import galmenex.exception.DataTimeRangeOutOfBoundsException;
import galmenex.util.Axis;
import galmenex.util.GraphWithHistogramParameter;
import galmenex.util.VariableColors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Shell;

/**
 * This class will provide a viewport for visualizing the histogram for
 * Variables.
 * 
 * 
 */

public class ViewHistogram {

	private Shell sShell = null; // @jve:decl-index=0:visual-constraint="13,14"

	private Canvas canvas = null;

	private String variableName = null;

	/**
	 * Drawing area of the latest paint, replaced on every paint.
	 */
	private Rectangle rt = null;

	/**
	 * This method initializes the ViewHistogram window
	 * 
	 */
	public ViewHistogram( String variableName ) {
		this.variableName = variableName;
		createSShell();
	}

	/**
	 * This method initializes sShell
	 */
	private void createSShell() {
		sShell = new Shell();
		sShell.setLayout(new GridLayout());

		sShell.setSize(new org.eclipse.swt.graphics.Point(350, 250));
		sShell.setText(variableName);
		createCanvas();

		// No event loop runs here; the shell is shown and the constructor returns.
		sShell.setVisible(true);
	}

	/**
	 * This method initializes canvas
	 * 
	 */
	private void createCanvas() {
		GridData gridData = new org.eclipse.swt.layout.GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		gridData.grabExcessVerticalSpace = true;
		gridData.verticalAlignment = org.eclipse.swt.layout.GridData.FILL;
		gridData.heightHint = 350;
		gridData.widthHint = 250;
		canvas = new Canvas(sShell, SWT.BORDER);
		canvas.setLayoutData(gridData);
		canvas.addPaintListener(new PaintListener() {

			public void paintControl(PaintEvent e ) {
				canvasRedraw(e);

			}
		});
	}

	private void canvasRedraw(PaintEvent e) {
		TimeSeriesData[] tsDatas = new TimeSeriesData[1];
		Color[] colors = new Color[1];

		try {
			// The range arguments 0, 0 are passed as they are. An out-of-range error is printed
			// and leaves the slot null, so this paint draws nothing.
			tsDatas[0] = MultiDataSet.getMultiDataSet().getTimeSeriesData(
					variableName, 0, 0);
		} catch (DataTimeRangeOutOfBoundsException e1) {
			e1.printStackTrace();
		}

		if (tsDatas[0] == null)
			return;

		// getSize includes the border, so the histogram area covers the whole canvas rather than
		// only its client area.
		Point p = canvas.getSize();
		rt = new Rectangle(0, 0, p.x, p.y);

		colors[0] = VariableColors.getColor(sShell, 0);

		Axis.fillHistogramGraph(tsDatas, new GraphWithHistogramParameter(), rt,
				e.gc, colors);
	}

} // @jve:decl-index=0:visual-constraint="10,10"
