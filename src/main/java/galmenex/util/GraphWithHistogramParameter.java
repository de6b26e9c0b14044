package galmenex.util;

public class GraphWithHistogramParameter extends GraphParameter
{
	public static final int		RECTANGLE_HIGH			= 10;
	public static final int		RECTANGLE_INTERVAL	= 2;
	private  int	rectangle_height;
	private  int	rectangle_interval;

	public GraphWithHistogramParameter()
	{
		// default values are set in setDefault()
	}

	/**
	 * @param binNumber	Number of bins.
	 * @param height 	Height of the whole Graph.
	 */
	public GraphWithHistogramParameter( int binNumber, int height)
	{
		// Bin counts of zero or below leave the rectangle height unchanged, which avoids dividing
		// by zero.
		if ( binNumber>0)
			rectangle_height = (height - top_offset-bottom_offset)/binNumber - rectangle_interval;
	}

	/**
	 * Set default values including those inherited
	 */
	protected void setDefault()
	{
		// superclass first, then self
		super.setDefault();
		// Subclasses override setDefault and must call super first, so inherited defaults exist
		// before their own.
		rectangle_height = RECTANGLE_HIGH;
		rectangle_interval = RECTANGLE_INTERVAL;
	}

	/**
	 * @param rectangleHeight	The rectangle_height to set.
	 */
	public void setRectangleHeight( int rectangleHeight)
	{
		rectangle_height = rectangleHeight;
	}

	/**
	 * @return	Returns the rectangle_height.
	 */
	public int getRectangleHeight()
	{
		return rectangle_height;
	}

	/**
	 * @param rectangleInterval	The rectangleInterval to set.
	 */
	public void setRectangleInterval( int rectangleInterval)
	{
		rectangle_interval = rectangleInterval;
	}

	/**
	 * @return	Returns the rectangle_interval.
	 */
	public int getRectangleInterval()
	{
		return rectangle_interval;
	}

}
