/*
 * Builds a Swing window that charts sensor and audio recordings as JFreeChart time series and
 * replays them on a timer. initialize creates two sensor collections and one audio collection,
 * hands them to the chart panels, then places buttons and check boxes at fixed coordinates.
 * Opening a file builds a generator bound to those same collections. The display methods clear the
 * collections and add one empty series per selected channel and sensor, passing the selections on
 * to the sensor generator. play registers both generators as listeners of a 100 ms Swing timer, so
 * the expected order is open, then display, then play.
 */
package galmenex.gui;

import galmenex.dataSource.AudioDataGenerator;
import galmenex.dataSource.SensorCombinedDataGenerator;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import net.vellaren.swtvideo.viewer.Lausiv;
import net.vellaren.timing.ControlEvent;
import net.vellaren.timing.ControlEventListener;

import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public class VisualizationMain extends JFrame implements ControlEventListener
{	
	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JCheckBox jCBXDisplay = null;
	private JCheckBox jCBYDisplay = null;
	private JCheckBox jCBZDisplay = null;
	private JButton jBtnDisplaySensorData = null;
	private JButton jBtnOpenSensorData = null;
	/**
	 * Two collections shared by reference with scdp and scdg. Index 0 carries the x, y and z
	 * series and index 1 the alpha, beta and gama series, as filled by displaySensorData.
	 */
	private TimeSeriesCollection []sDatasets; 
	/**
	 * Stays null until a sensor file loads; the display button returns early while it is null.
	 */
	private SensorCombinedDataGenerator scdg = null;
	private SensorCombinedDataPanel scdp = null;
	
	/**
	 * Shared with adp and adg; displayAudioData refills it with a left and a right channel series.
	 */
	private TimeSeriesCollection aDataset=null;
	private AudioDataGenerator adg=null;
	private AudioDataPanel adp=null;
	
	/**
	 * Created on the first play call and reused afterwards, so later clicks only swap its
	 * listeners.
	 */
	private Timer timer = null;
	
	private JCheckBox jCBAlphaDisplay = null;
	private JCheckBox jCBBetaDisplay = null;
	private JCheckBox jCBGamaDisplay = null;
	private JButton jBtnOpenAudioFile = null;
	private JButton jBtnDisplayAudioWaveform = null;
	private JButton jBtnPlay = null;
	
	/**
	 * Each getter builds its component on the first call and returns the same instance afterwards.
	 * The bounds matter because the content pane has no layout manager. Only the X box starts
	 * selected, so a first display shows only x series unless more boxes are ticked.
	 */
	private JCheckBox getJCBXDisplay() {
		if (jCBXDisplay == null) {
			jCBXDisplay = new JCheckBox();
			jCBXDisplay.setBounds(new Rectangle(726, 71, 179, 27));
			jCBXDisplay.setText("Display X Dimensionl Data");
			jCBXDisplay.setSelected(true);
		}
		return jCBXDisplay;
	}
	/**
	 * This method initializes jCBYDisplay	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getJCBYDisplay() {
		if (jCBYDisplay == null) {
			jCBYDisplay = new JCheckBox();
			jCBYDisplay.setBounds(new Rectangle(727, 100, 171, 29));
			jCBYDisplay.setText("Display Y Dimension Data");
		}
		return jCBYDisplay;
	}
	/**
	 * This method initializes jCBZDisplay	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getJCBZDisplay() {
		if (jCBZDisplay == null) {
			jCBZDisplay = new JCheckBox();
			jCBZDisplay.setBounds(new Rectangle(727, 130, 169, 32));
			jCBZDisplay.setText("Display Z Dimension Data");
		}
		return jCBZDisplay;
	}
	/**
	 * This method initializes jBtnDisplaySensorData	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJBtnDisplaySensorData() {
		if (jBtnDisplaySensorData == null) {
			jBtnDisplaySensorData = new JButton();
			jBtnDisplaySensorData.setBounds(new Rectangle(721, 326, 162, 30));
			jBtnDisplaySensorData.setText("Display Sensor Data");
			jBtnDisplaySensorData.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {   									
					// Needed because displaySensorData calls setters on scdg; clicking before a
					// sensor file is opened does nothing.
					if (scdg == null)
						return;
					// The six boxes are read at click time, so changing a box takes effect only on
					// the next click.
					displaySensorData(jCBXDisplay.isSelected(), jCBYDisplay.isSelected(),
							jCBZDisplay.isSelected(),jCBAlphaDisplay.isSelected(),jCBBetaDisplay.isSelected(), jCBGamaDisplay.isSelected());  
				}
			});
		}
		return jBtnDisplaySensorData;
	}
	/**
	 * This method initializes jBtnOpenSensorData	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJBtnOpenSensorData() {
		if (jBtnOpenSensorData == null) {
			jBtnOpenSensorData = new JButton();
			jBtnOpenSensorData.setBounds(new Rectangle(735, 28, 159, 30));
			jBtnOpenSensorData.setText("Open Sensor Data File");
			jBtnOpenSensorData.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {  
					try
					{						
						// The generator is given the same array the panel charts from. If
						// construction throws, the exception is printed and scdg keeps its
						// previous value, since the assignment never happens.
						scdg = new SensorCombinedDataGenerator(sDatasets, "C:\\Time Series Visualization\\GalmeNex\\data\\sensors.txt");						
					}
					catch (Exception ex)
					{
						System.out.println(ex);
						return;
					}
					System.out.println("The sensor data has been loaded");
				}
			});
		}
		return jBtnOpenSensorData;
	}
	/**
	 * This method initializes jCBAlphaDisplay	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getJCBAlphaDisplay() {
		if (jCBAlphaDisplay == null) {
			jCBAlphaDisplay = new JCheckBox();
			jCBAlphaDisplay.setBounds(new Rectangle(724, 181, 129, 24));
			jCBAlphaDisplay.setText("Display Alpha data");
		}
		return jCBAlphaDisplay;
	}
	/**
	 * This method initializes jCBBetaDisplay	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getJCBBetaDisplay() {
		if (jCBBetaDisplay == null) {
			jCBBetaDisplay = new JCheckBox();
			jCBBetaDisplay.setBounds(new Rectangle(724, 219, 124, 24));
			jCBBetaDisplay.setText("Display Beta Data");
		}
		return jCBBetaDisplay;
	}
	/**
	 * This method initializes jCBGamaDisplay	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getJCBGamaDisplay() {
		if (jCBGamaDisplay == null) {
			jCBGamaDisplay = new JCheckBox();
			jCBGamaDisplay.setBounds(new Rectangle(724, 256, 131, 24));
			jCBGamaDisplay.setText("Display Gama Data");
		}
		return jCBGamaDisplay;
	}
	/**
	 * This method initializes jBtnOpenAudioFile	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJBtnOpenAudioFile() {
		if (jBtnOpenAudioFile == null) {
			jBtnOpenAudioFile = new JButton();
			jBtnOpenAudioFile.setBounds(new Rectangle(803, 450, 174, 32));
			jBtnOpenAudioFile.setText("Open Audio Data File");
			jBtnOpenAudioFile.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {  
					try
					{						
						// A failed load leaves adg unchanged, as with the sensor button. Unlike
						// openAudioFile, this does not rebuild the series; the waveform button
						// must be clicked afterwards.
						adg = new AudioDataGenerator(aDataset,"C:\\Time Series Visualization\\GalmeNex\\data\\speech_6749.wav");						
					}
					catch (Exception ex)
					{
						System.out.println(ex);
						return;
					}
					System.out.println("The audio data has been loaded");
				}
			});
		}
		return jBtnOpenAudioFile;
	}
	/**
	 * This method initializes jBtnDisplayAudioWaveform	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJBtnDisplayAudioWaveform() {
		if (jBtnDisplayAudioWaveform == null) {
			jBtnDisplayAudioWaveform = new JButton();
			jBtnDisplayAudioWaveform.setBounds(new Rectangle(803, 496, 178, 33));
			jBtnDisplayAudioWaveform.setText("Display Audio Waveform");
			jBtnDisplayAudioWaveform.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {  
					// No guard is needed here because displayAudioData touches only aDataset, not
					// adg.
					displayAudioData();
				}
			});
		}
		return jBtnDisplayAudioWaveform;
	}
	
	/**
	 * This method initializes jBtnPlay	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJBtnPlay() {
		if (jBtnPlay == null) {
			jBtnPlay = new JButton();
			jBtnPlay.setBounds(new Rectangle(804, 561, 162, 36));
			jBtnPlay.setText("Play");
			jBtnPlay.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {  
					// Passes the button's current caption, which play uses to decide between
					// starting and stopping.
					play(((JButton)e.getSource()).getText()); 
				}
			});
		}
		return jBtnPlay;
	}
	
	/**
	 * Launches this application
	 */
	public static void main(String[] args) {
		// Frame construction and display run on the event dispatch thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				VisualizationMain thisClass = new VisualizationMain();
				thisClass.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				thisClass.setVisible(true);
			}
		});
	}

	/**
	 * This is the default constructor
	 */
	public VisualizationMain() {
		super();
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.setSize(1000, 956);
		this.setTitle("Audio and Sensor Data Replay");
		
		//initialize the data sets, and visualization panels
		sDatasets = new TimeSeriesCollection[2];
		// Both collections must exist before the panel is built. The panel receives this array,
		// and displaySensorData later clears and refills these same objects rather than replacing
		// them.
		sDatasets[0] =new TimeSeriesCollection();
		sDatasets[1] =new TimeSeriesCollection();
		scdp = new SensorCombinedDataPanel(sDatasets);	
		
		aDataset=new TimeSeriesCollection();
		adp = new AudioDataPanel(aDataset);	
		
		// getJContentPane also creates every check box, which openSensorFile and the button
		// handlers read directly through the fields.
		this.setContentPane(getJContentPane());
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setSize(new Dimension(1200, 800));
			// With no layout manager, each component's setBounds call fixes its position. The
			// sensor chart takes the top-left 720x420 area, and the audio chart has the same size
			// starting at y 450.
			jContentPane.setLayout(null);
			jContentPane.add(getJCBXDisplay(), null);
			jContentPane.add(getJCBYDisplay(), null);
			jContentPane.add(getJCBZDisplay(), null);
			jContentPane.add(getJBtnDisplaySensorData(), null);
			
			//add the panel for sensor data	
			
			jContentPane.add(scdp, null);
			scdp.setBounds(2, 2, 720, 420);
			
			//add the panel for audio data			
			jContentPane.add(adp, null); 
			adp.setBounds(2, 450, 720, 420);
			
			jContentPane.add(getJBtnOpenSensorData(), null);
			jContentPane.add(getJCBAlphaDisplay(), null);
			jContentPane.add(getJCBBetaDisplay(), null);
			jContentPane.add(getJCBGamaDisplay(), null);
			jContentPane.add(getJBtnOpenAudioFile(), null);
			jContentPane.add(getJBtnDisplayAudioWaveform(), null);
			jContentPane.add(getJBtnPlay(), null);
		}
		return jContentPane;
	}

	public void controlEventPerformed(ControlEvent c)
	{	
		if(Lausiv.masterTime.isPlaying())
		{			
			
		}		
	}
	 
	
	/**
	 * Loads a caller-chosen audio file and immediately rebuilds the two channel series. Any
	 * exception, including one from the rebuild, is printed and the success message is skipped.
	 */
	public void openAudioFile(String fileName)
	{
		try
		{						
			adg = new AudioDataGenerator(aDataset, fileName);	
			
			this.displayAudioData();
		}
		catch (Exception ex)
		{
			System.out.println(ex);
			return;
		}
		System.out.println("The audio data has been loaded");
	}
	
