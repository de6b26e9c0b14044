/*
 * Builds a Swing panel holding a two-row time chart of sensor data, with position above angle and
 * both rows sharing one time axis. The array constructor makes a subplot for each of the first two
 * datasets, joins them in a combined plot, wraps that in a chart and places the chart panel at
 * fixed bounds. The single-dataset constructor leaves all chart building to DataPanel.
 */
package galmenex.gui;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.ui.RectangleInsets;

public class SensorCombinedDataPanel extends DataPanel {

	private TimeSeriesCollection[] datasets;

	public SensorCombinedDataPanel(final TimeSeriesCollection dataset) {

		super(dataset);

	}
	/**
	 * Needs at least two datasets: index 0 feeds the position row and index 1 the angle row, and
	 * any entries past the second are not drawn.
	 */
	public SensorCombinedDataPanel(final TimeSeriesCollection[] dts) {
		// The parent gets no dataset, because the datasets are plotted here instead.
		super((TimeSeriesCollection) null);
    	datasets=dts;
		
		XYPlot[] plots=new XYPlot[dts.length];
			
		// Build the position and angle subplots
		for (int i=0; i<2; i++) {
			NumberAxis range = null;			
			if(i==0){
				range=new NumberAxis("Sensor position");
			}else {
				range=new NumberAxis("Sensor angle");
			}
			range.setTickLabelFont(new Font("SansSerif", Font.PLAIN, 12));
			range.setLabelFont(new Font("SansSerif", Font.PLAIN, 14));

			// Draws lines only, with no point shapes; series 0 to 5 get fixed colors and later
			// series fall back to the renderer's default paints.
			XYItemRenderer renderer = new XYLineAndShapeRenderer(true, false);
			renderer.setSeriesPaint(0, Color.red);
			renderer.setSeriesPaint(1, Color.magenta);
			renderer.setSeriesPaint(2, Color.yellow);
			renderer.setSeriesPaint(3, Color.cyan);
			renderer.setSeriesPaint(4, Color.green);
			renderer.setSeriesPaint(5, Color.blue);
			
			// plot - a combined subplot
			plots[i] = new XYPlot(datasets[i], null, range, renderer);
			plots[i].setBackgroundPaint(Color.lightGray);
			plots[i].setDomainGridlinePaint(Color.white);
			plots[i].setRangeGridlinePaint(Color.white);
			plots[i].setAxisOffset(new RectangleInsets(5, 5, 5, 5));


		}
		// The subplots were given no domain axis of their own, so this DateAxis, handed to the
		// combined plot, is the shared time axis; zero margins let the data reach both edges.
		DateAxis domain = new DateAxis("Time");
		domain.setTickLabelFont(new Font("SansSerif", Font.PLAIN, 12));
		domain.setLabelFont(new Font("SansSerif", Font.PLAIN, 14));
		domain.setAutoRange(true);
		domain.setLowerMargin(0.0);
		domain.setUpperMargin(0.0);
		domain.setTickLabelsVisible(true);
		CombinedDomainXYPlot plot = new CombinedDomainXYPlot(domain);
		plot.setGap(10.0);



		// Equal weights, so the two rows split the height evenly.
		plot.add(plots[0], 1);
		plot.add(plots[1], 1);

				
		plot.setOrientation(PlotOrientation.VERTICAL);

		JFreeChart chart = new JFreeChart("Sensor movement",
				new Font("SansSerif", Font.BOLD, 24), plot, true);
		chart.setBackgroundPaint(Color.white);
		ChartPanel chartPanel = new ChartPanel(chart);
	
		chartPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(4, 4, 4, 4),
				BorderFactory.createLineBorder(Color.black)));
		// Below these sizes the chart panel draws at the minimum size and scales the image down.
		chartPanel.setMinimumDrawWidth(100);
		chartPanel.setMinimumDrawHeight(200);
		
		chartPanel.setBounds(2, 2, 680, 400);
		this.add(chartPanel);
    	
		// With no layout manager, the setBounds calls decide placement: the 680x400 chart sits 2
		// pixels in from the corner of the 700x420 panel.
		this.setLayout(null);
		this.setBounds(2, 2, 700, 420);
	}
	
}
