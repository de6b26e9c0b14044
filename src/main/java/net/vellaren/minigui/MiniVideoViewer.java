package net.vellaren.minigui;

import galmenex.dataSource.DataSourceType;
import galmenex.dataSource.TimeSeriesData;
import galmenex.util.VariableColors;

import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.vellaren.swtvideo.io.MovieDataReader;
import net.vellaren.swtvideo.viewer.ImageCanvas;
import net.vellaren.swtvideo.viewer.Lausiv;
import net.vellaren.swtvideo.viewer.Matrix;
import net.vellaren.swtvideo.viewer.MovieLayoutEventListener;
import net.vellaren.swtvideo.viewer.VisibleVideosModel;
import net.vellaren.timing.AniEvent;
import net.vellaren.timing.LightweightAniEventListener;
import net.vellaren.timing.LightweightAniTimer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Creates an object which contains a set of panels for showing multiple videos.
 * Graphical (GUI) class, redraws the panels on each timer tick.
 * Connects the MasterClock to the videos.
 *
 * Provides repeating frames, but not too quickly for the CPU.
 */
public class MiniVideoViewer extends Composite implements MovieLayoutEventListener,
    LightweightAniEventListener {
    /** Delay between frame requests. */
    private static final int REDRAW_DELAY = 100;
    
    /** How many redraw jobs can be running, and how many queued, at a single time. */
    private static final int REDRAW_QUEUE_LENGTH = 2;

    /** Size of the grid of display panels. */
    private final int NUM_COLUMNS = 1;
    private final int NUM_ROWS = 3;
    /**
     * The matrix is sized by NUM_COLUMNS. Rows are added by put in initializePanels.
     */
    private Matrix<ImageCanvas> panels = new Matrix<ImageCanvas>(NUM_COLUMNS);

    /** Thread pool so drawing operations don't use the UI thread. */
    private ThreadPoolExecutor executor;

    /** Timer lets the MasterClock drive everything. */
    private LightweightAniTimer timer;

    /** Provides access to the readers associated with each panel. */
    private VisibleVideosModel model;
    
    private TimeSeriesData tsData[];
    
    private Color highlightColors[];
    
    private Vector<Color> activeColors;
    
    /**
     * Sets up the display panels and other graphical business as well as state
     * variables to hold dynamic data.
     *
     * @param parent display panel that this panel will be displayed on
     * @param model for visible set of videos
     */
    public MiniVideoViewer(Composite parent, VisibleVideosModel model) {
        super(parent, SWT.BORDER);
        this.model = model; 
        this.model.addMovieLayoutEventListener(this);
        
        
        // Set up thread pool which will notify the UI thread.
        executor = new ThreadPoolExecutor(REDRAW_QUEUE_LENGTH, REDRAW_QUEUE_LENGTH,
          0L, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(
              REDRAW_QUEUE_LENGTH), new RejectedExecutionHandler() {
            // With two threads and a queue of two, at most four redraw jobs are pending. Further
            // ticks are dropped silently, so a slow reader skips frames instead of building a
            // backlog.
            public void rejectedExecution(Runnable r, 
              ThreadPoolExecutor executor) {
              // Ignore requests that we can't handle right now.
            }
        }
        );

        // Redraw the panels on every timer tick.
        timer = new LightweightAniTimer(REDRAW_DELAY, this); 
        timer.startTimer();
        addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                // shutdown lets already queued jobs finish. Their UI callbacks may therefore run
                // after disposal, which is why each one checks isDisposed first.
                timer.stopTimer();
                executor.shutdown();
            }
        });

        initializePanels(); // show NUM_COLUMNS * NUM_ROWS blank panels
    }
    
    /**
     * Create the initial display panels.
     */
    private void initializePanels() {
        // Initialize video display panels.
        GridLayout layout = new GridLayout();
        layout.numColumns = NUM_COLUMNS;
        setLayout(layout);

        // The panels are filled row by row. Each panel uses FILL_BOTH, so the three rows share the
        // height equally.
        for (int row = 0; row < NUM_ROWS; row++) {
            for (int col = 0; col < NUM_COLUMNS; col++) {
                ImageCanvas panel = new ImageCanvas(this, 
                    SWT.BORDER, true);
                panel.setLayoutData((new GridData(GridData.FILL_BOTH)));
                panels.put(row,col,panel);
            }
        }
    }

    /**
     * Listens for MovieLayoutEvents. The panel layout is fixed, so nothing
     * is done here.
     */
    public void layoutChanged(int[] position, final MovieDataReader newContents) {
    }

    /** 
     * Respond to the system timer by notifying each ImageCanvas that
     * it should rebuild its picture.
     * 
     * @param event the timer event that drives the MasterTime clock
     */
    public void animationEventPerformed(AniEvent event) {
        // A new list is made on each tick. Within one tick, the first panel callback to run fills
        // it, and the others see it as non-empty and reuse the same colors.
        activeColors = new Vector<Color>();
        executor.execute(new Runnable() {
            public void run() {
                for (int row = 0; row < NUM_ROWS; row++) {
                    for (int col = 0; col < NUM_COLUMNS; col++) {
                        MovieDataReader reader = model.get(row,col);
                        final int r = row, c = col; 
                        if (reader != null) {
                            // The time is read separately for each panel and handed to
                            // setImageData together with the frame.
                            final long frameTime = Lausiv.masterTime.getTime();
                            ImageData thisFrame = null;
                            // A muted panel gets the blank image and its reader is not queried.
                            if (panels.get(r,c).isVideoMuted()) {
                                thisFrame = getBlankImageData();
                            }
                            else {
                                ImageData realData = reader.getImageData(frameTime);
                                if (realData != null) {
                                    thisFrame = realData;
                                }
                                else {
                                    // A null from the reader, for example when no frame exists at
                                    // that time, also shows the blank image.
                                    thisFrame = getBlankImageData();
                                }
                            }
                             
                            // Post the repaint request only if the widget will be
                            // visible when it gets it.
                            final ImageData data = thisFrame;
                            // Widgets may only be touched on the UI thread, so the paint is posted
                            // there instead of being done on the pool thread.
                            Display.getDefault().asyncExec(new Runnable() {
                                public void run() {
                                    if (MiniVideoViewer.this.isDisposed()) {
                                        return;
                                    }
                                    if (tsData != null && activeColors.isEmpty()) {
                                        for (int i = 0; i < tsData.length; i++) {
                                            int matched_index = inEvent(i);
                                            if (matched_index != -1 ) { 
                                                if (tsData[i]
                                                        .getDataSourceType() == DataSourceType.MAT_CATEGORY_EVENT) {
                                                    int colorIndex = 0;
                                                    // The third value of the matched event is its color index.
                                                    colorIndex = (int) tsData[i]
                                                            .getData()[matched_index][2];
                                                    activeColors.add(VariableColors
                                                            .getColor(MiniVideoViewer.this, colorIndex));
                                                } else {
                                                    // highlightColors is indexed the same as tsData, so
                                                    // the two arrays must be passed together with
                                                    // matching lengths.
                                                    activeColors.add(highlightColors[i]);
                                                }
                                            }
                                        }
                                    }
                                    panels.get(r,c).setEventHighlight(activeColors);
                                    panels.get(r,c).setImageData(data, frameTime);
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * A null data array clears tsData and stops highlighting. The old highlightColors stay but are
     * no longer read.
     */
    public void eventVariableChanged(TimeSeriesData[] data, Color colors[]) {
        if (data != null) {
            tsData = data;
            highlightColors = colors;
        } else {
            tsData = null;
        }
    }
 
    
    /**
     * Returns the index of the first row whose [start, end] range in columns 0 and 1 contains the
     * current time, inclusive at both ends. Returns -1 if there is none. For example, with rows
     * {0,100} and {50,200} at time 75, the result is 0.
     */
    private int inEvent(int i) {
        long currentTime = Lausiv.masterTime.getTime();
        double[][] eventListings = tsData[i].getData();
        for (int j = 0; j < eventListings.length; j++) {
            if (eventListings[j][0] <= currentTime
                    && eventListings[j][1] >= currentTime) {
                return j;
            }
       }
       return -1;
    }
    
    static ImageData blankImage;
    /**
     * Create a static blank image to display when the user mutes a single panel.
     * 
     * @return a blank ImageData for use when a video is muted
     */
    public static ImageData getBlankImageData() {
        // The image is built once and the same instance is returned to every caller and panel.
        if (blankImage == null){
            int pixelSize = 8;
            int screenWidth = 4;
            int screenHeight = 3;
            // The single palette entry makes pixel value 0 mid-grey, giving a 4x3 grey image at 8
            // bits per pixel.
            PaletteData pixelPalette = new PaletteData(new RGB[] { new RGB(128, 
                128, 128) });
            blankImage = new ImageData(screenWidth, 
                screenHeight, pixelSize, pixelPalette);
            
            for (int i = 0; i < screenWidth; i++) {
                for (int j = 0; j < screenHeight; j++) {
                    blankImage.setPixel(i, j, 0);
                }
            }
        }
        return blankImage;
    }
    

    
}
