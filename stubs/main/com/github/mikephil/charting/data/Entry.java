package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart 2.x (that API is not served): only what PhaseMeasurActivity calls.
 */
public class Entry {

	private float mVal;
	private int mXIndex;

	public Entry(float val, int xIndex) {
		mVal = val;
		mXIndex = xIndex;
	}

	public float getVal() {
		return mVal;
	}

	public int getXIndex() {
		return mXIndex;
	}
}
