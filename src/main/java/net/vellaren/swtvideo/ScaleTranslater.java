package net.vellaren.swtvideo;

import org.eclipse.swt.widgets.Scale;

/**
 * A proxy for SWT Scale, transforming its interface so that it
 * can display and work in terms of any monotonic, linear coordinate
 * system.
 */
public class ScaleTranslater {

	private double max;
	private double min;
	private double intercept;
	private double slope;
	private Scale target;

	public ScaleTranslater(double slope, double intercept, double min, double max, Scale target) {
		this.slope = slope;
		this.intercept = intercept;
		this.min = min;
		this.max = max;
		this.target = target;
		setupTarget();
	}

	private void setupTarget() {
		target.setMinimum(toTarget(min));
		target.setMaximum(toTarget(max));
	}

	public double getSelection() {
		return fromTarget(target.getSelection());
	}

	public void setSelection(double newSelection) {
		target.setSelection(toTarget(newSelection));
	}

	/**
	 * Maps a caller value to a Scale position and truncates it to int. For example, after
	 * setBounds(5000, 9000) with slope 1, min maps to 10000, max to 14000, and the selection 5000
	 * to 10000.
	 */
	private int toTarget(double val) {
		int result = (int)(slope * val + intercept);
		return result;
	}

	private double fromTarget(int val) {
		// Inverse of toTarget. Continuing the example, 10000 maps back to 5000. A slope of 0 makes
		// this divide by zero.
		double result = (val - intercept) / slope;
		return result;
	}

	public double getIntercept() {
		return intercept;
	}

	public void setIntercept(double intercept) {
		this.intercept = intercept;
		setupTarget();
	}

	/**
	 * Reads from the Scale, so the result reflects int truncation rather than the stored field.
	 */
	public double getMax() {
		return fromTarget(target.getMaximum());
	}

	public void setMax(double max) {
		this.max = max;
		setupTarget();
	}

	public double getMin() {
		return fromTarget(target.getMinimum());
	}

	public void setMin(double min) {
		this.min = min;
		setupTarget();
	}

	public double getSlope() {
		return slope;
	}

	public void setSlope(double slope) {
		this.slope = slope;
		setupTarget();
	}

	/**
	 * Use this routine to set both the min and max of this scale and also
	 * to set the intercept to the begin time, then move the selection
	 * to the begin time.
	 * @param beginTime
	 * @param endTime
	 */
    public void setBounds(long beginTime, long endTime) {
    	min = beginTime;
    	max = endTime;
    	intercept = beginTime;
    	setupTarget();
    	// The selection is set after the new min and max have been pushed to the Scale.
    	setSelection(beginTime);
    	setupTarget();
    }

}
