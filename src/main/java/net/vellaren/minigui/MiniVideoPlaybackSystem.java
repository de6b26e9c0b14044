/*
 * Builds the playback window: a shell with a Video menu, a MasterTimeViewer control bar and a
 * MiniVideoViewer grid backed by a VisibleVideosModel, all wired to one MasterTime stored in the
 * static Lausiv.masterTime. The window's size and position are read from user preferences and
 * written back on every move or resize. offerVideo builds a MovieDataReader for a source on a
 * progress-dialog worker thread and records the source-reader pair. It then places the reader in
 * the model on the UI thread. The constructor must run first, since it creates the shared clock
 * and the model that the other methods use.
 */
package net.vellaren.minigui;

import galmenex.event.TimeRangeChangeListener;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.prefs.Preferences;

import net.vellaren.swtvideo.MasterTimeViewer;
import net.vellaren.swtvideo.io.MovieDataReader;
import net.vellaren.swtvideo.io.MovieDataSource;
import net.vellaren.swtvideo.viewer.Lausiv;
import net.vellaren.swtvideo.viewer.VisibleVideosModel;
import net.vellaren.timing.MasterTime;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * This class sets up the actual GUI and other stuff for a nice movie playback
 * viewer device thing.
 */
public class MiniVideoPlaybackSystem {
    Shell window;
    
    private VisibleVideosModel model;
    
    /**
     * Filled by associate from the worker thread in offerVideo; no shown code removes entries, so
     * readers stay mapped even after closeAll.
     */
    private Map<MovieDataSource,MovieDataReader> sourceReaderMap = new HashMap<MovieDataSource,MovieDataReader>();

    private MiniVideoViewer videoViewer;
    
    public MiniVideoPlaybackSystem(Display parent) {
        // Replaces the shared static clock; the control bar, model listener and viewer below are
        // all wired to this instance, so it has to exist before any of them.
        Lausiv.masterTime = new MasterTime();

        window = new Shell(parent);
        window.setLayout(new GridLayout());
        window.setText("Video Playback");

        // Restores the saved bounds before children are added and installs the listener that keeps
        // saving them.
        applySizePreferences();
        window.setMenuBar(createMenuBar(window));

        final MasterTimeViewer viewer = new MasterTimeViewer(window, SWT.NONE);
        viewer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // The control bar drives the clock, and the clock's rate is copied from the bar once so
        // both start in agreement.
        viewer.addPlaybackControlListener(Lausiv.masterTime.getPlaybackControlListener());
        Lausiv.masterTime.setRate(viewer.getRate());

        // Prepare to show movies.
        model = new VisibleVideosModel(3);
        videoViewer = new MiniVideoViewer(window, model);
        videoViewer.setLayoutData((new GridData(GridData.FILL_BOTH)));
        // Timing changes in the model are forwarded to the master clock.
        model.addMovieTimingModelListener(Lausiv.masterTime.getMovieTimingModelListener());

    }
    
