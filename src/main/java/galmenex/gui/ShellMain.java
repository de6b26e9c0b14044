/*
 * Builds and runs the main SWT window. It holds a menu bar, a toolbar of plot-count combos, a sash
 * with a four-tab graph folder beside a checkbox file tree, and an overview plot across the
 * bottom. The overview composite is the hub: every graph in every tab registers with it for
 * time-range changes and with the shared MultiDataSet for load changes. Each tab's graphs are torn
 * down and rebuilt when its count changes, and the old time range carries over to the new graphs.
 * Checking files in the tree loads or unloads data, and load events flow back to keep the checks
 * in step. Window bounds persist through Java Preferences, and the menu can serialize the overview
 * state to a file.
 */
package galmenex.gui;

import galmenex.data.DataFile;
import galmenex.dataSource.LoadUnloadCheckListener;
import galmenex.dataSource.MultiDataSet;
import galmenex.event.LoadedFileChangedEvent;
import galmenex.event.LoadedFileChangedListener;
import galmenex.event.TimeRangeChangeListener;
import galmenex.fileviewer.SubjectDirContentProvider;
import galmenex.fileviewer.SubjectDirLabelProvider;
import galmenex.fileviewer.SubjectFileFilter;
import galmenex.s11n.GraphState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

import net.vellaren.directorymonitor.SubjectDir;
import net.vellaren.swtvideo.viewer.Lausiv;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Owns every widget of the main window. An instance is usable only after createSShell has run,
 * because most fields stay null until then.
 */
public class ShellMain
{
    private Shell sShell = null;
    /**
     * Shared data set, fetched from MultiDataSet.getMultiDataSet() near the end of createSShell.
     * The tree's load listener reads this field, so it must be set before any load event arrives.
     */
    private MultiDataSet multiDataSet = null;
    /**
     * Plot at the bottom of the shell whose time range drives the graphs in every tab. It must
     * exist before any of the four rebuild methods runs, because they register their graphs with
     * it.
     */
    private SingleVariablePlayheadComposite overviewComposite = null;
    /**
     * Its four tabs are addressed by index in the rebuild methods: 0 detail, 1 curve-event, 2 gray
     * level, 3 area.
     */
    private CTabFolder cTabFolder = null;
    // the four graph scrolled container and contents -- update these when
    // number of graphs changes.
    private ScrolledComposite detailScrolledComposite = null;
    /**
     * Null until the first build. After that it holds one graph per requested count, and element 0
     * supplies the time range kept across rebuilds.
     */
    private SingleVariableDetailComposite[] detailComposites = null;

    private ScrolledComposite curveEventCompareScrolledComposite = null;
    /**
     * Same role as detailComposites, for tab 1, including the null-until-built rule.
     */
    private MultiVariableLineComposite[] multiVariableCurveComposites = null;

    private ScrolledComposite grayLevelCompareScrolledComposite = null;
    /**
     * Graphs of tab 2; replaced as a whole array on each rebuild.
     */
    private MultiVariableGrayLevelComposite[] multiVariableGrayLevelComposites = null;

    private ScrolledComposite areaScrolledComposite = null;
    /**
     * Graphs of tab 3; replaced as a whole array on each rebuild.
     */
    private MultiVariableAreaComposite[] multiVariableAreaComposites = null;

    // toolbar elements to set the number of graphs.
    private Combo comboNumber = null;
    private Combo comboNumberForCurve = null;
    private Combo comboNumberForGray = null;

    /**
     * Checkbox tree of the opened subject directory, where a checked element means a loaded file.
     * It is kept in step both ways: by LoadUnloadCheckListener and by the load listener registered
     * in createTreeViewer.
     */
    private CheckboxTreeViewer treeViewer;

    /**
     * Preference keys and fallback values for the shell bounds. applySizePreferences reads them at
     * startup and rewrites all four on every resize or move.
     */
    private static final String HEIGHT_KEY = "window_height";

    private static final int HEIGHT_DEF = 600;

    private static final String WIDTH_KEY = "window_width";

    private static final int WIDTH_DEF = 800;

    private static final String X_KEY = "window_x";

    private static final int X_DEF = 40;

    private static final String Y_KEY = "window_y";

    private static final int Y_DEF = 40;

    private static final boolean RECORD_EVENTS = false;

    /**
     * <p>
     * This method initializes overviewComposite
     * </p>
     * 
     */
    private void createOverviewComposite ()
    {
        // Spans both columns of the shell's two-column grid and fills the width, with a 200-pixel
        // height hint. Because it is created after the sash, it lands on the row below it.
        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;
        gridData.heightHint = 200;
        gridData.horizontalSpan = 2;
        overviewComposite = new SingleVariablePlayheadComposite(sShell, 0);
        overviewComposite.setLayoutData(gridData);
        // Registered so the overview reacts to files being added, removed or cleared in the shared
        // data set.
        MultiDataSet.getMultiDataSet()
                .addLoadedFileChangedListener(overviewComposite);
    }

    /**
     * <p>
     * This method initializes cTabFolder
     * </p>
     * 
     */
    private void createCTabFolder (Composite parent)
    {
        // Grabs and fills all the space the sash gives this side.
        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;
        gridData.verticalAlignment = GridData.FILL;
        cTabFolder = new CTabFolder(parent, 0);
        cTabFolder.setLayout(new GridLayout());
        cTabFolder.setLayoutData(gridData);
        // The order of creation fixes the indices 0 to 3 that the four rebuild methods pass to
        // getItem. Inserting or reordering tabs here would put graphs under the wrong heading.
        CTabItem item = new CTabItem(cTabFolder, SWT.NONE);
        item.setText("Independent Curve");
        item = new CTabItem(cTabFolder, SWT.NONE);
        item.setText("Curve-Event Compare ");
        item = new CTabItem(cTabFolder, SWT.NONE);
        item.setText("Gray Level Compare ");
        item = new CTabItem(cTabFolder, SWT.NONE);
        item.setText("Area Graph");
        cTabFolder.setUnselectedCloseVisible(false);
        cTabFolder.setSimple(false);
    }

