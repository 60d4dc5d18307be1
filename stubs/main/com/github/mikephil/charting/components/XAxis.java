package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.XAxisValueFormatter;

/**
 * Stand-in for MPAndroidChart 2.x (that API is not served): only what PhaseMeasurActivity calls.
 */
public class XAxis extends AxisBase {

	public enum XAxisPosition {
		BOTTOM
	}

	private int mLabelsToSkip;
	private XAxisValueFormatter mValueFormatter;

	public void setLabelsToSkip(int count) {
		mLabelsToSkip = count;
	}

	public int getLabelsToSkip() {
		return mLabelsToSkip;
	}

	/**
	 * Only BOTTOM is used: the labels go below the chart.
	 */
	public void setPosition(XAxisPosition position) {
	}

	public void setValueFormatter(XAxisValueFormatter formatter) {
		mValueFormatter = formatter;
	}

	public XAxisValueFormatter getValueFormatter() {
		return mValueFormatter;
	}
}
