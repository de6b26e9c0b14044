/*
 * Abstract ActionListener base holding a current time in milliseconds and a delay, with the shared
 * MultiDataSet fetched once at construction. actionPerformed does nothing here; subclasses supply
 * behaviour.
 */
package galmenex.dataSource;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public abstract class DataGenerator
    implements ActionListener
{
  /**
   * Any exception from fetching the shared MultiDataSet propagates out of construction.
   */
  public DataGenerator() throws Exception
  {
	  multiDataSet = MultiDataSet.getMultiDataSet();
  }

  public void actionPerformed(ActionEvent event)
  {

  }

  public int getCurrentTime()
  {
    return currentTime;
  }

  public void setCurrentTime(int milliSecond)
  {
    currentTime = milliSecond;
  }

  public void setDelay(int delay)
  {
    this.delay = delay;
  }

  public int getDelay()
  {
    return delay;
  }
  
  protected int currentTime = 0;
  protected int delay = 100;
  protected MultiDataSet multiDataSet = null;
}