public void openSensorFile(String fileName)
    {
    	try
    	{						
    		scdg = new SensorCombinedDataGenerator(sDatasets, fileName);
    		// Rebuilds the series from the current check box states right after loading, so the
    		// caller needs no separate display step.
    		this.displaySensorData(this.jCBXDisplay.isSelected(),this.jCBYDisplay.isSelected(),
				this.jCBZDisplay.isSelected(),
				this.jCBAlphaDisplay.isSelected(),this.jCBBetaDisplay.isSelected(), this.jCBGamaDisplay.isSelected());
    	}
    	catch (Exception ex)
    	{
    		System.out.println(ex);
    		return;
    	}
    	System.out.println("The sensor data has been loaded");
    }
	
	/**
	 * initialize the sensor data panel, and add all fields into it
	 * 
	 * */
	private void displaySensorData(boolean isXDisplay, boolean isYDisplay, boolean isZDisplay,  
		boolean isADisplay, boolean isBDisplay, boolean isCDisplay )
	{	
		 // JFreeChart counts item age in the series' time periods. With Millisecond periods this
		 // keeps roughly the last 2000 ms of points, which gives a scrolling window.
		 int maxItemAge = 2000; // milliseconds
		 
		 TimeSeries sensor=null; 
		 
		 // Both collections are emptied first, so a repeated call replaces the series instead of
		 // appending duplicates.
		 sDatasets[0].removeAllSeries();
		 sDatasets[1].removeAllSeries();
		 
		 // Each selected quantity adds two series, first sensor then second. They go in the fixed
		 // order x, y, z into collection 0 and alpha, beta, gama into collection 1. Example: with
		 // X and Z ticked, collection 0 holds x-first, x-second, z-first and z-second at indices 0
		 // to 3, and collection 1 is empty.
		 if(isXDisplay)
			{				
				sensor = new TimeSeries( "x of the first sensor", Millisecond.class );
				sensor.setMaximumItemAge(maxItemAge);
				sDatasets[0].addSeries(sensor);

				sensor = new TimeSeries( "x of the second sensor", Millisecond.class );
				sensor.setMaximumItemAge(maxItemAge);
				sDatasets[0].addSeries(sensor);
			}
			
			if(isYDisplay)
			{			
				sensor = new TimeSeries( "y of the first sensor", Millisecond.class );
				sensor.setMaximumItemAge(maxItemAge);
				sDatasets[0].addSeries(sensor);

				sensor = new TimeSeries( "y of the second sensor", Millisecond.class );
				sensor.setMaximumItemAge(maxItemAge);
				sDatasets[0].addSeries(sensor);
			}
			
			if(isZDisplay)
			{			
				sensor = new TimeSeries( "z of the first sensor", Millisecond.class );
				sensor.setMaximumItemAge(maxItemAge);
				sDatasets[0].addSeries(sensor);

				sensor = new TimeSeries( "z of the second sensor", Millisecond.class );
				sensor.setMaximumItemAge(maxItemAge);
				sDatasets[0].addSeries(sensor);
			}
			
			
			if(isADisplay)
			{			
				sensor = new TimeSeries( "alpha of the first sensor", Millisecond.class );
				sensor.setMaximumItemAge(maxItemAge);
				sDatasets[1].addSeries(sensor);

				sensor = new TimeSeries( "alpha of the second sensor", Millisecond.class );
				sensor.setMaximumItemAge(maxItemAge);
				sDatasets[1].addSeries(sensor);
			}
			
			if(isBDisplay)
			{			
				sensor = new TimeSeries( "beta of the first sensor", Millisecond.class );
				sensor.setMaximumItemAge(maxItemAge);
				sDatasets[1].addSeries(sensor);

				sensor = new TimeSeries( "beta of the second sensor", Millisecond.class );
				sensor.setMaximumItemAge(maxItemAge);
				sDatasets[1].addSeries(sensor);
			}
			
			if(isCDisplay)
			{			
				sensor = new TimeSeries( "gama of the first sensor", Millisecond.class );
				sensor.setMaximumItemAge(maxItemAge);
				sDatasets[1].addSeries(sensor);

				sensor = new TimeSeries( "gama of the second sensor", Millisecond.class );
				sensor.setMaximumItemAge(maxItemAge);
				sDatasets[1].addSeries(sensor);
			}
			
			// The generator gets the same six flags, which tell it which series exist and in what
			// order they were added. These calls must stay in step with the blocks above.
			scdg.setXDisplay(isXDisplay);
			scdg.setYDisplay(isYDisplay);
			scdg.setZDisplay(isZDisplay);
			scdg.setADisplay(isADisplay);
			scdg.setBDisplay(isBDisplay);
			scdg.setCDisplay(isCDisplay);
			
			scdp = new SensorCombinedDataPanel(sDatasets);		
	}	
	
	/**
	 * initialize the audio data panel
	 * 
	 * */
	private void displayAudioData()
	{	
		    
		 int maxItemAge = 2000; // milliseconds
		 
		 TimeSeries sensor=null;		 
		 
		 // Clearing first keeps exactly two series, left channel at index 0 and right at index 1,
		 // however often the button is clicked.
		 aDataset.removeAllSeries();
		 
		 sensor = new TimeSeries( "waveform of Left Channel", Millisecond.class );
		 sensor.setMaximumItemAge(maxItemAge);
		 aDataset.addSeries(sensor);

		 sensor = new TimeSeries( "waveform of Right Channel", Millisecond.class );
		 sensor.setMaximumItemAge(maxItemAge);
		 aDataset.addSeries(sensor);
			
		 adp = new AudioDataPanel(aDataset);
		 adp.setSize(new Dimension(1200, 430));		
	}	
	
	private void play(String textOfButton)
	{
		// Created once with a 100 ms delay and no listener; the generators are attached just
		// below.
		if(timer==null)//initially timer is null
			timer = new Timer(100, null);
		// All listeners are removed before the two generators are re-added. This stops repeated
		// Play and Stop clicks from registering a generator twice, and lets a generator replaced
		// by reopening a file take over from the old one.
		for (java.awt.event.ActionListener l : timer.getActionListeners())
			timer.removeActionListener(l);
		timer.addActionListener(scdg);	
		timer.addActionListener(adg);
		// The caption doubles as the play state. Play starts the timer and flips the caption to
		// Stop; Stop halts it and flips it back. Any other caption changes nothing.
		if(textOfButton.equalsIgnoreCase("Play")==true)
		{		
			timer.start();
			jBtnPlay.setText("Stop");
		} 
		else if(textOfButton.equalsIgnoreCase("Stop")==true)
		{
			timer.stop();
			jBtnPlay.setText("Play");
		}
	}
}
