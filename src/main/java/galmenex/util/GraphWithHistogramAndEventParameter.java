/*
 * Extends the histogram graph parameters with a stack of event indicator rows above the graph.
 * Both indicator setters pass a top offset of 10 plus indicator height times indicator count, so
 * the offset tracks whichever value changed last.
 */
package galmenex.util;

public class GraphWithHistogramAndEventParameter extends GraphWithHistogramParameter
{
	public static final int		INDICATOR_HEIGHT	= 5;
	public static final int		INDICATOR_COUNT		= 3;
	private int	indicator_height;
	private int	indicator_count;

	@Override
	protected void setDefault()
	{
		super.setDefault();
		setIndicatorCount( INDICATOR_COUNT);
		// Once both defaults are set, the top offset is 10 + 5*3 = 25.
		setIndicatorHeight( INDICATOR_HEIGHT);
	}

	/**
	 * @param indicatorHeight	The indicator_height to set.
	 */
	public void setIndicatorHeight( int indicatorHeight)
	{
		indicator_height = indicatorHeight;
		setTopOffset( 10 + indicator_height*indicator_count);
	}

	/**
	 * @return	Returns the indicator_height.
	 */
	public int getIndicatorHeight()
	{
		return indicator_height;
	}

	/**
	 * @param indicatorCount	The indicator_count to set.
	 */
	public void setIndicatorCount( int indicatorCount)
	{
		indicator_count = indicatorCount;
		setTopOffset( 10 + indicator_height*indicator_count);
	}

}
