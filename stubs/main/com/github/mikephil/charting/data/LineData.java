package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Stand-in for MPAndroidChart 2.x (that API is not served): only what PhaseMeasurActivity calls.
 */
public class LineData {

	private List<String> mXVals;
	private List<ILineDataSet> mDataSets;

	public LineData(List<String> xVals, List<ILineDataSet> dataSets) {
		mXVals = xVals;
		mDataSets = dataSets;
	}

	public void addDataSet(ILineDataSet dataSet) {
		mDataSets.add(dataSet);
	}

	public List<String> getXVals() {
		return mXVals;
	}

	public List<ILineDataSet> getDataSets() {
		return mDataSets;
	}
}
