package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Stand-in for MPAndroidChart 2.x (that API is not served): only what PhaseMeasurActivity calls.
 */
public interface XAxisValueFormatter {
	String getXValue(String original, int index, ViewPortHandler viewPortHandler);
}
