package net.vellaren.swtvideo.viewer;

import galmenex.util.Axis;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * A panel for showing an image as a component.  This class also
 * handles drawing time stamps and modifying visual components based
 * on event settings.
 */
public class ImageCanvas extends Canvas implements PaintListener {
	
	/**
	 * The image currently displayed.
	 */
	private ImageData currentImageData;
	
	/**
	 * The image we're trying to show, if it differs from the current
	 * image.
	 */
	private ImageData newImageData;
	
	/**
	 * The current image to display.
	 */
	private Image currentImage;
	
	/**
	 * Whether the component needs to be redrawn
	 */
	private boolean updated;
	
	/**
	 * The time the new frame corresponds to.
	 */
	private long newFrameTime;
	
	/**
	 * Whether to draw the time stamp onto each frame.
	 */
	private boolean drawTimeStamps;
	
	/**
	 * The list of colors currently active that should be overlaid
	 * onto the image.  
	 */
	private Vector<Color> highlightColors;
	
	/**
	 * The menu item responsible for muting the video.
	 */
	private MenuItem videoMuteItem;

 	/**
 	 * Whether this component is to be rendered blank. 
 	 */
	private boolean videoMuted = false;
	
	/**
	 * Create a new image canvas as a child of the given parent
	 * using the given style.  The style parameter will automatically
	 * have SWT.DOUBLE_BUFFERED bitwise OR'd with it.
	 * @param parent The parent of this ImageCanvas.
	 * @param style The style parameters, without the setting of SWT.DOUBLE_BUFFERED.
	 */
	public ImageCanvas(Composite parent, int style) {
		this(parent, style, true);
	}
	
	/**Create a new image canvas as a child of the given parent
	 * using the given style.  The style parameter will automatically
	 * have SWT.DOUBLE_BUFFERED bitwise OR'd with it.
	 * @param parent The parent of this ImageCanvas.
	 * @param style The style parameters, without the setting of SWT.DOUBLE_BUFFERED.
	 * @param drawTimeStamps Whether to draw the time stamp on the scene
	 * automatically.
	 */
	public ImageCanvas(Composite parent, int style, boolean drawTimeStamps) {
		// Double buffering is always added, so the scaled frame and its color overlays are
		// composed off screen before they appear.
		super(parent, style | SWT.DOUBLE_BUFFERED);
		
		newImageData = null;
		currentImageData = null;
		currentImage = null;
		addPaintListener(this);		
		this.drawTimeStamps = drawTimeStamps;
		
		createContextMenu();
	}
	
	/**
	 * The check item's state is copied into videoMuted on every selection. Callers read it through
	 * isVideoMuted.
	 */
	private void createContextMenu() {
		Menu contextMenu = new Menu(getShell(), SWT.POP_UP);

		videoMuteItem = new MenuItem(contextMenu, SWT.CHECK);
		videoMuteItem.setText("Mute Video");
		videoMuteItem.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {}
			public void widgetSelected(SelectionEvent e) {
				// Toggle video mute
				videoMuted = videoMuteItem.getSelection();
			}
		});
		
		setMenu(contextMenu);
	}
	
	/**
	 * Frames are only turned into an Image here, so Image creation and disposal stay on the UI
	 * thread. Every pending update disposes the previous Image, even when the new data is null.
	 */
	public void paintControl(PaintEvent e) {
		//If we need a new image, get it drawn first
		if(updated) {
			if(currentImage != null) {
				// Without this, each replaced frame would keep its OS image handle.
				currentImage.dispose();
			}
			
			if(newImageData != null) {
				//Get the new image
				currentImage = new Image(getDisplay(), newImageData);
				
				//Draw time stamp onto the image.
				if(drawTimeStamps) {
					// The stamp is drawn into the image at image pixel (5,5), so it is scaled
					// together with the frame.
					GC drawImage = new GC(currentImage);
					drawImage.drawText(Axis.convertToTimeStamp(newFrameTime+""), 5,5);
					drawImage.dispose();
				}
			}else {
				currentImage = null;
			}
			
			// Remembering the shown data lets setImageData skip the same object passed again.
			currentImageData = newImageData;
			newImageData = null;
			updated = false;
		}
		
		if(currentImage != null) {			
			Rectangle imgBounds       = currentImage.getBounds();
			Rectangle componentBounds = getClientArea();
			Rectangle drawBounds      = computeDrawBounds(imgBounds, componentBounds);
			e.gc.drawImage(currentImage, 
					imgBounds.x, imgBounds.y, imgBounds.width, imgBounds.height,
					drawBounds.x, drawBounds.y, drawBounds.width, drawBounds.height);
			
			//If colors are selected, overlay those colors now.
			if(highlightColors != null && !highlightColors.isEmpty()) {
				
				// Alpha 80 of 255 is about 31% opacity. Each color fills the same area, so several
				// active colors stack. The background and alpha are restored afterwards for later
				// drawing on this GC.
				Color oldColor = e.gc.getBackground();
				e.gc.setAlpha(80);
				for(int i = 0; i < highlightColors.size(); i++) {
					e.gc.setBackground(highlightColors.get(i));
					e.gc.fillRectangle(drawBounds);
				}
				e.gc.setBackground(oldColor);
				e.gc.setAlpha(255);
			}
		}
	}
	
	/**
	 * Compute how the image should be drawn onto the component client area.
	 * @param imageBounds The bounds of the image we're trying to draw.
	 * @param componentBounds The client area we're drawing into.
	 * @return The rectangle within the client area where the image belongs.
	 *   Always has its upper left coordinate at that of the component.
	 */
	private Rectangle computeDrawBounds(Rectangle imageBounds, Rectangle componentBounds) {
		//Determine most appropriate uniform scaling
		double widthRatio         = ((double)componentBounds.width)/imageBounds.width;
		// The smaller ratio fits the whole image without distortion. For example, a 640x480 image
		// in an 800x800 area gives ratios 1.25 and 1.667, so it is drawn 800x600 at the area's top
		// left. The int casts round down.
		double heightRatio        = ((double)componentBounds.height)/imageBounds.height;
		double constrainingRatio  = Math.min(widthRatio, heightRatio);
		
		Rectangle drawBounds = new Rectangle(componentBounds.x, componentBounds.y, 
				(int)(imageBounds.width*constrainingRatio),
				(int)(imageBounds.height*constrainingRatio));
		return drawBounds;
	}
	
	/**
	 * Update the image displayed on this component.
	 * @param data The new image to show.
	 * @param frameTime The time corresponding to the given frame.
	 */
	public void setImageData(ImageData data, long frameTime) {
		// This is an identity check. Passing the same ImageData object again causes no rebuild,
		// even with a new frameTime, so the stamp keeps the earlier time.
		if(data == currentImageData) {
			return;
		}
		
		newImageData = data;
		newFrameTime = frameTime;
		updated = true;
		// This only queues a paint; paintControl builds the image.
		redraw();
	}
	
	/**
	 * Set the current event colors to overlay onto the image.
	 * @param activeColors The currently active colors.
	 */
	public void setEventHighlight(Vector<Color> activeColors) {
		// A null argument throws NullPointerException. Vector equality compares elements in order.
		// The list is kept by reference, so the caller's later changes show on the next paint.
		if(!activeColors.equals(this.highlightColors)) {
			redraw();
		}
		
		this.highlightColors = activeColors;
	}
	
	/**
	 * Query whether this component is muted.
	 * @return true if the image is muted.
	 */
	public boolean isVideoMuted() {
		return videoMuted;
	}
}
