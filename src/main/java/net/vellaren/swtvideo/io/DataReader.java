/*
 * Reader contract: the loaded data's end time, its owning source, and closing.
 */
package net.vellaren.swtvideo.io;

public interface DataReader {

	public long getEndTime();

	public void close();

	public DataSource getSource();

}
