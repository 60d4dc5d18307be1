package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Stand-in for MPAndroidChart 2.x (that API is not served): only what PhaseMeasurActivity calls.
 * The chart draws lines and circles in the hole colour plainly: no highlight, curves or fill.
 */
public class LineDataSet implements ILineDataSet {

	private List<Entry> mYVals;
	private float mLineWidth = 1;
	private float mCircleSize = 4;
	private int mColor = 0xFF8CEAFF;
	private int mCircleColorHole = Color.WHITE;
	private float mValueTextSize = 9;
	private int mValueTextColor = Color.WHITE;
	private ValueFormatter mValueFormatter;

	/**
	 * The label is dropped here, whereas the library's data set keeps it for the legend.
	 */
	public LineDataSet(List<Entry> yVals, String label) {
		mYVals = yVals;
	}

	@Override
	public List<Entry> getYVals() {
		return mYVals;
	}

	@Override
	public int getColor() {
		return mColor;
	}

	public void setColor(int color) {
		mColor = color;
	}

	@Override
	public float getLineWidth() {
		return mLineWidth;
	}

	public void setLineWidth(float width) {
		mLineWidth = width;
	}

	@Override
	public float getCircleSize() {
		return mCircleSize;
	}

	public void setCircleSize(float size) {
		mCircleSize = size;
	}

	/**
	 * This setter and the highlight, cubic and fill setters below have empty bodies, so those
	 * settings are lost, whereas the library stores them.
	 */
	public void setCircleColor(int color) {
	}

	@Override
	public int getCircleColorHole() {
		return mCircleColorHole;
	}

	public void setCircleColorHole(int color) {
		mCircleColorHole = color;
	}

	public void setHighLightColor(int color) {
	}

	@Override
	public float getValueTextSize() {
		return mValueTextSize;
	}

	public void setValueTextSize(float size) {
		mValueTextSize = size;
	}

	@Override
	public int getValueTextColor() {
		return mValueTextColor;
	}

	public void setValueTextColor(int color) {
		mValueTextColor = color;
	}

	public void setDrawCubic(boolean enabled) {
	}

	public void setDrawFilled(boolean filled) {
	}

	public void setFillAlpha(int alpha) {
	}

	public void setFillDrawable(Drawable drawable) {
	}

	@Override
	public ValueFormatter getValueFormatter() {
		return mValueFormatter;
	}

	public void setValueFormatter(ValueFormatter formatter) {
		mValueFormatter = formatter;
	}
}
