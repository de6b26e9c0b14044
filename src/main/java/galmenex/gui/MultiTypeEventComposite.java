/*
 * Shows a table of events and, beside it, one scrolled panel per event type holding an
 * EventComposite plot for each table row whose type is a number. createScrolledComposite reads the
 * table's first column to decide how many panels to build and where each row's plot goes, so the
 * table must exist before it runs. The Regrouping and Rearranging buttons rebuild the panels from
 * the current table contents, and the Rearranging button's label is the only record of the current
 * orientation. The Capture button draws every listed plot again into one image laid out by group
 * and saves it as a JPEG.
 */
package galmenex.gui;

import galmenex.dataSource.TimeSeriesData;
import galmenex.exception.DataNotAlignedException;
import galmenex.util.Axis;
import galmenex.util.GraphWithHistogramAndEventParameter;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.TableEditor;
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
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class MultiTypeEventComposite extends Composite {

	/**
	 * With no table to copy, the table is empty, so one empty group panel is built and the null
	 * data fields are never read.
	 */
	public MultiTypeEventComposite(Composite parent, int style) {
		super(parent, style);
		initialize(null);
	}

	/**
	 * Row i of the copied table is drawn from arrayOfDatas.get(i), arrayOfEvents.get(i),
	 * arrayOfColors.get(i) and eventDatas[i], so these must line up with the table rows.
	 * arrayOfDatasColors is null here, which makes every plot use the gray-level EventComposite
	 * constructor.
	 */
	public MultiTypeEventComposite(Composite parent, int style, ArrayList<TimeSeriesData[]> arrayOfDatas,
			ArrayList<TimeSeriesData[]> arrayOfEvents, ArrayList<Color[]> arrayOfColors, Table tableEventValues,
			double[][] eventDatas, long maxIntervalOfEvent) {
		super(parent, style);
		this.arrayOfDatas = arrayOfDatas;
		this.arrayOfDatasColors = null;
		this.arrayOfEvents = arrayOfEvents;
		this.arrayOfEventsColors = arrayOfColors;
		this.eventDatas = eventDatas;
		this.maxIntervalOfEvent = maxIntervalOfEvent;
		initialize(tableEventValues);
	}

	/**
	 * Same as the constructor above, except that each row's data series are drawn with
	 * arrayOfDatasColors.get(i) instead of in gray levels.
	 */
	public MultiTypeEventComposite(Composite parent, int style, ArrayList<TimeSeriesData[]> arrayOfDatas,
			ArrayList<Color[]> arrayOfDatasColors, ArrayList<TimeSeriesData[]> arrayOfEvents,
			ArrayList<Color[]> arrayOfEventsColors, Table tableEventValues, double[][] eventDatas,
			long maxIntervalOfEvent) {
		super(parent, style);
		this.arrayOfDatas = arrayOfDatas;
		this.arrayOfDatasColors = arrayOfDatasColors;
		this.arrayOfEvents = arrayOfEvents;
		this.arrayOfEventsColors = arrayOfEventsColors;
		this.eventDatas = eventDatas;
		this.maxIntervalOfEvent = maxIntervalOfEvent;
		initialize(tableEventValues);
	}

	/**
	 * The four grid columns put the empty label and the three buttons on the first row, then the
	 * table and the plot area (span 3) on the second. The table is created before the plot area
	 * because createScrolledComposite reads it, and true matches the initial "Rearranging
	 * Horizontally" label.
	 */
	private void initialize(Table tableEventValues) {
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 4;
		this.setLayout(gridLayout);

		// empty label filling the first grid cell
		new Label(this, SWT.NONE);

		this.createButtonOfRegrouping();
		this.createButtonOfRearranging();
		this.createButtonOfCapture();
		this.tableEventValues = this.createTableEventValues(tableEventValues);
		this.createScrolledComposite(true);
	}

	private Button btnRegrouping = null;

	private void createButtonOfRegrouping() {
		btnRegrouping = new Button(this, SWT.NO_FOCUS);
		btnRegrouping.setText("Regrouping");
		btnRegrouping.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// createScrolledComposite appends to this list, so without clearing it Capture
				// would also draw the plots from the previous build.
				arrayListOfEventComposite.clear();
				// Rebuilds with the current orientation, so edited type values in the table take
				// effect here. "Rearranging Vertically" stands for isVertically false.
				if (btnRearranging.getText().equalsIgnoreCase("Rearranging Vertically")) {
					createScrolledComposite(false);
				} else {
					createScrolledComposite(true);
				}
			}
		});
	}

	private Button btnRearranging = null;

	private void createButtonOfRearranging() {
		btnRearranging = new Button(this, SWT.NO_FOCUS);
		btnRearranging.setText("Rearranging Horizontally");
		btnRearranging.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				arrayListOfEventComposite.clear();
				// Toggles the label and the layout together, so the label stays in step with the
				// orientation that Capture reads back.
				if (btnRearranging.getText().equalsIgnoreCase("Rearranging Vertically")) {
					btnRearranging.setText("Rearranging Horizontally");
					createScrolledComposite(true);
				} else {
					btnRearranging.setText("Rearranging Vertically");
					createScrolledComposite(false);
				}
			}
		});
	}

	private Button btnCapture = null;

	private void createButtonOfCapture() {
		btnCapture = new Button(this, SWT.PUSH);
		btnCapture.setText("Capture");
		btnCapture.setBounds(10, 140, 50, 20);
		btnCapture.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// renders all plots into one image and saves it as JPEG
				Display d = Display.getDefault();
				EventComposite eventComposite;
				int plotNumber = arrayListOfEventComposite.size();
				if (plotNumber == 0) {
					System.out.println("No plot available");
					return;
				}
				eventComposite = arrayListOfEventComposite.get(0);
				// Every cell of the captured image takes the size of the first plot's canvas.
				int plotWidth = eventComposite.getCanvas().getBounds().width;
				int plotHeight = eventComposite.getCanvas().getBounds().height;
				ArrayList<Integer> arrayListOfGroup = new ArrayList<Integer>();
				int maxGroupNumber = 0;
				// Counts the plots in each group. The list grows up to the highest group index, so
				// missing groups count 0. Example: group indices 0, 0, 2 give counts [2, 0, 1] and
				// maxGroupNumber 2.
				for (int i = 0; i < arrayListOfEventComposite.size(); i++) {
					eventComposite = arrayListOfEventComposite.get(i);
					int groupIndex = eventComposite.getGroupIndex();
					while (arrayListOfGroup.size() <= groupIndex) {
						arrayListOfGroup.add(new Integer(0));
					}
					int groupNumber = arrayListOfGroup.get(groupIndex).intValue() + 1;
					arrayListOfGroup.set(groupIndex, new Integer(groupNumber));
					if (groupNumber > maxGroupNumber) {
						maxGroupNumber = groupNumber;
					}
				}
				Image image;
				// In "Rearranging Vertically" mode each group is a row of the image, otherwise a
				// column. With 300x200 plots, 3 groups and at most 2 plots per group, this gives
				// 600x600 here and 900x400 below.
				if (btnRearranging.getText().equalsIgnoreCase("Rearranging Vertically")) {
					image = new Image(d, plotWidth * maxGroupNumber, plotHeight * arrayListOfGroup.size());
				} else {
					image = new Image(d, plotWidth * arrayListOfGroup.size(), plotHeight * maxGroupNumber);
				}
				GC gc = new GC(image);
				try {
				// Next free slot in each group, advanced after each plot is placed.
				int[] currentIndexInEachGroup = new int[arrayListOfGroup.size()];
				for (int i = 0; i < currentIndexInEachGroup.length; i++) {
					currentIndexInEachGroup[i] = 0;
				}
				for (int i = 0; i < arrayListOfEventComposite.size(); i++) {
					eventComposite = arrayListOfEventComposite.get(i);
					int groupIndex = eventComposite.getGroupIndex();
					Rectangle rc;
					if (btnRearranging.getText().equalsIgnoreCase("Rearranging Vertically")) {
						rc = new Rectangle(currentIndexInEachGroup[groupIndex] * plotWidth, groupIndex * plotHeight,
								plotWidth, plotHeight);
					} else {
						rc = new Rectangle(groupIndex * plotWidth, currentIndexInEachGroup[groupIndex] * plotHeight,
								plotWidth, plotHeight);
					}
					currentIndexInEachGroup[groupIndex]++;
					long beginTime = eventComposite.getBeginTime();
					long endTime = eventComposite.getEndTime();
					// Mirrors how the on-screen plot was built. If the series cannot be drawn as
					// filled areas, the error is shown and the loop still draws the events and the
					// remaining plots.
					if (eventComposite.getDatasColors() == null) {
						Axis.drawGrayLevelGraphInEvent(eventComposite.getTsDatas(),
							new GraphWithHistogramAndEventParameter(),
							rc,
							gc,
							12, true, true, beginTime, endTime);
					} else {
						try {
							Axis.fillMultiAreaGraph(eventComposite.getTsDatas(),
									new GraphWithHistogramAndEventParameter(), rc, gc,
									eventComposite.getDatasColors(),
									12, 10);
						} catch (DataNotAlignedException e) {
							MessageDialog.openError(getShell(), "Error", e.toString());
						}
					}
					Axis.drawTimeSeriesEvent(eventComposite.getTsEvents(),
							new GraphWithHistogramAndEventParameter(), rc, gc,
							eventComposite.getEventsColors(),
							beginTime, endTime);
				}
				ImageLoader imageloader = new ImageLoader();
				imageloader.data = new ImageData[] { image.getImageData() };

				FileDialog fd = new FileDialog(btnCapture.getShell(), SWT.SAVE);
				fd.setText("Save");
				fd.setFilterPath("/");
				String[] filterExt = { "*.jpg" };
				fd.setFilterExtensions(filterExt);
				// open returns null when the dialog is cancelled, and then nothing is saved. The
				// path is built from the directory and file name chosen in the dialog.
				boolean chosen = fd.open() != null;
				String fileName = fd.getFilterPath() + "/" + fd.getFileName();
				if (chosen) {
					imageloader.save(fileName, SWT.IMAGE_JPEG);
				}
				} catch (SWTException e) {
					MessageDialog.openError(getShell(), "Error", e.toString());
				} finally {
					gc.dispose();
					image.dispose();
				}
			}
		});
	}

	private ScrolledComposite[] scrolledComposites = null;

	/**
	 * composite and scrolledComposite are created on the first call and reused. Each call builds a
	 * new content composite c and replaces the group panels. isVertically true places the groups
	 * side by side and stacks each group's plots; false does the reverse.
	 */
	private void createScrolledComposite(boolean isVertically) {
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		gridData.horizontalSpan = 3;

		if (composite == null) {
			composite = new Composite(this, SWT.NONE);
			composite.setLayout(new GridLayout());
			composite.setLayoutData(gridData);
		}

		if (scrolledComposite == null) {
			scrolledComposite = new ScrolledComposite(composite, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
			scrolledComposite.setExpandHorizontal(true);
			scrolledComposite.setExpandVertical(true);
			scrolledComposite.setLayout(new FillLayout());
			scrolledComposite.setLayoutData(gridData);
		}

		// content composite holding one scrolled composite per group
		Composite c = new Composite(scrolledComposite, SWT.NONE);
		// RowLayout lines the group panels up in a row, while the default one-column GridLayout
		// stacks them.
		if (isVertically) {
			c.setLayout(new RowLayout());
		} else {
			c.setLayout(new GridLayout());
		}
		scrolledComposite.setContent(c);

		// the number of groups is the largest type number in the table
		int groupNumber = 1;
		for (int i = 0; i < this.tableEventValues.getItemCount(); i++) {
			// Rows whose type is not all digits get no plot. A digit string beyond int range makes
			// parseInt throw NumberFormatException. Example: types "2", "x", "3" give three
			// panels, and the "x" row is skipped.
			if (!this.tableEventValues.getItem(i).getText(0).matches("[0-9]+"))
				continue;
			if (Integer.parseInt(tableEventValues.getItem(i).getText(0)) > groupNumber) {
				groupNumber = Integer.parseInt(this.tableEventValues.getItem(i).getText(0));
			}
		}
		// The old group panels are disposed, together with the plots inside them, before new ones
		// are built.
		if (scrolledComposites != null) {
			for (int i = 0; i < scrolledComposites.length; i++) {
				scrolledComposites[i].dispose();
			}
			scrolledComposites = null;
		}

		scrolledComposites = new ScrolledComposite[groupNumber];
		for (int i = 0; i < scrolledComposites.length; i++) {
			// Each group has its own scrolled panel, so a group with many plots scrolls on its own
			// inside the outer scrolled area.
			scrolledComposites[i] = new ScrolledComposite(c, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
			scrolledComposites[i].setExpandHorizontal(true);
			scrolledComposites[i].setExpandVertical(true);
			scrolledComposites[i].setLayout(new FillLayout());

			Composite compositeSub = new Composite(scrolledComposites[i], SWT.NONE);
			scrolledComposites[i].setContent(compositeSub);
			FillLayout fillLayout = new FillLayout();
			if (isVertically) {
				fillLayout.type = SWT.VERTICAL;
			} else {
				fillLayout.type = SWT.HORIZONTAL;
			}

			compositeSub.setLayout(fillLayout);
		}

		// Row index i is also the index into the data lists and eventDatas, so these must have an
		// entry for every numeric row. A type of "0" gives index -1 and is skipped the same way as
		// a non-numeric type.
		for (int i = 0; i < this.tableEventValues.getItemCount(); i++) {
			int groupIndex = 0;
			if (this.tableEventValues.getItem(i).getText(0).matches("[0-9]+")) {
				groupIndex = Integer.parseInt(this.tableEventValues.getItem(i).getText(0)) - 1;
			} else {
				groupIndex = -1;
			}

			if (groupIndex != -1) {
				Composite composite = (Composite) scrolledComposites[groupIndex].getContent();
				EventComposite eventComposite;
				// center the event inside a window of maxIntervalOfEvent
				long eventBeginTime = (long) eventDatas[i][0];
				long eventEndTime = (long) eventDatas[i][1];
				// Pads both sides equally so the event sits in a window of maxIntervalOfEvent.
				// Example: event 100..140 with maxIntervalOfEvent 100 gives padding 30, so the
				// window is 70..170. Integer division drops 1 per side for odd differences, and an
				// event longer than the maximum gets negative padding.
				long beginTime = eventBeginTime - (maxIntervalOfEvent - (eventEndTime - eventBeginTime)) / 2;
				long endTime = eventEndTime + (maxIntervalOfEvent - (eventEndTime - eventBeginTime)) / 2;

				if (this.arrayOfDatasColors == null) {
					eventComposite = new galmenex.gui.EventComposite(composite,
							SWT.NONE,
							this.arrayOfDatas.get(i), this.arrayOfEvents.get(i),
							this.arrayOfEventsColors.get(i),
							this.maxIntervalOfEvent,
							beginTime,
							endTime);
				} else {
					eventComposite = new galmenex.gui.EventComposite(composite,
							SWT.NONE,
							this.arrayOfDatas.get(i), this.arrayOfDatasColors.get(i),
							this.arrayOfEvents.get(i),
							this.arrayOfEventsColors.get(i),
							this.maxIntervalOfEvent,
							beginTime,
							endTime);
				}

				// Capture uses the group index to place this plot in the saved image.
				eventComposite.setEventIndex(i);
				eventComposite.setGroupIndex(groupIndex);
				this.arrayListOfEventComposite.add(eventComposite);
			}
		}

		// Minimum sizes make the scroll bars appear once the content is larger than the visible
		// area.
		for (int i = 0; i < scrolledComposites.length; i++) {
			Composite compositeSub = (Composite) scrolledComposites[i].getContent();
			scrolledComposites[i].setMinSize(compositeSub.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		}
		scrolledComposite.setMinSize(c.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		innerComposite = c;
		System.out.println(c.getSize().x + "-" + c.getSize().y);
	}

	protected Table tableEventValues;
	protected Composite composite;
	protected Composite innerComposite;
	protected ScrolledComposite scrolledComposite;
	protected ArrayList<TimeSeriesData[]> arrayOfDatas;
	protected ArrayList<Color[]> arrayOfDatasColors;
	protected ArrayList<TimeSeriesData[]> arrayOfEvents;
	protected ArrayList<Color[]> arrayOfEventsColors;
	protected double[][] eventDatas;
	protected long maxIntervalOfEvent;
	/**
	 * Plots currently shown, in table row order. Capture reads this list, and both buttons clear
	 * it before each rebuild.
	 */
	ArrayList<EventComposite> arrayListOfEventComposite = new ArrayList<EventComposite>();

	/**
	 * The new table copies the cell texts of tableFrom row by row, using tableFrom's column count,
	 * so later edits change only this copy.
	 */
	protected Table createTableEventValues(Table tableFrom) {
		Table table = new Table(this, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData gridData = new GridData();
		gridData.verticalAlignment = SWT.FILL;
		gridData.heightHint = 200;
		gridData.widthHint = 200;
		table.setLayoutData(gridData);
		table.setHeaderVisible(true);
		String[] titles = { "Type", "Begin", "End", "Value" };
		for (int loopIndex = 0; loopIndex < titles.length; loopIndex++) {
			TableColumn column = new TableColumn(table, SWT.NONE);
			column.setText(titles[loopIndex]);
			if (loopIndex == 0) {
				column.setWidth(40);
			} else if (loopIndex == 1 || loopIndex == 2) {
				column.setWidth(60);
			} else {
				column.setWidth(50);
			}
		}
		if (tableFrom != null) {
			for (int i = 0; i < tableFrom.getItemCount(); i++) {
				TableItem item = new TableItem(table, SWT.NONE);
				for (int j = 0; j < tableFrom.getColumnCount(); j++) {
					item.setText(j, tableFrom.getItem(i).getText(j));
				}
			}
		}
		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
			}
		});

		// A single editor is reused, so only one cell can be edited at a time.
		final TableEditor editor = new TableEditor(table);
		editor.horizontalAlignment = SWT.LEFT;
		editor.grabHorizontal = true;

		// only the first column (type) is editable in place
		table.addListener(SWT.MouseDown, new Listener() {
			public void handleEvent(Event event) {
				// This reads the field rather than the local table. The field is assigned to this
				// same table in initialize, before any mouse event can arrive.
				Rectangle clientArea = tableEventValues.getClientArea();
				Point pt = new Point(event.x, event.y);
				int index = table.getTopIndex();
				// Scans rows from the top visible one and stops at the first row with no cell
				// inside the client area, which limits the search to visible rows.
				while (index < table.getItemCount()) {
					boolean visible = false;
					final TableItem item = table.getItem(index);
					for (int i = 0; i < table.getColumnCount(); i++) {
						Rectangle rect = item.getBounds(i);
						// A click in the Type cell opens a text box over it. Return or losing
						// focus writes the text back, and Escape discards it. The plots change
						// only on the next Regrouping or Rearranging.
						if (rect.contains(pt) && i == 0) {
							final int column = i;
							final Text text = new Text(table, SWT.NONE);
							Listener textListener = new Listener() {
								public void handleEvent(final Event e) {
									switch (e.type) {
									case SWT.FocusOut:
										item.setText(column, text.getText());
										text.dispose();
										break;
									case SWT.Traverse:
										switch (e.detail) {
										case SWT.TRAVERSE_RETURN:
											item.setText(column, text.getText());
											// FALL THROUGH
										case SWT.TRAVERSE_ESCAPE:
											text.dispose();
											// Stops Return and Escape from moving on to other
											// controls after editing ends.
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
						// A click in any other cell only selects its row.
						if (rect.contains(pt)) {
							table.setSelection(index);
						}
						if (!visible && rect.intersects(clientArea)) {
							visible = true;
						}
					}
					if (!visible)
						return;
					index++;
				}
			}
		});
		return table;
	}
}
