/*
 * A composite that shows the master playback time and frame number, and turns button, radio and
 * slider actions into playback control events. A LightweightAniTimer ticks every UPDATE_INTERVAL.
 * On the UI thread, each tick reads Lausiv.masterTime to refresh the labels and the position
 * slider, and to rebound the slider when the time range changes. User actions go through
 * EventRelay to fireEvent, which builds a PlaybackControlEvent and notifies listeners registered
 * under PLAYBACK_EVENTS. The slider works in media time through a ScaleTranslater, and a
 * mouse-down/up flag keeps ticks from moving it during a drag.
 */
package net.vellaren.swtvideo;

import galmenex.event.TimeRangeChangeEvent;
import galmenex.event.TimeRangeChangeListener;
import galmenex.util.Axis;

import net.vellaren.swtvideo.events.PlaybackControl;
import net.vellaren.swtvideo.events.PlaybackControlEvent;
import net.vellaren.swtvideo.viewer.Lausiv;
import net.vellaren.timing.AniEvent;
import net.vellaren.timing.LightweightAniEventListener;
import net.vellaren.timing.LightweightAniTimer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * A widget that gives some playback controls to the global state and displays
 * the current playback time and frame number.
 */
public class MasterTimeViewer extends Composite implements 
	LightweightAniEventListener, TimeRangeChangeListener {


	/**
	 * Interval handed to the LightweightAniTimer; each tick calls animationEventPerformed, which
	 * refreshes the labels and the slider.
	 */
	private static final int UPDATE_INTERVAL = 100;

	/**
	 * Custom SWT event type used both by fireEvent's notifyListeners and by
	 * addPlaybackControlListener's addListener, so the two calls must keep using this same value.
	 */
	public final static int PLAYBACK_EVENTS = 1;

	private ToolBar toolBar = null;
	private ToolBar rateToolBar = null;
	private Scale positionScale = null;
	/**
	 * True from mouse-down to mouse-up on the position slider; while it is set, timer ticks leave
	 * the slider position and bounds untouched.
	 */
	private boolean positionIsAdjusting = false;

	/**
	 * Converts between slider ticks and media time; SEEK events read the time through it, and
	 * timer ticks write the time and bounds through it.
	 */
	private ScaleTranslater translatedTime;

	private LightweightAniTimer timer;

	private ToolItem pauseButton;

	private ToolItem playButton;

	/**
	 * Range last applied to the slider. Starting at {-1, -1} makes the first tick whose range
	 * differs rebound the slider.
	 */
	private long [] lastTimeRange = new long [] { -1, -1 };

	private Label timeLabel;

	private Label frameLabel;

	private ToolItem rateNeg1;

	private ToolItem rateNegHalf;

	private ToolItem rateNegQuart;

	private ToolItem rateQuart;

	private ToolItem rateHalf;

	private ToolItem rate1;

	private ToolItem rate1andHalf;

	private ToolItem rate2;
	
	public MasterTimeViewer(Composite parent, int style) {
		super(parent, style);
		initialize();
		// The timer is started only after initialize, so the labels and slider exist before the
		// first tick. It is stopped when the composite is disposed.
		timer = new LightweightAniTimer(UPDATE_INTERVAL,this);
		timer.startTimer();
		addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				timer.stopTimer();
			}
			
		});
	}

	private void initialize() {
		GridLayout gridLayout = new GridLayout();
		// Five columns: the main toolbar spans all 5. The next row is the position caption, time
		// label and slider (span 3), giving 1+1+3=5. The last row is the frame caption, frame
		// label, speed caption and rate toolbar (span 2), giving 1+1+1+2=5.
		gridLayout.numColumns = 5;
		
		setLayout(gridLayout);
		setSize(new Point(600, 200));
		
		createToolBar();

		GridData positionScaleGridData = new GridData();
		positionScaleGridData.grabExcessHorizontalSpace = false;
		positionScaleGridData.verticalAlignment = GridData.CENTER;
		positionScaleGridData.horizontalSpan = 3;
		positionScaleGridData.horizontalAlignment = GridData.FILL;

		Label playbackPositionLabel = new Label(this,SWT.NONE);
		playbackPositionLabel.setText("Playback position");
		
		
		timeLabel = new Label(this,SWT.BORDER);
		timeLabel.setText("8:88.888");
		FontData [] origData = timeLabel.getFont().getFontData();
		// The first FontData of the label's current font is reused with its height raised by 4
		// points, so for example 9 becomes 13.
		FontData newData = origData[0];
		newData.setHeight(origData[0].getHeight() + 4);
		final Font biggerFont = new Font(getDisplay(),newData);
		// The bigger font is shared by timeLabel and frameLabel, so the composite owns it and
		// disposes it when the composite itself is disposed.
		addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				biggerFont.dispose();
			}
			
		});
		timeLabel.setFont(biggerFont);

		positionScale = new Scale(this, SWT.NONE);
		positionScale.setLayoutData(positionScaleGridData);
		// Each selection event from the slider sends SEEK, carrying the time that getTime converts
		// back from the slider position.
		positionScale.addSelectionListener(new EventRelay(PlaybackControl.SEEK));
		// Starts as an identity mapping over 0..1. Real bounds arrive through updateTimeRange on
		// the first tick whose range differs from lastTimeRange.
		translatedTime = new ScaleTranslater(1, 0, 0, 1, positionScale);
		positionScale.addMouseListener(new MouseListener() {

			@Override
			public void mouseDoubleClick(MouseEvent e) {
			}

			@Override
			public void mouseDown(MouseEvent e) {
				// The assertions require presses and releases to alternate. With assertions
				// enabled, a second mouse-down without a mouse-up fails here.
				assert (!positionIsAdjusting);
				positionIsAdjusting = true;
			}

			@Override
			public void mouseUp(MouseEvent e) {
				assert (positionIsAdjusting);
				positionIsAdjusting = false;
			}

		});

		
		Label frameDesc = new Label(this,SWT.NONE);
		frameDesc.setText("Frame Number");
				
		frameLabel = new Label(this,SWT.BORDER);
		frameLabel.setText("000000");
		frameLabel.setFont(biggerFont);
		
		Label speedLabel = new Label(this,SWT.NONE);
		speedLabel.setText("Playback speed");
		
		createRateToolbar();
	}



	
	
	
	/**
	 * This method initializes toolbar
	 * 
	 */
	private void createToolBar() {

		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.verticalAlignment = GridData.CENTER;
		gridData.horizontalSpan = 5;
		gridData.horizontalAlignment = GridData.FILL;
		toolBar = new ToolBar(this, SWT.NONE);
		toolBar.setLayoutData(gridData);

		ToolItem seekStartItem = new ToolItem(toolBar, SWT.PUSH);
		seekStartItem.setText("|<<");
		seekStartItem.addSelectionListener(new EventRelay(PlaybackControl.SEEK_START));

		ToolItem frameBackItem = new ToolItem(toolBar, SWT.PUSH);
		frameBackItem.setText("<F");
		frameBackItem.addSelectionListener(new EventRelay(PlaybackControl.FRAME_BACK));

		pauseButton = new ToolItem(toolBar, SWT.PUSH);
		pauseButton.setText(" || ");
		pauseButton.addSelectionListener(new EventRelay(PlaybackControl.PAUSE));
				
		playButton = new ToolItem(toolBar, SWT.PUSH);
		playButton.setText("Play");
		playButton.addSelectionListener(new EventRelay(PlaybackControl.PLAY));

		ToolItem frameForwardItem = new ToolItem(toolBar, SWT.PUSH);
		frameForwardItem.setText("F>");
		frameForwardItem.addSelectionListener(new EventRelay(PlaybackControl.FRAME_FORWARD));

		ToolItem seekEndItem = new ToolItem(toolBar, SWT.PUSH);
		seekEndItem.setText(">>|");
		seekEndItem.addSelectionListener(new EventRelay(PlaybackControl.SEEK_END));

		// The three radio items form one group in this toolbar, with the normal range selected at
		// start. Selecting one sends its range event.
		ToolItem naturalRangeItem = new ToolItem(toolBar, SWT.RADIO);
		naturalRangeItem.setText("Normal time range");
		naturalRangeItem
				.addSelectionListener(new EventRelay(PlaybackControl.NATURAL_TIME_RANGE));
			
		naturalRangeItem.setSelection(true);

		ToolItem graphRangeItem = new ToolItem(toolBar, SWT.RADIO);
		graphRangeItem.setText("Track Overview");
		graphRangeItem
				.addSelectionListener(new EventRelay(PlaybackControl.GRAPH_TIME_RANGE));
			
		ToolItem eventRangeItem = new ToolItem(toolBar, SWT.RADIO);
		eventRangeItem.setText("Track event browser");
		eventRangeItem
				.addSelectionListener(new EventRelay(PlaybackControl.EVENT_TIME_RANGE));
			
		new ToolItem(toolBar, SWT.SEPARATOR);
	}

	/**
	 * The payload depends on the type: SEEK carries the slider time as a Long, SET_SPEED carries
	 * the selected speed as a Float, and all others carry none. notifyListeners delivers the event
	 * immediately to every PLAYBACK_EVENTS listener.
	 */
	private void fireEvent(PlaybackControl type) {
		PlaybackControlEvent event;
		if (type == PlaybackControl.SEEK) {
			event = new PlaybackControlEvent(type,getTime());
		} else if (type == PlaybackControl.SET_SPEED) {
			event = new PlaybackControlEvent(type,Float.valueOf(getSpeed()));
		} else {
			event = new PlaybackControlEvent(type);
		}
		notifyListeners(PLAYBACK_EVENTS, event);

	}

	/**
	 * Checks the rate items from -1x up to 2x and returns the value of the first one selected. For
	 * example, with only ".5x" selected it returns 0.5f; with none selected it falls back to 1.0f.
	 */
	private float getSpeed() {
		if (rateNeg1.getSelection()) {
			return -1f;
		}
		if (rateNegHalf.getSelection()) {
			return -.5f;
		}
		if (rateNegQuart.getSelection()) {
			return -.25f;
		}
		if (rateQuart.getSelection()) {
			return .25f;
		}
		if (rateHalf.getSelection()) {
			return .5f;
		}
		if (rate1.getSelection()) {
			return 1f;
		}
		if (rate1andHalf.getSelection()) {
			return 1.5f;
		}
		if (rate2.getSelection()) {
			return 2f;
		}
		return 1.0f;
	}

	/**
	 * Converts the slider position back to media time and casts it, truncating toward zero, to a
	 * long.
	 */
	private Long getTime() {
		return (long)translatedTime.getSelection();
	}

	private void setTimeLabel(long newTime) {		
		// The time is passed to Axis.convertToTimeStamp as its decimal string.
		timeLabel.setText(Axis.convertToTimeStamp(""+newTime));
	}
	
	private void setTimeSlider(long newTime) {
		translatedTime.setSelection(newTime);
	}

	public void updateTimeRange(TimeRangeChangeEvent evt) {
		updateTimeRange(evt.getBeginTime(),evt.getEndTime());
	}

	/**
	 * setBounds rebounds the slider and also moves its selection to beginTime.
	 */
	public void updateTimeRange(long beginTime, long endTime) {	
		translatedTime.setBounds(beginTime,endTime);
	}

	@Override
	public void animationEventPerformed(AniEvent event) {
		// Returns early so nothing is queued for a disposed widget or display.
		if (isDisposed() || getDisplay().isDisposed()) {
			return;
		}
		// asyncExec runs the update later on the display's UI thread, where SWT widgets may be
		// accessed. The widget can be disposed by then, hence the second check inside.
		getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (!isDisposed()) {
					long mediaTime = Lausiv.masterTime.getTime();
					int frameNumber = Lausiv.masterTime.getFrameNumber();
					setTimeLabel(mediaTime);
					setFrameLabel(frameNumber);
					// Leave the slider alone while the user is dragging it
					if (!positionIsAdjusting) {
						// The slider is set before the range check. If the range changes on this
						// tick, setBounds below moves the selection to the range start, and the
						// next tick puts it back at the media time.
						setTimeSlider(mediaTime);
						
						long [] newTimeRange = Lausiv.masterTime.getTimeRange();
					
						if (newTimeRange == null) {
							throw new NullPointerException("HEEEEEERE!");
						}
						
						// Only a changed range rebounds the slider, because setBounds also resets
						// the selection; the two ends are compared value by value.
						if (lastTimeRange[0] != newTimeRange[0] ||
								lastTimeRange[1] != newTimeRange[1]) {
							updateTimeRange(newTimeRange[0],newTimeRange[1]);
						}
						lastTimeRange = newTimeRange;
						
					}
				}
			}
		});
	}

	protected void setFrameLabel(int frameNumber) {
		frameLabel.setText(""+frameNumber);
		
	}

	
	/**
	 * This method initializes rateToolBar
	 * 
	 */
	private void createRateToolbar() {
		
		// The rate toolbar takes the remaining 2 columns of the last grid row.
		GridData rateGridData = new GridData();
		rateGridData.grabExcessHorizontalSpace = false;
		rateGridData.verticalAlignment = GridData.CENTER;
		rateGridData.horizontalSpan = 2;
		rateGridData.horizontalAlignment = GridData.FILL;
		rateToolBar = new ToolBar(this, SWT.NONE);
		rateToolBar.setLayoutData(rateGridData);
		
		// All eight radio items form one group and send SET_SPEED, and fireEvent reads whichever
		// item is selected rather than the item that fired. SWT notifies both the deselected and
		// the newly selected radio item, so one click can send SET_SPEED twice with the same
		// speed.
		rateNeg1 = new ToolItem(rateToolBar,SWT.RADIO);
		rateNeg1.setText("-1x");
		rateNeg1.addSelectionListener(new EventRelay(PlaybackControl.SET_SPEED));
		
		rateNegHalf = new ToolItem(rateToolBar,SWT.RADIO);
		rateNegHalf.setText("-.5x");
		rateNegHalf.addSelectionListener(new EventRelay(PlaybackControl.SET_SPEED));
		
		rateNegQuart = new ToolItem(rateToolBar,SWT.RADIO);
		rateNegQuart.setText("-.25x");
		rateNegQuart.addSelectionListener(new EventRelay(PlaybackControl.SET_SPEED));
		
		rateQuart = new ToolItem(rateToolBar,SWT.RADIO);
		rateQuart.setText(".25x");
		rateQuart.addSelectionListener(new EventRelay(PlaybackControl.SET_SPEED));
		
		rateHalf = new ToolItem(rateToolBar,SWT.RADIO);
		rateHalf.setText(".5x");
		rateHalf.addSelectionListener(new EventRelay(PlaybackControl.SET_SPEED));
		
		rate1 = new ToolItem(rateToolBar,SWT.RADIO);
		rate1.setText("1x");
		rate1.addSelectionListener(new EventRelay(PlaybackControl.SET_SPEED));
		// With 1x selected at start, getRate returns 1.0 right after construction;
		// VideoPlaybackSystem copies that value into the master time.
		rate1.setSelection(true);
		
		rate1andHalf = new ToolItem(rateToolBar,SWT.RADIO);
		rate1andHalf.setText("1.5x");
		rate1andHalf.addSelectionListener(new EventRelay(PlaybackControl.SET_SPEED));
		
		rate2 = new ToolItem(rateToolBar,SWT.RADIO);
		rate2.setText("2x");
		rate2.addSelectionListener(new EventRelay(PlaybackControl.SET_SPEED));
	}
	
	/**
	 * Binds one fixed PlaybackControl type to a widget, so any selection of that widget just calls
	 * fireEvent with that type.
	 */
	private class EventRelay extends SelectionAdapter {

		private PlaybackControl eventType;

		private EventRelay(PlaybackControl eventType) {
			this.eventType = eventType;
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			fireEvent(eventType);
		}
	}

	/**
	 * Public counterpart of getSpeed, with the same order and values. For example, the default 1x
	 * selection gives 1f, and no selection also gives 1.0f.
	 */
	public float getRate() {
		if (rateNeg1.getSelection()) {
			return -1f;
		}
		if (rateNegHalf.getSelection()) {
			return -.5f;
		}
		if (rateNegQuart.getSelection()) {
			return -.25f;
		}
		if (rateQuart.getSelection()) {
			return .25f;
		}
		if (rateHalf.getSelection()) {
			return .5f;
		}
		if (rate1.getSelection()) {
			return 1f;
		}
		if (rate1andHalf.getSelection()) {
			return 1.5f;
		}
		if (rate2.getSelection()) {
			return 2f;
		}
		return 1.0f;
	}
	
	/**
	 * Each listener receives, as its Event, the PlaybackControlEvent built by fireEvent.
	 */
	public void addPlaybackControlListener(Listener playbackControlListener) {
		addListener(PLAYBACK_EVENTS,playbackControlListener);
	}

}