    /**
     * <p>
     * This method initializes detailScrolledComposite.
     * </p>
     * 
     */
    private void createDetailScrolledComposite (int num)
    {
        // no detailComposites yet.
        long beginTime = 0;
        // Range copied into the new graphs. It stays 0 to 0 on the first build, when there are no
        // old graphs to read from.
        long endTime = 0;

        if (detailComposites != null)
        {
            // Only the first old graph's range is read, and it is given to every new graph.
            beginTime = detailComposites[0].getBeginTime();
            endTime = detailComposites[0].getEndTime();
            // save the current State, remove current SingleVariableDetailComposite
            for (int i = 0; i < detailComposites.length; i++)
            {
                // Deregistering before dispose stops the overview and the shared data set from
                // calling into disposed widgets.
                overviewComposite.removeTimeRangeChangeListener(detailComposites[i]);
                MultiDataSet.getMultiDataSet().removeLoadedFileChangedListener(
                        detailComposites[i]);
                detailComposites[i].dispose();
            }
        }
        detailComposites = null;

        // Disposing the scroller also disposes its old content composite. A fresh scroller is then
        // made and set as the tab's control.
        if (detailScrolledComposite != null)
        {
            detailScrolledComposite.dispose();
        }

        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;
        detailComposites = new SingleVariableDetailComposite[num];
        // Expands horizontally only. The content width follows the viewport while its height comes
        // from computeSize, so a tall stack scrolls vertically.
        detailScrolledComposite = new ScrolledComposite(cTabFolder, SWT.BORDER | SWT.V_SCROLL
                | SWT.H_SCROLL);
        detailScrolledComposite.setExpandHorizontal(true);
        detailScrolledComposite.setLayout(new FillLayout());
        detailScrolledComposite.setLayoutData(gridData);
        // Tab 0 now shows the new scroller in place of the disposed one.
        cTabFolder.getItem(0).setControl(detailScrolledComposite);
        Composite c = new Composite(detailScrolledComposite, 0); // main component
        c.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));
        FillLayout fillLayout = new FillLayout();
        // A vertical FillLayout stacks the graphs top to bottom, each taking an equal share of the
        // content's height.
        fillLayout.type = SWT.VERTICAL;
        c.setLayout(fillLayout);

        detailScrolledComposite.setContent(c);
        // create a new set of composites.
        for (int i = 0; i < detailComposites.length; i++)
        {
            // Each new graph gets the carried range, the sibling count and both listener
            // registrations, mirroring the teardown above.
            detailComposites[i] = new SingleVariableDetailComposite(c, 0);
            detailComposites[i].setBeginTime(beginTime);
            detailComposites[i].setEndTime(endTime);
            // Number of graphs in this tab, for example 5 when built from createSShell.
            detailComposites[i].setSiblings(detailComposites.length);
            overviewComposite.addTimeRangeChangeListener(detailComposites[i]);
            MultiDataSet.getMultiDataSet().addLoadedFileChangedListener(
                    detailComposites[i]);

        }
        if (detailComposites != null)
        {
            // Stored in a static shared by every SingleVariableDetailComposite. In this tab it is
            // read before the content is sized on the next line.
            SingleVariableDetailComposite.initialHeight = detailComposites[0]
                    .getSize().y;
        }
        // tell the scrolled composite the desired size.
        c.setSize(c.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        // Brings this tab to the front, so a combo change shows the rebuilt tab.
        cTabFolder.setSelection(0);
    }

    /**
     * <p>
     * This method initializes curveEventCompareScrolledComposite.
     * </p>
     * 
     */
    private void createCurveEventCompareScrolledComposite (int num)
    {
        // no multiVariableCurveComposites yet.
        long beginTime = 0;
        long endTime = 0;

        // Same rebuild sequence as the detail tab, but on tab 1 and with highlights cleared before
        // each old graph is disposed.
        if (multiVariableCurveComposites != null)
        {
            beginTime = multiVariableCurveComposites[0].getBeginTime();
            endTime = multiVariableCurveComposites[0].getEndTime();
            // save the current State, remove current MultiVariableLineComposite
            for (int i = 0; i < multiVariableCurveComposites.length; i++)
            {
                overviewComposite
                        .removeTimeRangeChangeListener(multiVariableCurveComposites[i]);
                MultiDataSet.getMultiDataSet().removeLoadedFileChangedListener(
                        multiVariableCurveComposites[i]);
                // Highlights are cleared while the graph is still alive, ahead of dispose.
                multiVariableCurveComposites[i].clearHighlights();
                multiVariableCurveComposites[i].dispose();
            }
        }
        multiVariableCurveComposites = null;

        if (curveEventCompareScrolledComposite != null)
        {
            curveEventCompareScrolledComposite.dispose();
        }

        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;
        multiVariableCurveComposites = new MultiVariableLineComposite[num];
        curveEventCompareScrolledComposite = new ScrolledComposite(cTabFolder,
                SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        curveEventCompareScrolledComposite.setExpandHorizontal(true);
        curveEventCompareScrolledComposite.setLayout(new FillLayout());
        curveEventCompareScrolledComposite.setLayoutData(gridData);
        // Tab 1 receives the new scroller.
        cTabFolder.getItem(1).setControl(curveEventCompareScrolledComposite);
        Composite c = new Composite(curveEventCompareScrolledComposite, 0); // main component
        c.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));
        FillLayout fillLayout = new FillLayout();
        fillLayout.type = SWT.VERTICAL;
        c.setLayout(fillLayout);
        curveEventCompareScrolledComposite.setContent(c);

        // create a new set of composites.
        for (int i = 0; i < multiVariableCurveComposites.length; i++)
        {
            multiVariableCurveComposites[i] = new MultiVariableLineComposite(c, 0);
            multiVariableCurveComposites[i].setBeginTime(beginTime);
            multiVariableCurveComposites[i].setEndTime(endTime);
            multiVariableCurveComposites[i].setSiblings(multiVariableCurveComposites.length);
            overviewComposite.addTimeRangeChangeListener(multiVariableCurveComposites[i]);
            MultiDataSet.getMultiDataSet().addLoadedFileChangedListener(
                    multiVariableCurveComposites[i]);
        }
        if (multiVariableCurveComposites != null)
        {
            // Stored in a static shared by every MultiVariableLineComposite, read here before the
            // content is sized.
            MultiVariableLineComposite.initialHeight = multiVariableCurveComposites[0]
                    .getSize().y;
        }
        // tell the scrolled composite the desired size.
        c.setSize(c.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        // Shows the curve-event tab after its rebuild.
        cTabFolder.setSelection(1);
    }

    /**
     * <p>
     * This method initializes grayLevelCompareScrolledComposite.
     * </p>
     * 
     */
    private void createGrayLevelCompareScrolledComposite (int num)
    {
        // no multiVariableGrayLevelComposites yet.
        long beginTime = 0;
        long endTime = 0;

        // Same rebuild sequence as tab 1, applied to tab 2.
        if (multiVariableGrayLevelComposites != null)
        {
            beginTime = multiVariableGrayLevelComposites[0].getBeginTime();
            endTime = multiVariableGrayLevelComposites[0].getEndTime();
            // save the current State, remove current MultiVariableGrayLevelComposite
            for (int i = 0; i < multiVariableGrayLevelComposites.length; i++)
            {
                overviewComposite
                        .removeTimeRangeChangeListener(multiVariableGrayLevelComposites[i]);
                MultiDataSet.getMultiDataSet().removeLoadedFileChangedListener(
                        multiVariableGrayLevelComposites[i]);
                multiVariableGrayLevelComposites[i].clearHighlights();
                multiVariableGrayLevelComposites[i].dispose();
            }
        }
        multiVariableGrayLevelComposites = null;

        if (grayLevelCompareScrolledComposite != null)
        {
            grayLevelCompareScrolledComposite.dispose();
        }

        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;
        multiVariableGrayLevelComposites = new MultiVariableGrayLevelComposite[num];
        grayLevelCompareScrolledComposite = new ScrolledComposite(cTabFolder,
                SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        grayLevelCompareScrolledComposite.setExpandHorizontal(true);
        // Scroll bars stay visible even when the content fits, unlike tabs 0 and 1.
        grayLevelCompareScrolledComposite.setAlwaysShowScrollBars(true);
        grayLevelCompareScrolledComposite.setLayout(new FillLayout());
        grayLevelCompareScrolledComposite.setLayoutData(gridData);
        // Tab 2 receives the new scroller.
        cTabFolder.getItem(2).setControl(grayLevelCompareScrolledComposite);
        Composite c = new Composite(grayLevelCompareScrolledComposite, 0); // main component
        c.setBackground(Display.getCurrent().getSystemColor(
                SWT.COLOR_BLUE));

        FillLayout fillLayout = new FillLayout();
        fillLayout.type = SWT.VERTICAL;
        c.setLayout(fillLayout);
        grayLevelCompareScrolledComposite.setContent(c);

        // create a new set of composites.
        for (int i = 0; i < multiVariableGrayLevelComposites.length; i++)
        {
            multiVariableGrayLevelComposites[i] = new MultiVariableGrayLevelComposite(c, 0);
            multiVariableGrayLevelComposites[i].setBeginTime(beginTime);
            multiVariableGrayLevelComposites[i].setEndTime(endTime);
            multiVariableGrayLevelComposites[i]
                    .setSiblings(multiVariableGrayLevelComposites.length);
            overviewComposite
                    .addTimeRangeChangeListener(multiVariableGrayLevelComposites[i]);
            MultiDataSet.getMultiDataSet().addLoadedFileChangedListener(
                    multiVariableGrayLevelComposites[i]);
        }
        // Content is sized before initialHeight is read below, the reverse of the order in the
        // detail and curve tabs.
        c.setSize(c.computeSize(SWT.DEFAULT, SWT.DEFAULT));

        if (multiVariableGrayLevelComposites != null)
        {
            MultiVariableGrayLevelComposite.initialHeight = multiVariableGrayLevelComposites[0]
                    .getSize().y;
        }
        // Shows the gray level tab after its rebuild.
        cTabFolder.setSelection(2);
    }

    /**
     * <p>
     * This method initializes areaScrolledComposite.
     * </p>
     * 
     */
    private void createAreaScrolledComposite (int num)
    {
        // no multiVariableAreaComposites yet.
        long beginTime = 0;
        long endTime = 0;

        // Same rebuild sequence as tab 1, applied to tab 3.
        if (multiVariableAreaComposites != null)
        {
            beginTime = multiVariableAreaComposites[0].getBeginTime();
            endTime = multiVariableAreaComposites[0].getEndTime();
            // save the current State, remove current MultiVariableAreaComposite
            for (int i = 0; i < multiVariableAreaComposites.length; i++)
            {
                overviewComposite
                        .removeTimeRangeChangeListener(multiVariableAreaComposites[i]);
                MultiDataSet.getMultiDataSet().removeLoadedFileChangedListener(
                        multiVariableAreaComposites[i]);
                multiVariableAreaComposites[i].clearHighlights();
                multiVariableAreaComposites[i].dispose();
            }
        }
        multiVariableAreaComposites = null;

        if (areaScrolledComposite != null)
        {
            areaScrolledComposite.dispose();
        }

        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;
        multiVariableAreaComposites = new MultiVariableAreaComposite[num];
        areaScrolledComposite = new ScrolledComposite(cTabFolder, SWT.BORDER | SWT.V_SCROLL
                | SWT.H_SCROLL);
        areaScrolledComposite.setExpandHorizontal(true);
        // Scroll bars always visible, as in the gray level tab.
        areaScrolledComposite.setAlwaysShowScrollBars(true);
        areaScrolledComposite.setLayout(new FillLayout());
        areaScrolledComposite.setLayoutData(gridData);
        // Tab 3 receives the new scroller.
        cTabFolder.getItem(3).setControl(areaScrolledComposite);
        Composite c = new Composite(areaScrolledComposite, 0); // main component
        c.setBackground(Display.getCurrent().getSystemColor(
                SWT.COLOR_BLUE));
        FillLayout fillLayout = new FillLayout();
        fillLayout.type = SWT.VERTICAL;
        c.setLayout(fillLayout);
        areaScrolledComposite.setContent(c);

        // create a new set of composites.
        for (int i = 0; i < multiVariableAreaComposites.length; i++)
        {
            multiVariableAreaComposites[i] = new MultiVariableAreaComposite(c, 0);
            multiVariableAreaComposites[i].setBeginTime(beginTime);
            multiVariableAreaComposites[i].setEndTime(endTime);
            multiVariableAreaComposites[i]
                    .setSiblings(multiVariableAreaComposites.length);
            overviewComposite.addTimeRangeChangeListener(multiVariableAreaComposites[i]);
            MultiDataSet.getMultiDataSet().addLoadedFileChangedListener(
                    multiVariableAreaComposites[i]);
        }
        // Sized before initialHeight is read, as in the gray level tab.
        c.setSize(c.computeSize(SWT.DEFAULT, SWT.DEFAULT));

        if (multiVariableAreaComposites != null)
        {
            MultiVariableAreaComposite.initialHeight = multiVariableAreaComposites[0]
                    .getSize().y;
        }
        // Shows the area tab after its rebuild.
        cTabFolder.setSelection(3);
    }

    /**
     * <p>
     * This method initializes comboNumber
     * </p>
     * 
     */
    private void createComboNumber (ToolBar tb)
    {
        // Editable combo listing 1 to 14. Picking an entry rebuilds tab 0 with that many graphs.
        comboNumber = new Combo(tb, SWT.NONE);
        comboNumber.addSelectionListener(new SelectionListener()
        {
            public void widgetDefaultSelected (SelectionEvent arg0)
            {
            }

            public void widgetSelected (SelectionEvent arg0)
            {
                System.out.println("widgetDefaultSelected()");
                // The selection index is zero-based, so index 4 (entry "5") rebuilds with 5
                // graphs.
                createDetailScrolledComposite(comboNumber.getSelectionIndex() + 1);
            }
        });

        // i runs from 1 to 14, adding entries "1" through "14" at indices 0 to 13.
        for (int i = 1; i < 15; i++)
        {
            comboNumber.add(new Integer(i).toString());
        }
    }

    private void createComboNumberForCurve (ToolBar tb)
    {
        // Same pattern as comboNumber, driving the curve-event tab.
        comboNumberForCurve = new Combo(tb, SWT.NONE);
        comboNumberForCurve.addSelectionListener(new SelectionListener()
        {
            public void widgetDefaultSelected (SelectionEvent arg0)
            {

            }

            public void widgetSelected (SelectionEvent arg0)
            {
                // Index plus one gives the graph count, e.g. index 0 gives 1 graph.
                createCurveEventCompareScrolledComposite(comboNumberForCurve
                        .getSelectionIndex() + 1);
            }
        });
        for (int i = 1; i < 15; i++)
        {
            comboNumberForCurve.add(new Integer(i).toString());
        }
    }

    private void createComboNumberForGray (ToolBar tb)
    {
        // Same pattern as comboNumber, driving the gray level tab.
        comboNumberForGray = new Combo(tb, SWT.NONE);
        comboNumberForGray.addSelectionListener(new SelectionListener()
        {
            public void widgetDefaultSelected (SelectionEvent arg0)
            {
            }

            public void widgetSelected (SelectionEvent arg0)
            {
                // Index plus one gives the graph count for tab 2.
                createGrayLevelCompareScrolledComposite(comboNumberForGray
                        .getSelectionIndex() + 1);
            }
        });
        for (int i = 1; i < 15; i++)
        {
            comboNumberForGray.add(new Integer(i).toString());
        }
    }

    /**
     * Runs the window without an external time-range listener.
     */
    public static void main (String[] args)
    {
        main(args, null);
    }

    /**
     * Builds the window and optionally wires listener to the overview's time range. It then
     * publishes the instance in Lausiv.graphShell and runs the SWT event loop on this thread until
     * the shell is disposed.
     */
    public static void main (String[] args, TimeRangeChangeListener listener)
    {
        Display display = Display.getDefault();
        ShellMain thisClass = new ShellMain();
        thisClass.createSShell();
        if (listener != null)
        {
            // Must follow createSShell, which creates the overview composite the listener is
            // attached to.
            thisClass.addTimeRangeChangeListener(listener);
        }
        Lausiv.graphShell = thisClass;
        thisClass.sShell.open();
        // Dispatches queued events and sleeps when none are pending. Closing the shell through the
        // Exit item ends this loop.
        while (!thisClass.sShell.isDisposed())
        {
            if (!display.readAndDispatch())
            {
                display.sleep();
            }
        }
        // The check skips dispose when the display was already disposed.
        if (!display.isDisposed())
        {
            display.dispose();
        }
    }

    // log every display event of the listed types to logWriter.
    private static void addEventListeners (Display display, PrintWriter logWriter)
    {
        // Event types recorded by the filter; adding a type here logs it as well.
        int[] eventTypes = {SWT.Activate, SWT.Arm, SWT.Close, SWT.Collapse, SWT.Deactivate,
                SWT.DefaultSelection, SWT.Deiconify, SWT.Dispose, SWT.DragDetect, SWT.Expand,
                SWT.FocusIn, SWT.FocusOut, SWT.HardKeyDown, SWT.HardKeyUp, SWT.Help, SWT.Hide,
                SWT.Iconify, SWT.KeyDown, SWT.KeyUp, SWT.MenuDetect, SWT.Modify,
                SWT.MouseDoubleClick, SWT.MouseDown, SWT.MouseEnter, SWT.MouseExit,
                SWT.MouseHover, SWT.MouseMove, SWT.MouseUp, SWT.Move, SWT.Resize, SWT.Selection,
                SWT.Show, SWT.Traverse, SWT.Verify};
        // Display filters see each event before the target widget's own listeners, so this logs
        // every event of these types across all widgets.
        Listener eventRecorder = new Listener()
        {
            @Override
            public void handleEvent (Event event)
            {
                // Any exception while formatting or writing is swallowed, so logging cannot break
                // event dispatch.
                try
                {
                    String dispCoords = "";
                    // Only a Control can map event.x and event.y to display coordinates. Other
                    // widgets, such as menu items, are logged without them.
                    if (event.widget instanceof Control)
                    {
                        Control control = (Control) event.widget;
                        dispCoords = " displayCoords=" + control.toDisplay(event.x, event.y);
                    }
                    logWriter.print(event);
                    logWriter.println("{item=" + event.item + dispCoords + "}");
                }
                catch (Exception e)
                {
                }
            }
        };
        for (int eventType : eventTypes)
        {
            // One listener instance serves every type.
            display.addFilter(eventType, eventRecorder);
        }
    }

    /**
     * This method initializes sShell
     * 
     */
    private void createSShell ()
    {
        // Builds the whole window. The call order matters, because later steps use widgets made by
        // earlier ones.
        sShell = new Shell();
        sShell.setText("Graphs and Events");
        GridLayout gridLayout = new GridLayout();
        // The grid has two columns, but the toolbar, sash and overview each span both, so they
        // stack as three full-width rows.
        gridLayout.numColumns = 2;
        sShell.setLayout(gridLayout);

        // Menu first, then the toolbar. Their listeners use the tab folder and overview only when
        // clicked, which happens after construction.
        createMenu();
        createToolBar();
        SashForm sash = new SashForm(sShell, SWT.NONE);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        gridData.horizontalSpan = 2;
        sash.setLayoutData(gridData);

        createCTabFolder(sash);
        createTreeViewer(sash);
        // The tab folder gets 85 and the tree 15 parts of the sash width, e.g. 850 and 150 pixels
        // out of 1000.
        sash.setWeights(new int[] {85, 15});

        // The overview must precede the four rebuilds, which register each graph with it.
        createOverviewComposite();
        // Each tab starts with five graphs. Each call also selects its own tab, so the area tab
        // would be in front without the reset below.
        createDetailScrolledComposite(5);
        createCurveEventCompareScrolledComposite(5);
        createGrayLevelCompareScrolledComposite(5);
        createAreaScrolledComposite(5);

        if (multiDataSet == null)
        {
            multiDataSet = MultiDataSet.getMultiDataSet();
        }

        if (detailComposites != null)
        {
            for (int i = 0; i < detailComposites.length; i++)
            {
            }
        }

        if (multiVariableCurveComposites != null)
        {
            for (int i = 0; i < multiVariableCurveComposites.length; i++)
            {
            }
        }

        if (multiVariableGrayLevelComposites != null)
        {
            for (int i = 0; i < multiVariableGrayLevelComposites.length; i++)
            {
            }
        }

        // Returns to the first tab after the four rebuilds each selected their own.
        cTabFolder.setSelection(0);
        // Applied last, so the stored bounds override the layout's sizing. The listener it adds
        // also records no sizes during construction.
        applySizePreferences();
    }

    private void createTreeViewer (Composite sash)
    {
        // Bordered column holding the tree above its FileTreeControls.
        Composite container = new Composite(sash, SWT.BORDER);
        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = false;
        gridData.grabExcessVerticalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;
        gridData.verticalAlignment = GridData.FILL;
        gridData.widthHint = 220;
        container.setLayoutData(gridData);
        container.setLayout(new GridLayout(1, false));
        treeViewer = new CheckboxTreeViewer(container, SWT.MULTI);

        treeViewer.getControl()
                .setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // Matches elements by their own equals and hashCode. A DataFile returned by
        // getFileByDataSetName then finds its tree item even when it is a different instance that
        // compares equal.
        treeViewer.setComparer(new IElementComparer()
        {

            @Override
            public boolean equals (Object first, Object second)
            {
                return first.equals(second); // delegate to the element's own equals()
            }

            @Override
            public int hashCode (Object element)
            {
                return element.hashCode();
            }

        });

        // The default ViewerSorter orders items by their label text.
        treeViewer.setSorter(new ViewerSorter());
        treeViewer.setContentProvider(new SubjectDirContentProvider());
        treeViewer.addFilter(new SubjectFileFilter());
        treeViewer.setLabelProvider(new SubjectDirLabelProvider());

        // enable triggering loading and unloading events.
        // see LoadUnloadCheckListener.java
        treeViewer.addCheckStateListener(new LoadUnloadCheckListener());
        // add listener to changes in load status.
        MultiDataSet.getMultiDataSet().addLoadedFileChangedListener(
                new LoadedFileChangedListener()
                {

                    @Override
                    public void updateLoadedFile (LoadedFileChangedEvent evt)
                    {
                        // CLEAR events are ignored, leaving all checks as they are.
                        if (evt.getActionType() == LoadedFileChangedEvent.ActionType.CLEAR)
                        {
                            return;
                        }
                        String[] names = evt.getVariableNames();
                        for (String dsName : names)
                        {
                            // Reads the multiDataSet field, which createSShell assigns after this
                            // listener is registered, so no load event may fire before then.
                            DataFile selectedFile = multiDataSet.getFileByDataSetName(dsName);
                            // ADD checks the file of each named data set; any other action type
                            // unchecks it.
                            treeViewer.setChecked(selectedFile, evt.getActionType() == LoadedFileChangedEvent.ActionType.ADD);
                        }
                    }
                    
                });
        // Controls below the tree, tied to it through setFileTree.
        FileTreeControls controls = new FileTreeControls(container, SWT.NONE);
        controls.setFileTree(treeViewer);
        controls.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
 }

    private void createToolBar ()
    {
        // Full-width row across both shell columns.
        ToolBar tb = new ToolBar(sShell, SWT.FLAT);
        GridData gridData = new GridData();
        gridData.horizontalSpan = 2;
        gridData.horizontalAlignment = GridData.FILL;
        tb.setLayoutData(gridData);
        tb.setLayout(new RowLayout());

        // SWT toolbars host controls through SEPARATOR items. Each item's width is set to its
        // control's packed width, so the control shows in full.
        ToolItem sep = new ToolItem(tb, SWT.SEPARATOR);
        Label lblSep = new Label(tb, SWT.NONE);
        lblSep.setText("Detail Plot Number");
        lblSep.pack();
        sep.setWidth(lblSep.getSize().x);
        sep.setControl(lblSep);

        sep = new ToolItem(tb, SWT.SEPARATOR);
        // The area tab gets no count combo here, so it keeps the five graphs from createSShell.
        createComboNumber(tb);
        comboNumber.pack();
        sep.setWidth(comboNumber.getSize().x);
        sep.setControl(comboNumber);

        sep = new ToolItem(tb, SWT.SEPARATOR);
        lblSep = new Label(tb, SWT.NONE);
        lblSep.setText("Curve-Event Plot Number");
        lblSep.pack();
        sep.setWidth(lblSep.getSize().x);
        sep.setControl(lblSep);

        sep = new ToolItem(tb, SWT.SEPARATOR);
        createComboNumberForCurve(tb);
        comboNumberForCurve.pack();
        sep.setWidth(comboNumberForCurve.getSize().x);
        sep.setControl(comboNumberForCurve);

        sep = new ToolItem(tb, SWT.SEPARATOR);
        lblSep = new Label(tb, SWT.NONE);
        lblSep.setText("Gray Level Plot Number");
        lblSep.pack();
        sep.setWidth(lblSep.getSize().x);
        sep.setControl(lblSep);

        sep = new ToolItem(tb, SWT.SEPARATOR);
        createComboNumberForGray(tb);
        comboNumberForGray.pack();
        sep.setWidth(comboNumberForGray.getSize().x);
        sep.setControl(comboNumberForGray);
    }

    private void createMenu ()
    {
        // Menu variables
        Menu menuBar = null;
        Menu menuTemp = null;
        MenuItem fileMenuHeader = null;
        MenuItem menuItemTemp = null;
        MenuItem fileExitItem = null;
        MenuItem fileRemoveItem = null;

        menuBar = new Menu(sShell, SWT.BAR);
        // Installing the bar on the shell makes it the window's menu.
        sShell.setMenuBar(menuBar);
        fileMenuHeader = new MenuItem(menuBar, SWT.CASCADE);
        fileMenuHeader.setText("&File");

        menuTemp = new Menu(sShell, SWT.DROP_DOWN);
        fileMenuHeader.setMenu(menuTemp);

        menuItemTemp = new MenuItem(menuTemp, SWT.PUSH);
        menuItemTemp.setText("&Open");

        MenuItem fileOpenSubjectItem = new MenuItem(menuTemp, SWT.PUSH);
        fileOpenSubjectItem.setText("O&pen Subject");

        fileRemoveItem = new MenuItem(menuTemp, SWT.PUSH);
        fileRemoveItem.setText("&Remove");

        fileExitItem = new MenuItem(menuTemp, SWT.PUSH);
        fileExitItem.setText("E&xit");

        // Each item gets its own MenuItemListener, and every one of them dispatches on the item
        // text.
        fileExitItem.addSelectionListener(new MenuItemListener());
        menuItemTemp.addSelectionListener(new MenuItemListener());
        fileRemoveItem.addSelectionListener(new MenuItemListener());
        fileOpenSubjectItem.addSelectionListener(new MenuItemListener());

        fileMenuHeader = new MenuItem(menuBar, SWT.CASCADE);
        fileMenuHeader.setText("&Plot");

        menuTemp = new Menu(sShell, SWT.DROP_DOWN);
        fileMenuHeader.setMenu(menuTemp);

        // Plot entries each open a separate window; their texts must match the tests in
        // MenuItemListener exactly.
        menuItemTemp = new MenuItem(menuTemp, SWT.PUSH);
        menuItemTemp.setText("Multi Variable Line Event");
        menuItemTemp.addSelectionListener(new MenuItemListener());

        menuItemTemp = new MenuItem(menuTemp, SWT.PUSH);
        menuItemTemp.setText("Multi Variable Gray Level Event");
        menuItemTemp.addSelectionListener(new MenuItemListener());

        menuItemTemp = new MenuItem(menuTemp, SWT.PUSH);
        menuItemTemp.setText("Multi Variable Gray Level Event Group");
        menuItemTemp.addSelectionListener(new MenuItemListener());

        menuItemTemp = new MenuItem(menuTemp, SWT.PUSH);
        menuItemTemp.setText("Multi Variable Event Area");
        menuItemTemp.addSelectionListener(new MenuItemListener());

        menuItemTemp = new MenuItem(menuTemp, SWT.PUSH);
        menuItemTemp.setText("Multi Variable Event Area Group");
        menuItemTemp.addSelectionListener(new MenuItemListener());

        menuItemTemp = new MenuItem(menuTemp, SWT.PUSH);
        menuItemTemp.setText("Event TransMatrix");
        menuItemTemp.addSelectionListener(new MenuItemListener());

        // Serializes the overview state to a file chosen by the user.
        menuItemTemp = new MenuItem(menuTemp, SWT.PUSH);
        menuItemTemp.setText("Save &graphs");
        menuItemTemp.addSelectionListener(new MenuItemListener());

    }

    /**
     * Routes a menu click by comparing the item's text, mnemonic ampersand included, against fixed
     * strings. Text that matches none falls through to the TransMatrix window, so renaming an item
     * without changing its test here sends it there.
     */
    class MenuItemListener extends SelectionAdapter
    {

        public void widgetSelected (SelectionEvent event)
        {
            if (((MenuItem) event.widget).getText().equals("E&xit"))
            {
                // Closing the shell ends the event loop in main.
                sShell.close();
            }

            else if (((MenuItem) event.widget).getText().equals("&Open"))
            {
                try
                {
                    FileDialog fd = new FileDialog(sShell, SWT.OPEN);
                    fd.setText("Open");
                    fd.setFilterPath("D:\\Time Series Visualization");
                    // The first and last filter entries are both "*.*".
                    String[] filterExt = {"*.*", "*.txt", "*.wav", "*.*"};
                    fd.setFilterExtensions(filterExt);
                    String fileName = fd.open();
                    if (fileName != null)
                    {
                        // FileLoader.submit takes the chosen file. A cancelled dialog returns null
                        // and loads nothing.
                        FileLoader.submit(new File(fileName));
                    }
                }
                catch (Exception ex)
                {
                    // Errors go to a Swing dialog with no parent window.
                    JOptionPane.showMessageDialog(null, ex.toString());
                }
            }
            else if (((MenuItem) event.widget).getText().equals("Save &graphs"))
            {
                try
                {
                    FileDialog fd = new FileDialog(sShell, SWT.SAVE);
                    fd.setText("Save graphs");
                    String fileName = fd.open();
                    if (fileName != null)
                    {
                        // Exceptions from writing the state are caught below and shown in a
                        // dialog.
                        saveCurrentState(fileName);
                    }
                }
                catch (Exception ex)
                {
                    JOptionPane.showMessageDialog(null, ex.toString());
                }
            }
            else if (((MenuItem) event.widget).getText().equals("&Remove"))
            {
                try
                {
                    FileDialog fd = new FileDialog(sShell, SWT.OPEN);
                    fd.setText("Open");
                    fd.setFilterPath("C:\\Time Series Visualization\\data\\__20070926_6522");
                    String[] filterExt = {"*.*", "*.txt", "*.wav", "*.*"};
                    fd.setFilterExtensions(filterExt);
                    String fileName = fd.open();
                    if (fileName != null)
                    {
                        // Removal is keyed by the full path the dialog returns.
                        MultiDataSet.getMultiDataSet().removeDataFromDataSet(fileName);
                    }
                }
                catch (Exception ex)
                {
                    JOptionPane.showMessageDialog(null, ex.toString());
                }
            }
            else if (((MenuItem) event.widget).getText().equals(
                    "Multi Variable Line Event"))
            {
                // Each Plot entry opens its own top-level shell holding one plot composite. The
                // shell is not stored, so it lives until the user closes it or the display is
                // disposed.
                Shell shell = new Shell();
                shell.setText("Multi-Variable Line Event Plot");
                shell.setLayout(new GridLayout());
                new MultiVariableEventLineComposite(shell, 0);
                shell.open();
            }
            else if (((MenuItem) event.widget).getText().equals(
                    "Multi Variable Gray Level Event"))
            {
                Shell shell = new Shell();
                shell.setText("Multi-Variable Gray Level Event Plot");
                shell.setLayout(new GridLayout());
                new MultiVariableEventGrayLevelComposite(shell, 0);
                shell.open();
            }
            else if (((MenuItem) event.widget).getText().equals(
                    "Multi Variable Gray Level Event Group"))
            {
                Shell shell = new Shell();
                shell.setText("Multi-Variable Gray Level Event Group Plot ");
                shell.setLayout(new GridLayout());
                new MultiVariableEventGrayLevelGroupComposite(shell, 0);
                shell.open();
            }
            else if (((MenuItem) event.widget).getText().equals(
                    "Multi Variable Event Area"))
            {
                Shell shell = new Shell();
                shell.setText("Multi-Variable Event Area Graph");
                shell.setLayout(new GridLayout());
                new MultiVariableEventAreaComposite(shell, 0);
                shell.open();
            }
            else if (((MenuItem) event.widget).getText().equals(
                    "Multi Variable Event Area Group"))
            {
                Shell shell = new Shell();
                shell.setText("Multi-Variable Event Area Graph Group");
                shell.setLayout(new GridLayout());
                new MultiVariableEventAreaGroupComposite(shell, 0);
                shell.open();
            }

            else if (((MenuItem) event.widget).getText().equals("O&pen Subject"))
            {
                openSubject();
            }
            else
            // event transMatrix
            {
                // Reached by "Event TransMatrix" and by any text not matched above.
                Shell shell = new Shell();
                shell.setText("Event TransMatrix");
                shell.setLayout(new FillLayout());
                new MultiVariableEventTransMatrixComposite(shell, SWT.NONE);
                shell.open();
            }
        }
    }

    /**
     * Forwards to the overview, so it can be called only after createSShell.
     */
    public void addTimeRangeChangeListener (TimeRangeChangeListener listener)
    {
        overviewComposite.addTimeRangeChangeListener(listener);
    }

    private void openSubject ()
    {
        // The last chosen directory is stored under this package's user preferences node. On first
        // use prefs.get returns null, and the dialog starts at its default location.
        Preferences prefs = Preferences.userNodeForPackage(getClass());
        String OPEN_DIR = "default open dir";
        DirectoryDialog dialog = new DirectoryDialog(sShell);
        String defaultDir = prefs.get(OPEN_DIR, null);
        dialog.setFilterPath(defaultDir);
        dialog.setMessage("Open a subject directory");
        String newSubjectDir = dialog.open();
        // A cancelled dialog leaves the tree and the stored directory unchanged.
        if (newSubjectDir == null)
        {
            return;
        }
        // remember the path for next time.
        prefs.put(OPEN_DIR, newSubjectDir);
        try
        {
            // deselect all existing data
            treeViewer.setAllChecked(false);
            // Control event listeners on Lausiv.masterTime are cleared when it exists, before the
            // new subject is shown.
            if (Lausiv.masterTime != null)
            {
                Lausiv.masterTime.clearControlEventListener();
            }
            // The chosen path is wrapped as a DataFile inside a SubjectDir, which becomes the
            // tree's root input for the content provider.
            SubjectDir subjectDirObject = new SubjectDir(new DataFile(newSubjectDir));
            treeViewer.setInput(subjectDirObject);
        }
        catch (IOException e)
        {
            // An IOException is printed to stderr and as a stack trace, and shown in a dialog. Any
            // other exception gets the trace and the dialog.
            System.err.println(e.getMessage());
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.toString());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(null, ex.toString());
        }
    }

    public Shell getShell ()
    {
        return sShell;
    }

    /**
     * Restores the last saved bounds, or 800 by 600 at (40, 40) on first run. It then saves the
     * bounds whenever the shell is resized or moved.
     */
    private void applySizePreferences ()
    {
        Preferences prefs = Preferences.userNodeForPackage(getClass());
        final Shell window = getShell();
        window.setSize(prefs.getInt(WIDTH_KEY, WIDTH_DEF), prefs.getInt(HEIGHT_KEY,
                HEIGHT_DEF));
        window.setLocation(prefs.getInt(X_KEY, X_DEF), prefs.getInt(Y_KEY, Y_DEF));
        window.addControlListener(new ControlAdapter()
        {
            public void controlResized (ControlEvent e)
            {
                Rectangle bounds = window.getBounds();
                // Bounds under 10 pixels on either side, such as a 0 by 0 report, are not stored,
                // so the next launch does not restore an unusable window.
                if (bounds.width < 10 || bounds.height < 10)
                {
                    return;
                }
                prefs.putInt(WIDTH_KEY, bounds.width);
                prefs.putInt(HEIGHT_KEY, bounds.height);
                prefs.putInt(X_KEY, bounds.x);
                prefs.putInt(Y_KEY, bounds.y);
            }

            // Moves reuse the resize handler, which stores all four values each time.
            public void controlMoved (ControlEvent e)
            {
                controlResized(e);
            }
        });
    }

    /**
     * Captures only the overview: its selected time range, histogram flag and variable name.
     * Nothing from the tab graphs is recorded.
     */
    public GraphState getCurrentState ()
    {
        GraphState state = new GraphState();
        // save selected overview range
        state.setOverviewSelectedRange(overviewComposite.getCurrentTimeRange());
        // or if there is a histogram showing -- this takes priority.
        state.setOverviewHistogram(overviewComposite.isGlobalHistogramSelected());
        state.setOverviewVariableName(overviewComposite.getVariableName());

        return state;
    }

    /**
     * Writes the current GraphState to the given file with an ObjectOutputStream.
     */
    public void saveCurrentState (String fileName) throws IOException
    {
        // The stream is opened before try, so a failed open throws with nothing to close. Once
        // open, finally closes it even if writeObject fails, and the exception still reaches the
        // caller.
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fileName));
        try
        {
            // GraphState must be Serializable, or writeObject throws NotSerializableException.
            out.writeObject(getCurrentState());
        }
        finally
        {
            out.close();
        }
    }

}
