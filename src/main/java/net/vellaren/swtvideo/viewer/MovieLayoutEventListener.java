package net.vellaren.swtvideo.viewer;

import net.vellaren.swtvideo.io.MovieDataReader;

/**
 * Interface for listening for changes in the assignment
 * of movie readers to layout positions.
 *
 */
public interface MovieLayoutEventListener
{
	/**
	 * Called when the contents of the given position on the
	 * layout have changed.
	 * @param position The position of the layout changed.
	 * @param newContents The contents of a movie reader at the
	 *   position.  Can be null if the position has become freed.
	 */
	public void layoutChanged(int[] position, MovieDataReader newContents);
}
