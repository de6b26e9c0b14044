package net.vellaren.swtvideo.viewer;

import java.util.LinkedList;

import net.vellaren.swtvideo.io.MovieDataReader;
import net.vellaren.swtvideo.io.MovieTimingModel;
import net.vellaren.timing.MovieTimingModelListener;

public class VisibleVideosModel extends Matrix<MovieDataReader>
{
	private LinkedList<MovieLayoutEventListener> listeners;
	private LinkedList<MovieTimingModelListener> timeListeners;
	
	public VisibleVideosModel(int columns)
	{
		super(columns);
		
		listeners = new LinkedList<MovieLayoutEventListener>();
		timeListeners = new LinkedList<MovieTimingModelListener>();
	}
	
	/**
	 * Each cell change fires the layout event, then rebuilds the timing model; one put triggers
	 * this two or three times.
	 */
	public void changed(int row, int col)
	{
		fireLayoutChange(new int[]{row, col}, get(row,col));
		//Also fire the timing model change
		fireTimingModelChange();
	}
	
	private void fireTimingModelChange()
	{
		long[] timeRange = getTimeRange();
		// 10 fps applies only with no readers; otherwise the last reader in key order sets the
		// rate.
		float frameRate = 10f;
		for(MovieDataReader reader : this){
			frameRate      = reader.getFrameRate();
		}
		
		MovieTimingModel newModel = new MovieTimingModel(timeRange[0], timeRange[1], frameRate);
		
		for(MovieTimingModelListener listener : timeListeners){
			listener.movieTimingModelChanged(newModel);
		}
	}

	private void fireLayoutChange(int[] position, MovieDataReader movie)
	{
		for(MovieLayoutEventListener listener : listeners){
			listener.layoutChanged(position, movie);
		}
	}
	
	public void addMovieLayoutEventListener(MovieLayoutEventListener l)
	{
		listeners.add(l);
	}
	
	/**
	 * Get the timing range for the set of videos currently present
	 * in the viewer's model.
	 * @return A two element long array - the lower limit of the range
	 *    is contained at index 0, and the upper of the range is
	 *    contained at index 1. Both are 0 if there are no videos.
	 */
	public long[] getTimeRange(){
		long min = Long.MAX_VALUE;
		long max = Long.MIN_VALUE;
		for(MovieDataReader reader : this){
			min = reader.getStartTime()<min ? reader.getStartTime() : min;
			max = reader.getEndTime()>max   ? reader.getEndTime()   : max;
		}
		
		// With no readers min stays above max, so the range is reported as 0 to 0.
		if(min > max){
			max = 0;
			min = 0;
		}
		
		return new long[]{min,max};
	}
	
	public void addMovieTimingModelListener(
			MovieTimingModelListener movieTimingModelListener) 
	{
		timeListeners.add(movieTimingModelListener);
	}
}
