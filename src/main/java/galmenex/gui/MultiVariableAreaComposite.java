/*
 * Draws an area chart of the variables marked in a table, optional 120-pixel histogram strips to
 * its right, event bars, and a video playhead triangle on one SWT canvas. Marking a row "+" or "-"
 * in the table's T column recomputes the valid series, their colors and their sum (negating "-"
 * rows) and then repaints. canvasRedraw draws in a fixed order: area graph, then histograms, then
 * the playhead, then events. A Swing timer ticks every 100 ms and hands playhead updates to the
 * SWT thread, where the triangle is XOR-drawn. newPlayheadPosistion and oldPlayheadPosistion track
 * which position is on screen, and the timer is paused during each repaint.
 */
package galmenex.gui;

import galmenex.dataSource.MultiDataSet;
import galmenex.dataSource.TimeSeriesData;
import galmenex.exception.DataNotAlignedException;
import galmenex.exception.DataTimeRangeOutOfBoundsException;
import galmenex.util.Axis;
import galmenex.util.GraphWithHistogramAndEventParameter;
import galmenex.util.GraphWithHistogramParameter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

import net.vellaren.swtvideo.viewer.Lausiv;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Concrete subclass of MultiVariableResizableComposite which generates multi
 * variable area charts
 */
public class MultiVariableAreaComposite extends
		MultiVariableResizableComposite implements ActionListener
{
	/**
	 * Calls the superclass constructor
	 * 
	 * @param parent
	 *            the <code>Composite</code> to be the parent
	 * @param style
	 *            the style of <code>Composite</code> to construct
	 */
	public MultiVariableAreaComposite(Composite parent, int style)
	{
		super(parent, style);
		initialize();
		super.createFakeToolTip();
		// Superclass field pointing back at this instance, set only after initialize and the fake
		// tooltip exist.
		multiVariableResizableComposite = this;

		// A value of -1 means no playhead triangle is on screen, so nothing needs XOR-erasing.
		this.newPlayheadPosistion = -1;
		this.oldPlayheadPosistion = -1;

		// The Swing timer fires on the AWT thread, not the SWT UI thread, so actionPerformed must
		// post its drawing through asyncExec.
		timer = new Timer(100, this);
		timer.start();

		addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent e)
			{
				// Stops the timer so it no longer posts runnables once the widget is gone.
				timer.stop();
			}
		});

	}

	/**
	 * Initialize the <code>Composite</code> with the passed in style and layout
	 */
	protected void initialize()
	{

		GridLayout gridLayout = new GridLayout();
		// Four columns: the first row holds three labels plus an empty one, and the next row holds
		// the variable table, the event table and the two-column-wide canvas.
		gridLayout.numColumns = 4;

		this.setLayout(gridLayout);

		// The following three listeners are for the data brushing
		this.addListener(SWT.MouseDown, new MouseEventListener());
		this.addListener(SWT.MouseUp, new MouseEventListener());
		this.addListener(SWT.MouseMove, new MouseEventListener());

		createLabel("Variables");
		createLabel("Events");
		createLabel("Right click for color selection dialog and histogram options");

		// Fills the fourth cell so the tables begin on a new grid row.
		createLabel("");

		btnPartHistogram = createContextMenuItem("Histogram of Reverse Highlighted Varaible");
		btnTotalHistogram = createContextMenuItem("Histogram of All Checked Variable");
		createContextMenuItemForInputBinNumber();

		btnHighlightVideo = createContextMenuItem("Highlight Events in Video");

		// Highlighting starts on, and the menu handler reads the current flag to choose between
		// loading and clearing video highlights.
		setVideoHighlighting(true);
		btnHighlightVideo.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				if (isVideoHighlighting())
				{
					loadHighlights();
				}
				else
				{
					clearHighlights();
				}
			}
		});

		String[] dataNames;
		// Table rows follow the order of these names, and that row index is later used to look up
		// each variable's color.
		dataNames = MultiDataSet.getMultiDataSet().getContDataSetNames();
		variableTable = createVariableTable(dataNames, 1, 1);

		dataNames = MultiDataSet.getMultiDataSet().getEventDataSetNames();
		eventTable = createEventTable(dataNames, 1, 1);

		// Create a canvas for drawing
		createCanvas(this, 2, 1);
	}

	/**
	 * canvas re-paint handler method
	 * 
	 * @param e
	 *            the <code>PaintEvent</code> containing the necessary canvas
	 *            information for painting
	 */
	protected void canvasRedraw(PaintEvent e)
	{
		// The timer pauses while the canvas repaints and is restarted at the end only if variable
		// or event data exists.
		timer.stop();

		if (tsDatasValid != null)
		{
			Rectangle rt = getRectangleForDraw();

			try
			{
				// If the series are not aligned, the area graph is skipped and
				// arrayListOfRectangles keeps its earlier value.
				arrayListOfRectangles = Axis.fillMultiAreaGraph(tsDatasValid,
						new GraphWithHistogramAndEventParameter(), rt, e.gc,
						colorsValid, 12, 10);
			}
			catch (DataNotAlignedException e1)
			{

			}

			// Each histogram is a 120-pixel strip right of the chart with the same top and height.
			// For example, a chart at x=40 with width 500 puts the first strip at x=540.
			rt = new Rectangle(rt.x + rt.width, rt.y, 120, rt.height);

			GraphWithHistogramParameter ghp = new GraphWithHistogramParameter(
					binNumber, rt.height);

			if (isLocalHistogramSelected())
			{
				int selectedIndex = variableTable.getSelectionIndex();
				TimeSeriesData[] tsDatas = new TimeSeriesData[1];
				Color[] colors = new Color[1];

				// A local histogram is drawn only for a selected row marked "+". Its color comes
				// from the selected row's position among the checked rows.
				if (selectedIndex != -1
						&& variableTable.getItem(selectedIndex).getText(1)
								.equalsIgnoreCase("+"))
				{
					try
					{
						tsDatas[0] = MultiDataSet.getMultiDataSet()
								.getTimeSeriesData(
										variableTable.getItem(selectedIndex)
												.getText(), 0, 0);
						// colorsValid only holds the checked variables
						colors[0] = colorsValid[getSelectedIndexInCheckedItems()];
					}
					catch (DataTimeRangeOutOfBoundsException e1)
					{

					}

					Axis.fillHistogramGraph(tsDatas, ghp, rt, e.gc, colors);
				}

				// The strip offset advances whenever the local histogram is on, even if no row
				// qualified, so the global histogram's place does not depend on the selection.
				rt = new Rectangle(rt.x + rt.width, rt.y, 120, rt.height);
			}

			if (isGlobalHistogramSelected())
			{
				TimeSeriesData[] tsDatas;
				tsDatas = getValidDatas(0, 0);

				Color[] colors = new Color[1];

				// If the valid data is not null
				if (tsDatas != null)
				{
					// The whole global histogram uses the first checked variable's color.
					colors[0] = colorsValid[0];

					Axis.fillHistogramGraph(tsDatas, ghp, rt, e.gc, colors);
				}
			}
		}

		// Repainting wipes the XOR triangle, so it is drawn again here. Recording it as old lets
		// the next timer tick erase it at the right spot.
		if ((tsDatasValid != null || (totalTsDatasEvent != null && timeRangeWasSet))
				&& newPlayheadPosistion != -1)
		{
			drawPlayheadTick(e.gc, new GraphWithHistogramAndEventParameter(),
					newPlayheadPosistion);

			oldPlayheadPosistion = newPlayheadPosistion;
		}

		if (tsDatasEvent != null)
		{
			Rectangle rt = getRectangleForDraw();

			TimeSeriesData tsData = null;

			try
			{
				// If the range is out of bounds, tsData stays null and is still passed to
				// drawTimeSeriesEvent.
				tsData = MultiDataSet.getMultiDataSet().getTimeSeriesData(
						"Speech Event Coding", beginTime, endTime);
			}
			catch (DataTimeRangeOutOfBoundsException de)
			{
				System.out.println("DataTimeRangeOutOfBoundsException Exception");
			}

			// Get all speechTexts
			speechTexts = MultiDataSet.getMultiDataSet().getSpeechTexts(
					beginTime, endTime);

			// Draw the event
			arrayListOfRectanglesForEvent = Axis.drawTimeSeriesEvent(
					tsDatasEvent, tsData, speechTexts,
					new GraphWithHistogramAndEventParameter(), rt, e.gc,
					colorsEvent, colorTranparency, beginTime, endTime);
		}

		if (tsDatasValid != null || totalTsDatasEvent != null)
		{
			timer.start();
		}
	}

	/**
	 * Creates the variable table with a name column and an editable
	 * transform column.
	 */
	protected Table createVariableTable(String[] dataNames, int horizontalSpan,
			int verticalSpan)
	{
		// Create the table
		final Table table = new Table(this, SWT.FULL_SELECTION
				| SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		GridData gridData = new GridData();
		gridData.verticalAlignment = GridData.FILL;
		gridData.heightHint = 200;
		gridData.widthHint = 200;
		gridData.horizontalSpan = horizontalSpan;
		gridData.verticalSpan = verticalSpan;
		table.setLayoutData(gridData);

		// Set the table headers
		table.setHeaderVisible(true);
		// Column 0 holds the variable name. Column 1 ("T") holds the transform marker chosen from
		// options.
		String[] titles =
		{ "Variable Name", "T" };

		for (int loopIndex = 0; loopIndex < titles.length; loopIndex++)
		{
			TableColumn column = new TableColumn(table, SWT.NONE);
			column.setText(titles[loopIndex]);
			if (loopIndex == 0)
			{
				column.setWidth(170);
			}
			else
			{
				column.setWidth(40);
			}

		}

		// Fill in the table items
		if (dataNames != null)
		{
			for (int i = 0; i < dataNames.length; i++)
			{
				TableItem item = new TableItem(table, SWT.NONE);
				item.setText(0, dataNames[i]);
			}
		}

		final TableEditor editor = new TableEditor(table);
		editor.horizontalAlignment = SWT.LEFT;
		editor.grabHorizontal = true;
		table.addMouseListener(new MouseAdapter()
		{
			public void mouseDown(MouseEvent event)
			{
				// Only one editor control lives at a time, so each click disposes the previous
				// one.
				Control old = editor.getEditor();
				if (old != null)
					old.dispose();

				Point pt = new Point(event.x, event.y);
				final TableItem item = table.getItem(pt);
				if (item != null)
				{
					// Hit-tests every cell of the clicked row. column stays -1 when the click
					// lands outside all cells.
					int column = -1;
					for (int i = 0, n = table.getColumnCount(); i < n; i++)
					{
						Rectangle rect = item.getBounds(i);
						if (rect.contains(pt))
						{
							column = i;
							break;
						}
					}

					// For the combo box
					if (column == 1)
					{
						// A read-only combo restricted to options starts on the cell's current
						// text.
						final CCombo combo = new CCombo(table, SWT.READ_ONLY);
						for (int i = 0, n = options.length; i < n; i++)
						{
							combo.add(options[i]);
						}
						combo.select(combo.indexOf(item.getText(column)));
						editor.minimumWidth = combo.computeSize(SWT.DEFAULT,
								SWT.DEFAULT).x;
						// Widens the T column to the combo's preferred width so the editor is not
						// clipped.
						table.getColumn(column).setWidth(editor.minimumWidth);

						combo.setFocus();
						editor.setEditor(combo, item, column);

						final int col = column;
						combo.addSelectionListener(new SelectionAdapter()
						{
							public void widgetSelected(SelectionEvent event)
							{
								item.setText(col, combo.getText());
								// Choosing a marker rebuilds the valid series, colors and sum for
								// the current time range and repaints before the combo is
								// discarded.
								getValidDatasAndColors(beginTime,endTime);
								if (canvas!=null)
								{
									canvas.redraw();
								}
								combo.dispose();
							}
						});
						return;
					}

					// For the text field
					if (column > 1)
					{
						final Text text = new Text(table, SWT.NONE);
						text.setForeground(item.getForeground());
						text.setText(item.getText(column));
						text.setForeground(item.getForeground());
						text.selectAll();
						text.setFocus();
						editor.minimumWidth = text.getBounds().width;
						editor.setEditor(text, item, column);

						final int col = column;
						text.addModifyListener(new ModifyListener()
						{
							public void modifyText(ModifyEvent event)
							{
								item.setText(col, text.getText());
							}
						});
					}
				}
			}
		});

		// The field is set here so it already refers to this table when setTotalVariableColors
		// runs, before this method returns.
		variableTable = table;
		setTotalVariableColors();

		return table;
	}

	/**
	 * A row counts as checked when its T cell is non-empty. Rows A "+", B "", C "-" give {A, C}.
	 * With no checked row the result is null, not an empty array.
	 */
	protected String[] getCheckedVariable()
	{
		String[] dataNames = null;
		int checkedCount = 0;

		for (int i = 0; i < variableTable.getItemCount(); i++)
		{
			if (!(variableTable.getItem(i).getText(1)).equals(""))
			{
				checkedCount++;
			}
		}

		if (checkedCount != 0)
		{
			int index = 0;

			dataNames = new String[checkedCount];

			for (int i = 0; i < variableTable.getItemCount(); i++)
			{
				if (!(variableTable.getItem(i).getText(1)).equals(""))
				{
					dataNames[index] = variableTable.getItem(i).getText(0);

					index++;
				}
			}

			return dataNames;
		}
		else
		{
			return dataNames;
		}
	}

	/**
	 * Returns the selected row's position among checked rows, or -1 if nothing is selected or the
	 * row is unchecked. With A "+", B "", C "-" and C selected, only A precedes it, so the result
	 * is 1.
	 */
	protected int getSelectedIndexInCheckedItems()
	{
		int index = 0;

		int selectedIndex = variableTable.getSelectionIndex();

		if (selectedIndex != -1
				&& !variableTable.getItem(selectedIndex).getText(1).equals(""))
		{
			for (int i = 0; i < variableTable.getItemCount()
					&& i < selectedIndex; i++)
			{
				if (!variableTable.getItem(i).getText(1).equals("")
						&& i != selectedIndex)
				{
					index++;
				}
			}

			return index;
		}
		else
		{
			return -1;
		}
	}

	/**
	 * colorsValid follows the checked rows in table order, and each color is taken from
	 * totalVariableColors by table row index. With nothing checked it becomes a zero-length array.
	 */
	protected void setColorsValid()
	{
		int checkedCount = 0;

		for (int i = 0; i < variableTable.getItemCount(); i++)
		{
			if (!(variableTable.getItem(i).getText(1)).equals(""))
			{
				checkedCount++;
			}
		}

		colorsValid = new Color[checkedCount];

		int index = 0;

		if (checkedCount != 0)
		{
			for (int i = 0; i < variableTable.getItemCount(); i++)
			{
				if (!(variableTable.getItem(i).getText(1)).equals(""))
				{
					colorsValid[index] = totalVariableColors.get(i);
					index++;
				}
			}
		}
	}

	protected void getValidDatasAndColors(long beginTime, long endTime)
	{
		super.getValidDatasAndColors(beginTime, endTime);

		for (int i = 0; i < variableTable.getItemCount(); i++)
		{
			String variableName = variableTable.getItem(i).getText(0);

			// options[2] is "-". The first valid series whose name matches the row, ignoring case,
			// is replaced by its negative.
			if (variableTable.getItem(i).getText(1)
					.equalsIgnoreCase(options[2]))
			{
				for (int j = 0; j < tsDatasValid.length; j++)
				{
					if (tsDatasValid[j] != null
							&& variableName.equalsIgnoreCase(tsDatasValid[j]
									.getDataName()))
					{
						tsDatasValid[j] = tsDatasValid[j].negative();
						break;
					}
				}
			}
		}

		int index = 0;

		// Checked rows take their colors from colorsValid in the same order, and unchecked rows
		// are reset to black.
		for (int i = 0; i < variableTable.getItemCount(); i++)
		{
			if (!(variableTable.getItem(i).getText(1)).equals(""))
			{
				variableTable.getItem(i).setForeground(colorsValid[index]);
				index++;
			}
			else
			{
				variableTable.getItem(i).setForeground(
						Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
			}
		}

		try
		{
			if (tsDatasValid != null)
			{
				// Starts from a clone of the first series and adds each later one. If any pair is
				// misaligned, tsDatasValid is cleared so no area graph is drawn, and an error
				// dialog is shown.
				tsSumOfSelectedVariable = tsDatasValid[0].clone();

				for (int i = 1; i < tsDatasValid.length; i++)
				{
					tsSumOfSelectedVariable = tsSumOfSelectedVariable
							.add(tsDatasValid[i]);
				}
			}
		}
		catch (DataNotAlignedException de)
		{
			tsDatasValid = null;
			MessageDialog.openError(this.getShell(), "Error", de.toString());
		}
	}

	/**
	 * Hit-tests against the last rectangle array in the list. Rectangle i maps to sample i of the
	 * sum, where column 0 is the value and column 1 the time. Otherwise the superclass message
	 * stands.
	 */
	protected String getAnnotationFromVariable(Point p)
	{
		String msg = super.getAnnotationFromVariable(p);

		if (arrayListOfRectangles != null)
		{
			int index = arrayListOfRectangles.size() - 1;

			Rectangle[] rts = arrayListOfRectangles.get(index);

			for (int i = 0; i < rts.length; i++)
			{
				if (rts[i].contains(p))
				{
					msg = "Sum of all selected variable\n"; //$NON-NLS-1$
					msg += "Values:\t" //$NON-NLS-1$
							+ tsSumOfSelectedVariable.getData()[i][0]
							+ "\n"; //$NON-NLS-1$
					msg += "Time:\t" //$NON-NLS-1$
							+ Axis.convertToTimeStamp((new Double(
									tsSumOfSelectedVariable.getData()[i][1]))
									.toString());
				}
			}

			return msg;
		}

		return msg;
	}

	public void actionPerformed(ActionEvent e)
	{
		// Runs on the SWT UI thread, which owns the canvas and the playhead fields.
		Display.getDefault().asyncExec(new Runnable()
		{
			public void run()
			{
				// Nothing to do until a master time is available
				if (Lausiv.masterTime == null)
					return;

				if (canvas.isDisposed())
				{
					return;
				}

				double begin;
				double end;

				// If there is no time range set, first detect
				// whether there is any data
				if (!timeRangeWasSet)
				{
					if (tsDatasValid == null)
					{
						return;
					}

					// Without a set range, the span runs from the earliest first-sample time to
					// the latest last-sample time across all valid series, with time in column 1.
					begin = Double.MAX_VALUE;
					end = -Double.MAX_VALUE;

					for (int index = 0; index < tsDatasValid.length; index++)
					{
						if (tsDatasValid[index] != null)
						{
							double[][] d = tsDatasValid[index].getData();

							if (d != null)
							{
								if (d[0][1] < begin)
									begin = d[0][1];
								if (d[d.length - 1][1] > end)
									end = d[d.length - 1][1];
							}
						}
					}

				}
				else
				{
					begin = getBeginTime();
					end = getEndTime();
				}

				GC gc = new GC(canvas);
				GraphWithHistogramAndEventParameter GraphParameter = new GraphWithHistogramAndEventParameter();
				double time = Lausiv.masterTime.getTime() - begin;
				double timerange = end - begin;
				// For example, begin 1000, end 5000 and master time 2000 give (2000-1000)/4000 =
				// 0.25 of the chart width.
				float percentPosistion = (float) (time / timerange);

				// The playhead is shown only strictly inside the range. Outside it, the old
				// triangle is erased and both positions reset to -1.
				if (0 < percentPosistion && percentPosistion < 1.0)
				{
					newPlayheadPosistion = percentPosistion;

					if (oldPlayheadPosistion != -1)
					{
						// Drawing again in XOR mode at the old position erases the previous
						// triangle before the new one is drawn.
						drawPlayheadTick(gc, GraphParameter,
								oldPlayheadPosistion);
					}

					drawPlayheadTick(gc, GraphParameter, newPlayheadPosistion);
					oldPlayheadPosistion = newPlayheadPosistion;
				}
				else
				{
					if (oldPlayheadPosistion != -1)
					{
						drawPlayheadTick(gc, GraphParameter,
								oldPlayheadPosistion);
					}

					oldPlayheadPosistion = -1;
					newPlayheadPosistion = -1;
				}

				// A GC is created per tick and must be disposed to release the native graphics
				// resource.
				gc.dispose();
			}
		});
	}

	/*
	 * Draws the playhead triangle in XOR mode, so drawing it twice at the
	 * same position erases it again.
	 */
	private void drawPlayheadTick(GC gc, GraphWithHistogramAndEventParameter gp,
			float percentPosistion)
	{
		if (gc.isDisposed())
		{
			return;
		}

		// Chart width excludes the offsets and 120 pixels per visible histogram, matching the
		// strips laid out in canvasRedraw.
		int drawWidth = canvas.getClientArea().width - gp.getLeftOffset()
				- gp.getRightOffset();

		if (isGlobalHistogramSelected())
		{
			drawWidth -= 120;
		}

		if (isLocalHistogramSelected())
		{
			drawWidth -= 120;
		}

		int[] pointArray = new int[6];

		// With left offset 50, drawWidth 400 and 0.25, the apex is at x=150, top offset minus 10.
		// The base spans x=143 to 157 at top offset minus 17, so the triangle points down.
		pointArray[0] = (int) (gp.getLeftOffset() + percentPosistion
				* drawWidth);
		pointArray[1] = gp.getTopOffset() - 10;
		pointArray[2] = pointArray[0] + 7; // right
		pointArray[3] = gp.getTopOffset() - 17;
		pointArray[4] = pointArray[0] - 7; // left
		pointArray[5] = gp.getTopOffset() - 17;

		gc.setXORMode(true);

		Color oldColor = gc.getBackground();
		gc.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		gc.fillPolygon(pointArray);

		// Restores the background and turns XOR off so later drawing on this GC is unaffected.
		gc.setBackground(oldColor);
		gc.setXORMode(false);
	}

	/**
	 * Order matters: "" leaves a row unchecked, and index 2 ("-") is the marker
	 * getValidDatasAndColors negates.
	 */
	private String[] options =
	{ "", "+", "-" };

	/**
	 * Set in getValidDatasAndColors and read by the tooltip to report summed values and times.
	 */
	protected TimeSeriesData tsSumOfSelectedVariable = null;

	// These two are used to detect if there is a need to
	// redraw, refresh the canvas, used for video playing
	// use, playhead update.
	protected float newPlayheadPosistion;
	/**
	 * Position of the triangle currently on screen as a fraction of chart width, or -1 when none
	 * is drawn. XOR erasing has to repeat exactly this position.
	 */
	protected float oldPlayheadPosistion;

	private Timer timer;

}
