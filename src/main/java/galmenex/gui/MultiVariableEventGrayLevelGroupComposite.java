package galmenex.gui;

import galmenex.dataSource.MultiDataSet;
import galmenex.dataSource.TimeSeriesData;
import galmenex.exception.DataTimeRangeOutOfBoundsException;
import galmenex.util.Axis;
import galmenex.util.GraphWithHistogramAndEventParameter;
import galmenex.util.VariableColors;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Timer;

import net.vellaren.swtvideo.viewer.Lausiv;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Used to display the multi time series charts in different gray levels.
 */
public class MultiVariableEventGrayLevelGroupComposite extends MultiVariableEventComposite implements ActionListener {
    /**
     * Constructor of the composite, adds a close listener to the parent to clear the highlights.
     * 
     * @param parent
     *            Parent component.
     * @param style
     *            The style of the composite.
     */
    public MultiVariableEventGrayLevelGroupComposite(final Composite parent, int style) {
        super(parent, style);
        // Highlights are cleared when the parent closes, not only when this composite is disposed.
        parent.addListener(SWT.Close, new Listener() {
            @Override
            public void handleEvent(Event event) {
                clearHighlights();
            }
        });
        initialize();
        super.createFakeToolTip();
        // -1 marks that no playhead tick is on screen.
        newPlayheadPosistion = -1f;
        oldPlayheadPosistion = -1f;
        // The playhead is checked every 100 ms.
        timer = new Timer(100, this);
        timer.start();

        // add dispose listener to stop the playhead timer
        addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                timer.stop();
            }
        });

        contextMenu.getItem(0).setEnabled(false);
    }

    /**
     * Paint time series in gray levels.
     * 
     * @param e
     *            The PaintEvent when the canvas component redraw.
     */
    @Override
    protected void canvasRedraw(PaintEvent e) {
        // The timer is paused while painting so a tick is not XOR-drawn onto a half-painted
        // canvas. It is started again at the end only when there is data, so it stays stopped
        // while the view is empty.
        timer.stop();
        if (tsDatasValid != null) {
            // step1: create the axis parameters
            Rectangle rt = getRectangleForDraw();

            // step2: draw multi time series graph
            arrayListOfRectangles = Axis.drawGrayLevelGraphInEvent(tsDatasValid,
                    new GraphWithHistogramAndEventParameter(), rt, e.gc, 12, chbUseSameGrayScale.getSelection(),
                    chbUseSameColorScheme.getSelection(), beginTime, endTime);
            // update the rectangle, this is used to make room for the histogram
            rt = new Rectangle(rt.x + rt.width, rt.y, 120, rt.height);

            // step3: draw local histogram
            if (isLocalHistogramSelected()) {
                int selectedIndex = variableTable.getSelectionIndex();
                TimeSeriesData[] tsDatas = new TimeSeriesData[1];
                Color[] colors = new Color[1];
                if (selectedIndex != -1 && variableTable.getItem(selectedIndex).getChecked()) {
                    // The selected row is converted with getSelectedIndexInCheckedItems before
                    // indexing tsDatasValid and colorsValid. The local histogram is drawn only
                    // when the selected row is checked.
                    tsDatas[0] = tsDatasValid[getSelectedIndexInCheckedItems()];
                    colors[0] = colorsValid[getSelectedIndexInCheckedItems()];
                    // draw the histogram
                    Axis.fillHistogramGraph(tsDatas, new GraphWithHistogramAndEventParameter(), rt, e.gc, colors);
                }
                // update the rectangle, this is used to make room for the next histogram
                rt = new Rectangle(rt.x + rt.width, rt.y, 120, rt.height);
            }

            // step4: draw global histogram
            if (isGlobalHistogramSelected()) {
                int selectedIndex = variableTable.getSelectionIndex();
                TimeSeriesData[] tsDatas = new TimeSeriesData[1];
                Color[] colors = new Color[1];
                if (selectedIndex != -1) {
                    try {
                        tsDatas[0] = MultiDataSet.getMultiDataSet().getTimeSeriesData(
                                variableTable.getItem(selectedIndex).getText(), 0L, 0L);
                    } catch (DataTimeRangeOutOfBoundsException e1) {
                    }
                    // The colour is taken by the row's index in the whole variable table, not by
                    // its index among checked rows.
                    colors[0] = VariableColors.getColor(this, selectedIndex);
                    // draw the histogram
                    Axis.fillHistogramGraph(tsDatas, new GraphWithHistogramAndEventParameter(), rt, e.gc, colors);
                }
            }

        }

        // step5: draw the playhead tick
        if (((tsDatasValid != null) || (tsDatasEventInEvent != null) && (timeRangeWasSet == true))
                && (newPlayheadPosistion != -1)) {
            drawPlayheadTick(e.gc, new GraphWithHistogramAndEventParameter(), newPlayheadPosistion);
            oldPlayheadPosistion = newPlayheadPosistion;
        }
        
        if (tsDatasEventInEvent != null) {
            // step1: create the axis parameters
            Rectangle rt = getRectangleForDraw();

            // step2: draw the events
            arrayListOfRectanglesForEvent = Axis.drawTimeSeriesEvent(tsDatasEventInEvent,
                new GraphWithHistogramAndEventParameter(), rt, e.gc, colorsEventInEvent, beginTime, endTime);
        }

        if ((tsDatasValid != null) || (tsDatasEvent != null)) {
            timer.start();
        }
    }

    /**
     * Create and initialize the event value table.
     * 
     * @param dataNames
     *            The data set names.
     * @param verticalSpan
     *            The vertical span of the table.
     * 
     * @return The event value table.
     */
    protected Table createTableEventValues(String[] dataNames, int verticalSpan) {
        final Table table = new Table(this, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);

        GridData gridData = new GridData();
        gridData.verticalAlignment = GridData.FILL;
        gridData.heightHint = 200;
        gridData.widthHint = 160;
        gridData.verticalSpan = verticalSpan;
        table.setLayoutData(gridData);

        table.setHeaderVisible(true);

        String[] titles = { "Type", "Begin", "End", "Value" };
        for (int loopIndex = 0; loopIndex < titles.length; loopIndex++) {
            TableColumn column = new TableColumn(table, SWT.NONE);
            column.setText(titles[loopIndex]);
            if (loopIndex == 0) {
                column.setWidth(40);
            } else if ((loopIndex == 1) || (loopIndex == 2)) {
                column.setWidth(60);
            } else {
                column.setWidth(50);
            }
        }

        // add Selection listener to table
        table.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                tableEventValuesSelectionChanged();
            }
        });

        final TableEditor editor = new TableEditor(table);
        // The editor must have the same size as the cell.
        editor.horizontalAlignment = SWT.LEFT;
        editor.grabHorizontal = true;

        // Use a mouse MouseListener to bring up the Text Editor.
        table.addListener(SWT.MouseDown, new Listener() {
            public void handleEvent(Event event) {
                // This reads the field, not the local table. The field is assigned in initialize
                // before any click can arrive.
                Rectangle clientArea = tableEventValues.getClientArea();
                Point pt = new Point(event.x, event.y);
                int index = table.getTopIndex();
                // Scanning starts at the first visible row. It stops at the first row whose cells
                // all lie outside the client area, since no later row can hold the click.
                while (index < table.getItemCount()) {
                    boolean visible = false;
                    final TableItem item = table.getItem(index);
                    for (int i = 0; i < table.getColumnCount(); i++) {
                        Rectangle rect = item.getBounds(i);
                        // Only column 0 gets a Text editor. Clicks in other cells just select the
                        // row.
                        if (rect.contains(pt) && (i == 0)) {
                            // only the first column is editable
                            final int column = i;
                            final Text text = new Text(table, SWT.NONE);
                            Listener textListener = new Listener() {
                                public void handleEvent(final Event e) {
                                    switch (e.type) {
                                    // Losing focus commits the edit, so clicking elsewhere keeps
                                    // the typed text.
                                    case SWT.FocusOut:
                                        item.setText(column, text.getText());
                                        text.dispose();
                                        break;
                                    case SWT.Traverse:
                                        switch (e.detail) {
                                        // Return commits the text and falls through to the Escape
                                        // case, which disposes the editor without committing. doit
                                        // = false stops the key from also traversing focus.
                                        case SWT.TRAVERSE_RETURN:
                                            item.setText(column, text.getText());
                                            // FALL THROUGH
                                        case SWT.TRAVERSE_ESCAPE:
                                            text.dispose();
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
                            // Returning here skips the visibility and selection logic for this
                            // click.
                            return;
                        }
                        if (!visible && rect.intersects(clientArea)) {
                            visible = true;
                        }
                        if (rect.contains(pt)) {
                            table.setSelection(index);
                        }
                    }
                    if (!visible) {
                        return;
                    }
                    index++;
                }
            }
        });

        return table;
    }

    /**
     * The event listener of the table selection, which redraw after a new event selected.
     */
    @Override
    protected void tableEventValuesSelectionChanged() {
        int index = 0;
        index = tableEventValues.getSelectionIndex();
        if (index != -1) {
            // Row n of the event value table is read from eventDatas[n], so both must keep the
            // same order. Column 0 is the begin time and column 1 the end time.
            eventBeginTime = (long) eventDatas[index][0];
            eventEndTime = (long) eventDatas[index][1];

            if (chbEqualTimeRange.getSelection()) {
                // calculate unified the begin time and end time of the canvas
                beginTime = eventBeginTime - ((maxIntervalOfEvent - (eventEndTime - eventBeginTime)) / 2);
                endTime = eventEndTime + ((maxIntervalOfEvent - (eventEndTime - eventBeginTime)) / 2);
            } else {
                // calculate the begin time and end time of the canvas
                beginTime = eventBeginTime - ((eventEndTime - eventBeginTime) / 6);
                endTime = eventEndTime + ((eventEndTime - eventBeginTime) / 6);
            }

            // update the time range according to the expandFactor
            long duration = endTime - beginTime;
            long mid = (endTime + beginTime) / 2;
            beginTime = (long) (mid - (duration * expandFactor) / 2.0);
            endTime = (long) (mid + (duration * expandFactor) / 2.0);

            updateVideoTimeRange(eventBeginTime, eventEndTime);

            // get all the inner data by the beginTime and endTime
            getValidDatasAndColorsInEvent(beginTime, endTime);

            canvas.redraw();
        }
    }

    /**
     * Initialize all the UI components and the canvas part, all the layout of the UI components are set in it.
     */
    @Override
    protected void initialize() {
        GridLayout gridLayout = new GridLayout();
        // Four grid columns: one for the controls and canvas, then the variable, event and event
        // value tables.
        gridLayout.numColumns = 4;
        setLayout(gridLayout);
        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessVerticalSpace = true;
        gridData.verticalAlignment = GridData.FILL;
        setLayoutData(gridData);

        createLabel("Variables");
        createLabel("Events");
        createLabel("Event value");

        // create control group panel
        createControlGroup(this, 1, 2);

        String[] dataNames = MultiDataSet.getMultiDataSet().getContDataSetNames();
        variableTable = createVariableTable(dataNames, 1, 2);

        dataNames = MultiDataSet.getMultiDataSet().getEventDataSetNames();
        eventTable = createEventTable(dataNames, 1, 2);

        tableEventValues = createTableEventValues(null, 2);

        // create the canvas for draw
        createCanvas(this, 1, 1);
    }

    /**
     * Create a group which contains all control components.
     * 
     * @param parent
     *            Parent component.
     * @param horizontalSpan
     *            Horizontal span.
     * @param verticalSpan
     *            Vertical span.
     * 
     */
    protected void createControlGroup(Composite parent, int horizontalSpan, int verticalSpan) {
        Group group = new Group(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        group.setLayout(gridLayout);
        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;
        gridData.horizontalSpan = horizontalSpan;
        gridData.verticalSpan = verticalSpan;
        group.setLayoutData(gridData);

        createZoomGroup(group, 1, 1, 5);

        createGrpScale(group);
        
        String[] dataNames = MultiDataSet.getMultiDataSet().getEventDataSetNames();
        createEventBarCtrlGroup(group, dataNames);
    }

    /**
     * Create a group which contains all zoom tool controls, such as Zoom In, Zoom Out, etc.
     * 
     * @param parent
     *            Parent component.
     * @param horizontalSpan
     *            Horizontal span.
     * @param verticalSpan
     *            Vertical span.
     * @param numColumns
     *            The number of columns.
     * 
     * @return The zoom tool group.
     */
    @Override
    protected Group createZoomGroup(Composite parent, int horizontalSpan, int verticalSpan, int numColumns) {
        // One extra column is asked for so the added Show Grouping button fits in the same row.
        Group group = super.createZoomGroup(parent, horizontalSpan, verticalSpan, numColumns + 1);

        btnShowGroupPlot = new Button(group, SWT.NO_FOCUS);
        btnShowGroupPlot.setText("Show Grouping");
        btnShowGroupPlot.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                showMultiTypeEventComposite();
            }
        });
        return group;
    }

    /**
     * Create a group which contains scale tool controls.
     * 
     * @param parent
     *            Parent component.
     */
    private void createGrpScale(Composite parent) {
        Group group = new Group(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 5;
        group.setLayout(gridLayout);
        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;
        group.setLayoutData(gridData);

        // create the check button for set use same gray scale
        chbUseSameGrayScale = new Button(group, SWT.CHECK);
        chbUseSameGrayScale.setText("Use Same Gray Scale");
        chbUseSameGrayScale.setBounds(new Rectangle(8, 18, 140, 16));
        chbUseSameGrayScale.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                canvas.redraw();
            }
        });

        // create the check button for set use same color scheme
        chbUseSameColorScheme = new Button(group, SWT.CHECK);
        chbUseSameColorScheme.setText("Use Same Color Scheme");
        chbUseSameColorScheme.setBounds(new Rectangle(153, 18, 140, 16));
        // The same colour scheme is the default.
        chbUseSameColorScheme.setSelection(true);
        chbUseSameColorScheme.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                canvas.redraw();
            }
        });

        // create the check button for set equal time range
        chbEqualTimeRange = new Button(group, SWT.CHECK);
        chbEqualTimeRange.setText("Using Equal Time Range");
        chbEqualTimeRange.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The window depends on this box, so it is recomputed for the selected row.
                tableEventValuesSelectionChanged();
                canvas.redraw();
            }
        });
    }

    /**
     * Create and show the multi-type event composite.
     */
    private void showMultiTypeEventComposite() {
        ArrayList<TimeSeriesData[]> arrayOfDatas = new ArrayList<TimeSeriesData[]>();
        ArrayList<TimeSeriesData[]> arrayOfEvents = new ArrayList<TimeSeriesData[]>();
        ArrayList<Color[]> arrayOfColors = new ArrayList<Color[]>();
        if (eventDatas != null) {
            // This loop overwrites the shared window, event times and valid-data fields once per
            // event. The old window is saved so it can be put back afterwards.
            long oldBeginTime = beginTime, oldEndTime = endTime;
            for (int i = 0; i < eventDatas.length; i++) {
                // Get the begin time and end time of the event to build the data set 
                eventBeginTime = (long) eventDatas[i][0];
                eventEndTime = (long) eventDatas[i][1];

                // Calculate unified the begin time and end time of the canvas
                beginTime = eventBeginTime - ((maxIntervalOfEvent - (eventEndTime - eventBeginTime)) / 2);
                endTime = eventEndTime + ((maxIntervalOfEvent - (eventEndTime - eventBeginTime)) / 2);

                // Get all the inner data by the beginTime and endTime
                getValidDatasAndColorsInEvent(beginTime, endTime);
                
                arrayOfDatas.add(tsDatasValid);
                arrayOfEvents.add(tsDatasEventInEvent);
                arrayOfColors.add(colorsEventInEvent);
                
            }
            // This also redraws the canvas for the selected row.
            tableEventValuesSelectionChanged(); // put back the picked row's time window and data
            if (tableEventValues.getSelectionIndex() == -1) { // no picked row: put back the window as it was
                beginTime = oldBeginTime;
                endTime = oldEndTime;
                getValidDatasAndColorsInEvent(beginTime, endTime);
            }
            
            // A Shell with no parent is a separate top-level window.
            Shell shell = new Shell();
            shell.setText("Multi-Variable Gray Level Event Group Plot ");
            shell.setLayout(new FillLayout());

            new MultiTypeEventComposite(shell, SWT.NONE, arrayOfDatas, arrayOfEvents, arrayOfColors, 
                                        tableEventValues, eventDatas, maxIntervalOfEvent);
            shell.open();
        }
        else {
            System.out.println("No Event Data Has Been Fetched.");
        }
    }

    public void actionPerformed(ActionEvent arg0) {
        // javax.swing.Timer fires on its own thread, not the SWT UI thread, so all canvas and GC
        // work is posted to the display with asyncExec. The canvas can be disposed between posting
        // and running, which is why that is checked again inside.
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                // Without a master time source there is no playhead to show.
                if (Lausiv.masterTime == null) {
                    return;
                }

                if (canvas.isDisposed()) {
                    return;
                }
                // A GC holds an OS resource. It is created per tick and disposed at the end of
                // this runnable.
                GC gc = new GC(canvas);
                GraphWithHistogramAndEventParameter GraphParameter = new GraphWithHistogramAndEventParameter();
                double time = Lausiv.masterTime.getTime() - beginTime;
                double timerange = endTime - beginTime;
                // A zero time range gives NaN or Infinity here rather than an exception. Both fail
                // the range test below, so the tick is simply hidden.
                float percentPosistion = (float) (time / timerange);

                // Only positions strictly inside the window are drawn. Outside it, the old tick is
                // erased and both positions are reset to the -1 "not shown" sentinel.
                if ((0 < percentPosistion) && (percentPosistion < 1)) {
                    newPlayheadPosistion = percentPosistion;
                    if (oldPlayheadPosistion != -1) {
                        // erase the old tick by drawing it again in XOR mode
                        drawPlayheadTick(gc, GraphParameter, oldPlayheadPosistion);
                    }
                    drawPlayheadTick(gc, GraphParameter, newPlayheadPosistion);
                    oldPlayheadPosistion = newPlayheadPosistion;
                } else {
                    if (oldPlayheadPosistion != -1) {
                        // erase the old tick by drawing it again in XOR mode
                        drawPlayheadTick(gc, GraphParameter, oldPlayheadPosistion);
                    }
                    oldPlayheadPosistion = -1f;
                    newPlayheadPosistion = -1f;
                }
                gc.dispose();
            }
        });
    }

    /**
     * Draw a tick on the playhead area.
     * 
     * @param gc
     *            The gc.
     * @param gp
     *            The graph parameter.
     * @param percentPosistion
     *            The percentage offset.
     */
    private void drawPlayheadTick(GC gc, GraphWithHistogramAndEventParameter gp, float percentPosistion) {
        if (gc.isDisposed()) {
            return;
        }
        int drawWidth = canvas.getClientArea().width - gp.getLeftOffset()
                - gp.getRightOffset();
        // These 120-pixel cuts must match the histogram strips reserved in canvasRedraw. Otherwise
        // the tick would not line up with the graph's time axis.
        if(isGlobalHistogramSelected()) {
            drawWidth -= 120;
        }        	
        if(isLocalHistogramSelected()) {
        	drawWidth -= 120;
        }

        int[] pointArray = new int[6];
        // The triangle points down: the apex sits 10 px above the plot top, and the 14 px wide
        // base sits 17 px above it.
        pointArray[0] = (int) (gp.getLeftOffset() + percentPosistion * drawWidth);
        pointArray[1] = gp.getTopOffset() - 10;
        pointArray[2] = pointArray[0] + 7;
        pointArray[3] = gp.getTopOffset() - 17;
        pointArray[4] = pointArray[0] - 7;
        pointArray[5] = gp.getTopOffset() - 17;
        // XOR drawing is its own inverse: filling the same polygon twice restores the pixels. The
        // callers rely on this to erase the previous tick without a repaint. Background and XOR
        // mode are restored so later drawing on this GC is unaffected.
        gc.setXORMode(true);
        Color oldColor = gc.getBackground();
        gc.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        gc.fillPolygon(pointArray);
        gc.setBackground(oldColor);
        gc.setXORMode(false);
    }

    // The check button for set use same color scheme
    private Button chbUseSameColorScheme = null;

    // The check button for set use same gray scale
    private Button chbUseSameGrayScale = null;

    // The check button for set equal time range
    private Button chbEqualTimeRange = null;

    // The button for opening multi-type event composite
    private Button btnShowGroupPlot = null;

    // Relative positions of the new & old playhead tick, -1 when not shown
    protected float newPlayheadPosistion;
    protected float oldPlayheadPosistion;
    private Timer timer;
}
