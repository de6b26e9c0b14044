/*
 * Holds four margin offsets for a graph: top, bottom, left and right. Each starts at its default
 * constant, 10, 20, 40 and 10, and any int value can be set later without range checks.
 */
package galmenex.util;

public class GraphParameter {

	/**
	 * Default values
	 */
	public static final int TOP_OFFSET = 10;
	public static final int BOTTOM_OFFSET = 20;
	public static final int LEFT_OFFSET = 40; 
	public static final int RIGHT_OFFSET = 10;
	
	/**
	 * Here we save the parameters
	 */
	protected int top_offset, bottom_offset, left_offset, right_offset;
	
	public GraphParameter(){
		setDefault();
	}
	
	/**
	 * Protected so subclasses can restore all four offsets to their defaults.
	 */
	protected void setDefault() {
		top_offset = TOP_OFFSET;
		bottom_offset = BOTTOM_OFFSET;
		left_offset = LEFT_OFFSET;
		right_offset = RIGHT_OFFSET;
	}

	public void setTopOffset(int topOffset) {
		this.top_offset = topOffset;
	}

	public int getTopOffset() {
		return top_offset;
	}

	public void setBottomOffset(int bottomOffset) {
		this.bottom_offset = bottomOffset;
	}

	public int getBottomOffset() {
		return bottom_offset;
	}

	public void setLeftOffset(int leftOffset) {
		this.left_offset = leftOffset;
	}

	public int getLeftOffset() {
		return left_offset;
	}

	public void setRightOffset(int rightOffset) {
		this.right_offset = rightOffset;
	}

	public int getRightOffset() {
		return right_offset;
	}

}
