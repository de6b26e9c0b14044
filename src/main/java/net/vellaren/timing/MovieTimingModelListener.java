package net.vellaren.timing;

import net.vellaren.swtvideo.io.MovieTimingModel;

/***
 * A listener that will propagate MovieTimingModel update changes.
 * 
 */
public interface MovieTimingModelListener {
	/**
	 * Called with the replacement model once it is known.
	 */
	void movieTimingModelChanged(MovieTimingModel newModel);
}
