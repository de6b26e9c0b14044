/*
 * A lazily created single main window that wires the master time, the playback controls and the
 * video viewer together. The constructor installs a fresh MasterTime in Lausiv and builds the
 * shell with its menu, a MasterTimeViewer and a VideoViewer. It routes the viewer's playback
 * events and the model's timing events to the master time, then opens the window. offerVideo reads
 * a source inside a progress dialog, records the source-to-reader pair, and places the reader in
 * the model on the UI thread. Window size and position are restored from, and saved to, user
 * Preferences.
 */
package net.vellaren.swtvideo;

import galmenex.event.TimeRangeChangeListener;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.prefs.Preferences;

import net.vellaren.experiment.Subject;
import net.vellaren.swtvideo.io.MovieDataReader;
import net.vellaren.swtvideo.io.MovieDataSource;
import net.vellaren.swtvideo.viewer.Lausiv;
import net.vellaren.swtvideo.viewer.MoviePositioner;
import net.vellaren.swtvideo.viewer.VideoViewer;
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
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * The main GUI window of the application and the data structure that manages
 * all of its events.
 */
public class VideoPlaybackSystem {

	private Shell window;
	private VisibleVideosModel model;
	/**
	 * Filled by associate from offerVideo's loading runnable. getReaderBySource and
	 * getSourceByReader look the pair up in either direction.
	 */
	private Map<MovieDataSource,MovieDataReader> sourceReaderMap = new HashMap<MovieDataSource,MovieDataReader>();
	private VideoViewer videoViewer;
	/**
	 * Preference keys for the saved window bounds; each paired default applies when no value is
	 * stored yet.
	 */
	private static final String HEIGHT_KEY = "window_height";
	private static final int HEIGHT_DEF = 600;
	private static final String WIDTH_KEY = "window_width";
	private static final int WIDTH_DEF = 800;
	private static final String X_KEY = "window_x";
	private static final int X_DEF = 20;
	private static final String Y_KEY = "window_y";
	private static final int Y_DEF = 20;

	private static VideoPlaybackSystem theSystem = null;

	/**
	 * The first call builds and opens the window on Display.getDefault(); later calls return that
	 * same instance.
	 */
	public static VideoPlaybackSystem getVideoPlaybackSystem() {
		if (theSystem == null) {
			theSystem = new VideoPlaybackSystem(Display.getDefault());
		}
		return theSystem;

	}

