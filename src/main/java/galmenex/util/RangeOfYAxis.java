/*
 * Holds the min and max of a y-axis range together with a valid flag. The setters round outward to
 * three decimals, min down and max up.
 */
package galmenex.util;

public class RangeOfYAxis
{
	public RangeOfYAxis()
	{
		this( 0.0, 0.0, false);
	}

	public RangeOfYAxis( double min, double max, boolean valid)
	{
		this.min = min;
		this.max = max;
		this.valid = valid;
	}

	public double getMin()
	{
		return min;
	}

	public double getMax()
	{
		return max;
	}

	public void setMin( double min)
	{
		// For example, 1.2345 becomes 1234.5, then 1234.0 after floor, and 1.234 after dividing.
		min = min*1000;
		min = Math.floor( min);
		min = min/1000;
		this.min = min;
	}

	public void setMax( double max)
	{
		max = max*1000;
		max = Math.ceil( max);
		max = max/1000;
		this.max = max;
	}

	public boolean isValid()
	{
		return valid;
	}

	public void setValid( boolean valid)
	{
		this.valid = valid;
	}
	
	private double min = 0.0;
	private double max = 0.0;
	private boolean valid = false;
}
