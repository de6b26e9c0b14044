package net.vellaren.swtvideo.viewer;

import galmenex.dataSource.DataSourceType;
import galmenex.dataSource.TimeSeriesData;
import galmenex.util.VariableColors;

import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.vellaren.swtvideo.io.MovieDataReader;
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
 * A fixed grid of panels. Frames are read on pool threads every REDRAW_DELAY ms and then handed to
 * the UI thread to show.
 */
public class VideoViewer	extends Composite
						    implements MovieLayoutEventListener, LightweightAniEventListener
{
	/**
	 * The number of milliseconds between animation events.
	 */
	private static final int REDRAW_DELAY = 100;
	
	/**
	 * The length of the image animation request queue.
	 */
	private static final int REDRAW_QUEUE_LENGTH = 2;
	
	/**
	 * The maximum number of columns (and x-rows)
	 */
	private final int NUM_COLUMNS = 3;
	private final int NUM_ROWS = 3;
	
	/**
	 * The collection of panels currently belonging
	 * to this image viewer.
	 */
	private Matrix<ImageCanvas> panels = new Matrix<ImageCanvas>(NUM_COLUMNS);
	
	/**
	 * Used for launching animate panel jobs.
	 */
	private ThreadPoolExecutor executor;
	
	/**
	 * Viewer timer for animating image panels.
	 */
	private LightweightAniTimer timer;
	
	/**
	 * The model controlling which videos are visible on this screen.
	 */
	private VisibleVideosModel model;
	
	/**
	 * An aggregate collection of all currently visible time series
	 * data sets along with their accompanying highlight options.
	 * This collection removes duplicate data tracks by consolidating 
	 * into those that are unique.
	 */
	private Vector<TimeSeriesData> tsData;
	
	/**
	 * The list of colors currently active for the data tracks.
	 */
	private Vector<Color> highlightColors;

	/**
	 * The set of all time series data and highlighted colors that are currently visible
	 * on the graph shell.
	 */
	private HashMap<Integer,TimeSeriesData[]> timeSeriesDataDirectory;
	private HashMap<Integer,Color[]> highlightColorDirectory;

	/**
	 * The set of the current colors that matches with the time series events. 
	 */
	private Vector<Color> activeColors;

	/**
	 * The image data that gets shown whenever we have a "muted" video.
	 */
	static ImageData blankImage;
	
	/**
	 * Create a new image viewer.
	 * @param parent The parent to add the image viewer to.
	 */
	public VideoViewer(Composite parent, VisibleVideosModel model)
	{
		super(parent, SWT.BORDER);
		
		this.model = model;
		model.addMovieLayoutEventListener(this);
		
		// Two threads and a queue of two allow at most four frame jobs at once. Further ticks are
		// dropped, so a slow reader skips ticks instead of building a backlog.
		executor = new ThreadPoolExecutor(
				REDRAW_QUEUE_LENGTH, REDRAW_QUEUE_LENGTH,
				0L, TimeUnit.SECONDS,
				new ArrayBlockingQueue<Runnable>(REDRAW_QUEUE_LENGTH), 
				new RejectedExecutionHandler() {
					public void rejectedExecution(Runnable r,
							ThreadPoolExecutor executor) {
						//Drop the request; the next animation event redraws anyway.
					}
				});
		
		timer = new LightweightAniTimer(REDRAW_DELAY, this);
		timer.startTimer();

		// Queued jobs may still run after shutdown; their UI runnables check isDisposed.
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				timer.stopTimer();
				executor.shutdown();
			}
		});

		highlightColorDirectory = new HashMap<Integer,Color[]>();
		timeSeriesDataDirectory = new HashMap<Integer,TimeSeriesData[]>();
		
		tsData = new Vector<TimeSeriesData>();
		highlightColors = new Vector<Color>();

		initializePanels();
	}
	

	
	/**
	 * Initialize the components of this viewer.
	 */
	private void initializePanels()
	{
		//Create panels
		GridLayout layout = new GridLayout();
		layout.numColumns = NUM_COLUMNS;
		setLayout(layout);

		for(int row = 0; row < NUM_ROWS; row++)
		{
			for(int col = 0; col < NUM_COLUMNS; col++)
			{
				// Every cell gets a panel up front, so panels.get(r,c) is non-null within NUM_ROWS
				// x NUM_COLUMNS.
				ImageCanvas panel = new ImageCanvas(this, SWT.BORDER, true);
				panel.setLayoutData(new GridData(GridData.FILL_BOTH));
				panels.put(row,col,panel);				
			}
		}
	}
	
	/**
	 * Called when video movie layouts change.
	 */
	public void layoutChanged(int[] position, MovieDataReader newContents)
	{
		//An emptied pane shows the blank image instead of its last frame
		if(newContents == null)
			panels.get(position[0], position[1]).setImageData(getBlankImageData(), Lausiv.masterTime.getTime());
	}

	public void animationEventPerformed(AniEvent event)
	{
		// This is a fresh list per tick, shared by every panel's runnable. The first runnable to
		// find it empty fills it, and later ones reuse it unless nothing matched.
		activeColors = new Vector<Color>();
		
		executor.execute(new Runnable()
		{
			public void run()
			{
				for(int row = 0; row < NUM_ROWS; row++)
				{
					for(int col = 0; col < NUM_COLUMNS; col++)
					{
						// Frames are decoded here, off the UI thread, so the UI thread only
						// paints.
						MovieDataReader reader = model.get(row,col);
						
						final int r = row;
						final int c = col;
						if(reader != null){
							// Time is read per cell, so cells in one pass may show slightly
							// different times.
							final long frameTime = Lausiv.masterTime.getTime();
							final ImageData thisFrame;
							// Muted panels never touch the reader. A missing frame becomes the
							// blank image, so a panel never gets null from here.
							if (panels.get(r, c).isVideoMuted()) {
								thisFrame = getBlankImageData();
							}else {
								ImageData realData = reader.getImageData(frameTime);
								thisFrame = realData !=null? realData : getBlankImageData();
							}
							
							Display.getDefault().asyncExec(new Runnable()
							{
								public void run()
								{
									// The viewer can be disposed between queuing and running.
									if(isDisposed()){ return; }
									
									//Gets all the colors that match 
									if(tsData != null && activeColors.isEmpty()) {
                                        for(int i = 0; i < tsData.size(); i++) {
                                            	
                                        	int matched_index = inEvent(i);
											//if this datatrack is within the current event, add the color
											if(matched_index != -1) {
												if(tsData.elementAt(i).getDataSourceType() == DataSourceType.MAT_CATEGORY_EVENT) {
													
                                                    int colorIndex = 0;
                                                    // For MAT_CATEGORY_EVENT tracks, column 2 of the
                                                    // matched event row, truncated to int, picks the
                                                    // color. Other tracks use their registered color at
                                                    // the same index, which stays aligned because tracks
                                                    // and colors are always added in pairs.
                                                    colorIndex = (int)(tsData.elementAt(i).getData())[matched_index][2];
                                                    activeColors.add(VariableColors.getColor(VideoViewer.this, colorIndex));
												}else {
													activeColors.add(highlightColors.elementAt(i));															
												}
											}
                                        }
                                    }

									//Update the image on the screen
									//used activeColors to overlay with colors in the videos of the events 
									panels.get(r,c).setEventHighlight(activeColors);
									// The highlight is set first so the redraw queued here paints
									// both.
									panels.get(r,c).setImageData(thisFrame, frameTime);
								}
							});
						}
					}
				}
			}
		});
	}
	
	/**
	 * This method is used for highlighting the videos to show events.
	 * Each caller's data tracks and colors are stored under its ID; passing
	 * null data clears that caller's entry. The visible data tracks and colors
	 * are then rebuilt from all stored entries.
	 */
	public void eventVariableChanged (TimeSeriesData[] d, Color[] c, int callerID ) {
		
		// c must be at least as long as d, since colors are read by the track's index.
		if(d != null) {
			timeSeriesDataDirectory.put(callerID, d);
			highlightColorDirectory.put(callerID, c);
		}
		else {
			// The key is kept with null values; the rebuild below skips null entries.
			timeSeriesDataDirectory.put(callerID, null);
			highlightColorDirectory.put(callerID, null);
		}
		//clears the Vector for an updated view of the data tracks for the multiple windows
		tsData.clear();
        highlightColors.clear();
        
		//iterates through the timeSeriesDirectory HashMap to get the tracks
		for (int key : timeSeriesDataDirectory.keySet() ) {
			if(timeSeriesDataDirectory.get(key)!= null && highlightColorDirectory.get(key)!= null ){
				for (int i = 0 ; i < timeSeriesDataDirectory.get(key).length; i++) {
                    TimeSeriesData dataTrack = timeSeriesDataDirectory.get(key)[i];
                    Color dataTrackColor = highlightColorDirectory.get(key)[i];
                    
                    //if it isn't contained in tsData or highlightColors, add the data track and color
                    if (!inTimeSeries(tsData, dataTrack) || (!highlightColors.contains(dataTrackColor))) {
                        tsData.add(dataTrack);
                        highlightColors.add(dataTrackColor);
                    }
                }
					
			}
		}
	}
	
	// checks if the given datatrack is in the given store
	private boolean inTimeSeries(Vector<TimeSeriesData> store, TimeSeriesData dataTrack) {

		// Tracks match by value: same row count, and each stored row equals the given row position
		// by position. Extra trailing values in a given row are not compared.
		for (TimeSeriesData testTrack : store) {
			
			double [][] testData = testTrack.getData();
			double [][] givenData = dataTrack.getData();
			
			if(testData.length != givenData.length) {
				continue;
			}
			
            // Compares the events element by element, in order.
			boolean isEqual = true;
			for(int i = 0; i < testData.length; i++) {
				for(int j=0; j < testData[i].length; j++) {
					if (j >= givenData[i].length || testData[i][j]!=givenData[i][j]) {
						isEqual=false; //not equal
						break;
					}
				}
			}
			
			if (isEqual){
				return true; //datatracks are equal
			}
		}
		
		//If no datatrack in the store is equal to the given datatrack, then it is not in the store.
		return false;
	}
	
	//this method checks to see if the current time is in between the start and stop time of a single event
	private int inEvent(int index)
	{
		// Returns the first event row whose start (column 0) and stop (column 1) enclose the
		// current time inclusively, or -1 if none.
		long currentTime = Lausiv.masterTime.getTime();

		//convert each item of each data track to hold the values of the series to the eventListings variable
		double[][] eventListings = tsData.elementAt(index).getData(); 
		
		//check if the current time is between the start and stop times of the event.
		for (int i = 0; i < eventListings.length; i++) {
			if (eventListings[i][0] <= currentTime && eventListings[i][1] >= currentTime) {
				return i;
			}
		}
		return -1;  
	}

	/**
	 * Get the image that gets drawn when the video is "muted".
	 * @return Image to be drawn in place of the actual video data.
	 */
	public static ImageData getBlankImageData() {
		// Built once and shared, so repeated blank frames are the same object and setImageData
		// skips them.
		if (blankImage == null) {
			PaletteData p = new PaletteData(new org.eclipse.swt.graphics.RGB[] {new RGB(0x80, 0x80, 0x80)});
			// The image is 4x3 at 8 bits per pixel with a one-entry gray palette. Pixel index 0 is
			// that gray, and the panel scales it to fill.
			blankImage = new ImageData(4, 3, 8, p);
			
			// Hard-coded blank image data.
			for (int x = 0; x < 4; x++) {
				for (int y = 0; y < 3;y ++) {
					blankImage.setPixel(x, y, 0);
				}
			}
		}
		
		return blankImage;
	}
}
