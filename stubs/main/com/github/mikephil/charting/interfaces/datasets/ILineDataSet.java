package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

/**
 * Stand-in for MPAndroidChart 2.x (that API is not served): only what PhaseMeasurActivity calls.
 */
public interface ILineDataSet {
	List<Entry> getYVals();

	int getColor();

	float getLineWidth();

	float getCircleSize();

	int getCircleColorHole();

	float getValueTextSize();

	int getValueTextColor();

	ValueFormatter getValueFormatter();
}
