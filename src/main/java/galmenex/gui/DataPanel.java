/*
 * Abstract Swing panel whose constructor takes a dataset but keeps nothing.
 */
package galmenex.gui;

import javax.swing.JPanel;

import org.jfree.data.time.TimeSeriesCollection;

public abstract class DataPanel extends JPanel {

    public DataPanel(TimeSeriesCollection dataset_) {
        super();
    }
}
