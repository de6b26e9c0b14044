/*
 * Builds a line chart of the given time series collection, with a date axis for time and a numeric
 * axis for amplitude. It wraps the chart in a ChartPanel and places that at fixed pixel bounds
 * inside this panel.
 */
package galmenex.gui;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.ui.RectangleInsets;

public class AudioDataPanel extends DataPanel {

	public AudioDataPanel(final TimeSeriesCollection dataset) {
		super(dataset);

		NumberAxis range = new NumberAxis("Audio amplitude");
		range.setTickLabelFont(new Font("SansSerif", Font.PLAIN, 12));
		range.setLabelFont(new Font("SansSerif", Font.PLAIN, 14));

		DateAxis domain = new DateAxis("Time");
		domain.setTickLabelFont(new Font("SansSerif", Font.PLAIN, 12));
		domain.setLabelFont(new Font("SansSerif", Font.PLAIN, 14));
		// The axis auto-ranges with zero margins, so the plotted line runs from edge to edge of
		// the data area.
		domain.setAutoRange(true);
		domain.setLowerMargin(0.0);
		domain.setUpperMargin(0.0);
		domain.setTickLabelsVisible(true);

		// The arguments turn lines on and shapes off, so each series is drawn as a bare line.
		XYItemRenderer renderer = new XYLineAndShapeRenderer(true, false);
		// Only the first two series get set colours; any further series fall back to the
		// renderer's default paints.
		renderer.setSeriesPaint(0, Color.red);
		renderer.setSeriesPaint(1, Color.blue);

		XYPlot plot = new XYPlot(dataset, domain, range, renderer);
		plot.setBackgroundPaint(Color.lightGray);
		plot.setDomainGridlinePaint(Color.white);
		plot.setRangeGridlinePaint(Color.white);
		plot.setAxisOffset(new RectangleInsets(5, 5, 5, 5));

		// The final true adds a legend listing the series.
		JFreeChart chart = new JFreeChart("Audio waveform",
				new Font("SansSerif", Font.BOLD, 24), plot, true);
		chart.setBackgroundPaint(Color.white);
		ChartPanel chartPanel = new ChartPanel(chart);

		chartPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(4, 4, 4, 4),
				BorderFactory.createLineBorder(Color.black)));
		// Below this height, ChartPanel draws the chart at the minimum size and scales it down.
		chartPanel.setMinimumDrawHeight(200);

		chartPanel.setBounds(2, 2, 680, 400);
		this.add(chartPanel);

		// With a null layout the explicit bounds decide placement. The 680x400 chart at offset 2
		// fits inside the 700x420 panel.
		this.setLayout(null);
		this.setBounds(2, 2, 700, 420);
	}
}
