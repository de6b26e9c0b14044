/*
 * Callback that receives progress text with loaded and total counts while frames load.
 */
package net.vellaren.swtvideo.io;

public interface FrameLoadingListener {

	public void update(String updateText, int totalLoad, int totalFrame);

}