	private VideoPlaybackSystem(Display display) {
		// The new MasterTime is installed first, because the viewer's listener, the initial rate
		// and the model listener below all go to Lausiv.masterTime.
		Lausiv.masterTime = new MasterTime();
		window = new Shell(display);
		window.setLayout(new GridLayout());
		window.setText("Video Playback");
		applySizePreferences();
		window.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent e) {
				// Setting doit to false vetoes every close request, so the close box leaves the
				// window open.
				e.doit = false;
			}
		});

		window.setMenuBar(createMenuBar(window));

		MasterTimeViewer viewer = new MasterTimeViewer(window, SWT.NONE);
		viewer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		viewer.addPlaybackControlListener(Lausiv.masterTime
				.getPlaybackControlListener());

		// Seeds the master time with the viewer's selected rate, which is 1.0 because 1x is
		// selected at start.
		Lausiv.masterTime.setRate(viewer.getRate());

		model = new VisibleVideosModel(3);
		videoViewer = new VideoViewer(window,model);
		Lausiv.videoViewer = videoViewer;
		videoViewer.setLayoutData(new GridData(GridData.FILL_BOTH));


		model.addMovieTimingModelListener(Lausiv.masterTime.getMovieTimingModelListener());
		
		// The window is opened last, after all its children exist.
		window.open();
	}

	private Menu createMenuBar(final Shell parent) {
		Menu menuBar = new Menu(parent, SWT.BAR);

		MenuItem videoMenuHeader = new MenuItem(menuBar, SWT.CASCADE);
		videoMenuHeader.setText("Video");

		Menu videoMenu = new Menu(parent, SWT.DROP_DOWN);
		videoMenuHeader.setMenu(videoMenu);

		MenuItem openVideosItem = new MenuItem(videoMenu, SWT.PUSH);
		openVideosItem.setText("Open Directory of Frames");

		openVideosItem.addSelectionListener(new SelectionListener() {

			// Kept by this listener across clicks, so the dialog reopens in the last chosen
			// directory as long as that directory still exists.
			private File lastDirectoryOpened = null;

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(parent);
				dialog
						.setMessage("Select a directory containing video frames to open");
				if (lastDirectoryOpened != null
						&& lastDirectoryOpened.exists()) {
					dialog.setFilterPath(lastDirectoryOpened.toString());
				}

				String selected = dialog.open();
				// A null result means the dialog was cancelled.
				if (selected == null)
					return;

				try {
					lastDirectoryOpened = new File(selected);
					Subject.loadMoviesFromDirectory(new File(selected));
				} catch (IOException e1) {
					// A load failure is only printed to standard error; the user is shown nothing.
					System.err
							.println("Error loading requested dir of video files.");
					e1.printStackTrace();
				}
			}

		});

		return menuBar;
	}

	/**
	 * Apply the saved window size and location and store them again
	 * whenever the window is resized or moved
	 */
	private void applySizePreferences() {
		// Node for this class's package, read here and written by recordBounds below.
		final Preferences prefs = Preferences.userNodeForPackage(getClass());

		window.setSize(prefs.getInt(WIDTH_KEY, WIDTH_DEF), 
				prefs.getInt(HEIGHT_KEY, HEIGHT_DEF));
		window.setLocation(prefs.getInt(X_KEY, X_DEF),
				prefs.getInt(Y_KEY, Y_DEF));

		window.addControlListener(new ControlAdapter() {

			@Override
			public void controlResized(ControlEvent e) {
				recordBounds();
			}

			@Override
			public void controlMoved(ControlEvent e) {
				recordBounds();
			}

			private void recordBounds() {
				Rectangle bounds = window.getBounds();
				// For example, a window 5 wide and 600 high stores nothing, and all four earlier
				// values are kept.
				if (bounds.width < 10 || bounds.height < 10) {
					// Tiny bounds are not worth storing
					return;
				}
				prefs.putInt(WIDTH_KEY, bounds.width);
				prefs.putInt(HEIGHT_KEY, bounds.height);
				prefs.putInt(X_KEY, bounds.x);
				prefs.putInt(Y_KEY, bounds.y);
			}
		});
	}

	public TimeRangeChangeListener getOverviewListener() {
		return Lausiv.masterTime.getOverviewRangeListener();
	}

	public void offerVideo(final MovieDataSource source) throws IOException {
		// The dialog's parent is Lausiv.graphShell's shell, not this window.
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(Lausiv.graphShell.getShell());
		try {
			// Fork true runs the runnable in a separate thread, and false makes it non-cancelable;
			// run returns only after the runnable finishes.
			dialog.run(true, false, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					try {
						final MovieDataReader reader = new MovieDataReader(source, monitor);

						associate(source,reader);
						// The reader is put into the model on the UI thread, in the slot that
						// MoviePositioner.tryToPosition returns for the source's identifier.
						window.getDisplay().asyncExec(new Runnable() {
							public void run() {
								int [] position = MoviePositioner.tryToPosition(source.getIdentifier());
								model.put(position[0],position[1], reader);
							}
						});

					} catch (Exception e) {
						// Any failure is wrapped so that dialog.run rethrows it; it is then
						// unwrapped below into an IOException that keeps the original cause.
						throw new InvocationTargetException(e);
					}
				}
			});
		} catch (InvocationTargetException e) {
			throw new IOException(e.getCause());
		} catch (InterruptedException e) {
			// An interruption is only printed, and offerVideo returns normally.
			e.printStackTrace();
		}
	}

	public void closeAll() {
		// Only the model is cleared; sourceReaderMap keeps its pairs.
		model.removeAll();
	}

	/**
	 * Create an association between a movie data source and a MovieDataReader.
	 * @param source
	 * @param reader
	 */
	private void associate(MovieDataSource source, MovieDataReader reader) {
		sourceReaderMap.put(source, reader);
	}

	private MovieDataReader getReaderBySource(MovieDataSource source) {
		return sourceReaderMap.get(source);
	}

	/**
	 * Linear scan that returns the key of the first entry whose value equals the reader, or null
	 * if none does. The reader must be non-null, since equals is called on it.
	 */
	private MovieDataSource getSourceByReader(MovieDataReader reader) {
		Set<Map.Entry<MovieDataSource, MovieDataReader>> associations = sourceReaderMap.entrySet();
		for (Iterator<Map.Entry<MovieDataSource, MovieDataReader>> iterator = associations.iterator(); iterator.hasNext();) {
			Map.Entry<MovieDataSource, MovieDataReader> next = iterator.next();
			if (reader.equals(next.getValue()))
				return next.getKey();
		}

		return null;
	}

	public VisibleVideosModel getModel() {
		return model;
	}

	public VideoViewer getVideoViewer() {
		return videoViewer;
	}

	public Shell getWindow() {
		return window;
	}

	
}
