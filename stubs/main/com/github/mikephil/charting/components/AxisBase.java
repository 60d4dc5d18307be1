package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart 2.x (that API is not served): only what PhaseMeasurActivity calls.
 */
public class AxisBase extends ComponentBase {

	private boolean mDrawAxisLine = true;
	private boolean mDrawGridLines = true;
	private boolean mDrawLabels = true;
	private float[] mGridDash;
	private int mAxisLineColor = 0xFF808080;

	public void setDrawAxisLine(boolean enabled) {
		mDrawAxisLine = enabled;
	}

	public void setDrawGridLines(boolean enabled) {
		mDrawGridLines = enabled;
	}

	public void setDrawLabels(boolean enabled) {
		mDrawLabels = enabled;
	}

	/**
	 * The phase argument is ignored and only the two lengths are stored, whereas MPAndroidChart
	 * builds a dashed path effect that uses the phase.
	 */
	public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
		mGridDash = new float[] { lineLength, spaceLength };
	}

	public void setAxisLineColor(int color) {
		mAxisLineColor = color;
	}

	public boolean isDrawAxisLine() {
		return mDrawAxisLine;
	}

	public boolean isDrawGridLines() {
		return mDrawGridLines;
	}

	public boolean isDrawLabels() {
		return mDrawLabels;
	}

	public float[] getGridDash() {
		return mGridDash;
	}

	public int getAxisLineColor() {
		return mAxisLineColor;
	}
}
