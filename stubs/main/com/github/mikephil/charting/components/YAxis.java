package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart 2.x (that API is not served): only what PhaseMeasurActivity calls.
 */
public class YAxis extends AxisBase {

	public enum YAxisLabelPosition {
		INSIDE_CHART
	}

	private Float mAxisMax;
	private Float mAxisMin;

	public void setAxisMaxValue(float max) {
		mAxisMax = max;
	}

	public void setAxisMinValue(float min) {
		mAxisMin = min;
	}

	public Float getAxisMax() {
		return mAxisMax;
	}

	public Float getAxisMin() {
		return mAxisMin;
	}

	/**
	 * The axis labels are not drawn by the stand-in.
	 */
	public void setShowOnlyMinMax(boolean enabled) {
	}

	public void setPosition(YAxisLabelPosition position) {
	}
}