    private Menu createMenuBar(final Shell parent) {
      Menu menuBar = new Menu(parent, SWT.BAR);

      MenuItem videoMenuHeader = new MenuItem(menuBar, SWT.CASCADE);
      videoMenuHeader.setText("Video");

      Menu videoMenu = new Menu(parent, SWT.DROP_DOWN);
      videoMenuHeader.setMenu(videoMenu);

      MenuItem openSubjectItem = new MenuItem(videoMenu, SWT.PUSH);
      openSubjectItem.setText("Open Subject");
      openSubjectItem.addSelectionListener(new SelectionListener() {

        public void widgetDefaultSelected(SelectionEvent e) {
        }

        public void widgetSelected(SelectionEvent e) {
            DirectoryDialog dialog = new DirectoryDialog(window);
            dialog.setMessage("Open a subject directory");

            String newSubjectDir = dialog.open();
            
            // open() returns null when the dialog is cancelled, so nothing is opened.
            if (newSubjectDir == null)
                return;
            
            // Parse and I/O failures are only printed to the error stream; the user sees no
            // message and the menu stays usable.
            try {
                MiniSubject.openSubject(newSubjectDir);
            } catch (ParseException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
      });

      MenuItem openVideosItem = new MenuItem(videoMenu, SWT.PUSH);
      openVideosItem.setText("Open Directory of Frames");
      openVideosItem.addSelectionListener(new SelectionListener() {
          // Kept per listener instance across selections, so the dialog opens at the last chosen
          // folder; the exists() check skips a folder deleted since then.
          private File lastDirectoryOpened = null;
        public void widgetDefaultSelected(SelectionEvent e) {
          }
        public void widgetSelected(SelectionEvent e) {
            DirectoryDialog dc = new DirectoryDialog(parent);
            dc.setMessage("Select a directory containing video frames to open");
            if (lastDirectoryOpened != null && lastDirectoryOpened.exists())
                dc.setFilterPath(lastDirectoryOpened.toString());
            String selected = dc.open();
            if(selected == null) {
                return;
            }
            
            try {
                // Set before loading, so even a failed load changes the next starting folder.
                this.lastDirectoryOpened = new File(selected);
                MiniSubject.loadMoviesFromDirectory(new File(selected));
            } catch (IOException e1) {
                System.err.println("Error loading requested dir of video files.");
                e1.printStackTrace();
            }

        }
          
      });

      return menuBar;
    }

    /**
     * Preference keys and fallbacks: with nothing stored, the window opens at 800 by 600 at
     * position (20, 20).
     */
    private final static String HEIGHT_KEY = "window_height";
    private final static int HEIGHT_DEF = 600;
    private final static String WIDTH_KEY = "window_width";
    private final static int WIDTH_DEF = 800;
    private final static String X_KEY = "window_x";
    private final static int X_DEF = 20;
    private final static String Y_KEY = "window_y";
    private final static int Y_DEF = 20;

    /** Sets window size and location on entry and saves it on moves and size
     * changes.
     */
    private void applySizePreferences() {
        // One preference node per package, so these keys are shared by any class in
        // net.vellaren.minigui that uses the same node.
        final Preferences prefs = Preferences.userNodeForPackage(this.getClass());
        window.setSize(
          prefs.getInt(WIDTH_KEY, WIDTH_DEF), prefs.getInt(HEIGHT_KEY, HEIGHT_DEF));  
        window.setLocation(
          prefs.getInt(X_KEY, X_DEF), prefs.getInt(Y_KEY, Y_DEF));  
        window.addControlListener(
          new ControlAdapter() {
            public void controlResized(ControlEvent e) {
              recordBounds();
            }
            public void controlMoved(ControlEvent e) {
              recordBounds();
            }
            // Every resize or move writes all four values. getBounds reports the outer bounds,
            // matching what setSize and setLocation take, so the next start restores the same
            // outer frame.
            private void recordBounds() {
              Rectangle bounds = window.getBounds();
              prefs.putInt(WIDTH_KEY, bounds.width);
              prefs.putInt(HEIGHT_KEY, bounds.height);
              prefs.putInt(X_KEY, bounds.x);
              prefs.putInt(Y_KEY, bounds.y);
            }
          });
    }

    /**
     * Hands out the shared clock's overview range listener; it depends on the MasterTime created
     * in the constructor.
     */
    public TimeRangeChangeListener getOverviewListener() {
        return Lausiv.masterTime.getOverviewRangeListener();
    }

    /**
     * dialog.run(true, false, ...) forks the work to a non-cancelable worker thread and blocks
     * until it ends. Any failure in reader construction is wrapped in InvocationTargetException,
     * then rethrown here as an IOException carrying the original cause. Interruption is only
     * printed.
     */
    public void offerVideo(final MovieDataSource source) throws IOException {
        ProgressMonitorDialog dialog = new ProgressMonitorDialog(window);
            try {
                dialog.run(true, false, new IRunnableWithProgress() {

                    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                        try {
                            final MovieDataReader reader = new MovieDataReader(source, monitor);
                            // Recorded on the worker thread, before the reader reaches the model.
                            associate(source, reader);
                            
                            // Model changes must happen on the UI thread, so the put is posted
                            // with asyncExec. The first two entries of the array from
                            // MiniMoviePositioner are passed as the first two arguments of
                            // model.put.
                            window.getDisplay().asyncExec(new Runnable() {
                                public void run() {
                                    int[] position = MiniMoviePositioner.tryToPosition(source.getIdentifier());
                                    model.put(position[0], position[1], reader);
                                }
                            });
                        }
                        catch (Exception e) {
                            throw new InvocationTargetException(e);
                        }
                    }
                });
            }catch (InvocationTargetException e) {
            throw new IOException(e.getCause());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears only the model; sourceReaderMap keeps its entries.
     */
    public void closeAll() {
        model.removeAll();
    }

    /**
     * Maps source to reader via map<source, reader> for later reference.
     *
     * @param source source to be associated with reader
     * @param reader reader to be associated with source
     */
    private void associate(MovieDataSource source, MovieDataReader reader) {
        sourceReaderMap.put(source, reader);
    }

    /**
     * Gets the reader associated with a given source.
     *
     * @param source source whose reader is wanted
     * @return either reader associated with given source or null
     */
    @SuppressWarnings("unused")
    private MovieDataReader getReaderBySource(MovieDataSource source) {
        return sourceReaderMap.get(source);
    }

    /**
     * Reverse lookup by linear scan over all entries. It returns the key of the first entry whose
     * value equals reader, or null when none matches or the map is empty. reader must not be null,
     * because equals is called on it.
     */
    private MovieDataSource getSourceByReader(MovieDataReader reader) {
        Set<Map.Entry<MovieDataSource, MovieDataReader>> associations =
            sourceReaderMap.entrySet();
        Map.Entry<MovieDataSource, MovieDataReader> entry;
        for (Iterator<Map.Entry<MovieDataSource, MovieDataReader>> iter =
            associations.iterator(); iter.hasNext();) {
            entry = iter.next();
            if (reader.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * The model created in the constructor, shared with the viewer.
     */
    public VisibleVideosModel getModel() {
        return model;
    }

    public MiniVideoViewer getVideoViewer() {
        return videoViewer;
    }

    public Shell getWindow() {
        return window;
    }
    
    
}
