/*
 * Unlike MPAndroidChart's LineChart, which by default also draws a legend and the left and right y
 * axes, this stub keeps its Legend and YAxis objects only to hold settings. onDraw reads just the
 * left axis's min and max, and draws no legend and no y axis.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Stand-in for MPAndroidChart 2.x's LineChart (that API is not served): only what
 * PhaseMeasurActivity calls. It draws every data set plainly over the whole x range (one slot per
 * x value): its line, circles and formatted values, the x axis line, dashed grid and labels. No
 * touch, drag or zoom; the y range is the left axis's min/max when set, else the data's.
 */
public class LineChart extends View {

	private XAxis mXAxis = new XAxis();
	private YAxis mAxisLeft = new YAxis();
	private YAxis mAxisRight = new YAxis();
	private Legend mLegend = new Legend();
	private ViewPortHandler mViewPortHandler = new ViewPortHandler();
	private LineData mData;
	private String mDescription = "";
	private String mNoDataTextDescription;
	private float mPhaseX = 1f;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LineChart(Context context) {
		super(context);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XAxis getXAxis() {
		return mXAxis;
	}

	public YAxis getAxisLeft() {
		return mAxisLeft;
	}

	public YAxis getAxisRight() {
		return mAxisRight;
	}

	public Legend getLegend() {
		return mLegend;
	}

	public LineData getData() {
		return mData;
	}

	public void setData(LineData data) {
		mData = data;
		invalidate();
	}

	public void setDescription(String description) {
		mDescription = description;
		invalidate();
	}

	public void setNoDataTextDescription(String text) {
		mNoDataTextDescription = text;
	}

	/** Borders, grid background, touch, drag and zoom are not drawn or handled by the stand-in. */
	public void setDrawBorders(boolean enabled) {
	}

	public void setGridBackgroundColor(int color) {
	}

	public void setTouchEnabled(boolean enabled) {
	}

	public void setDragEnabled(boolean enabled) {
	}

	public void setScaleEnabled(boolean enabled) {
	}

	public void setPinchZoom(boolean enabled) {
	}

	/**
	 * Reveals the data from left to right over the given time.
	 */
	public void animateX(int durationMillis) {
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(durationMillis);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mPhaseX = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.setPathEffect(null);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(dp(10));
		float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
		if (mData != null) {
			for (ILineDataSet set : mData.getDataSets()) {
				for (Entry e : set.getYVals()) {
					min = Math.min(min, e.getVal());
					max = Math.max(max, e.getVal());
				}
			}
		}
		if (min > max) {
			mPaint.setColor(Color.WHITE);
			// MPAndroidChart 2.x draws its own no-data text and shows this description on a second
			// line below it. Here the description, when set, replaces that text instead.
			String text = mNoDataTextDescription != null ? mNoDataTextDescription : "No chart data available.";
			canvas.drawText(text, getWidth() / 2f, getHeight() / 2f, mPaint);
			return;
		}
		if (mAxisLeft.getAxisMin() != null) {
			min = mAxisLeft.getAxisMin();
		}
		if (mAxisLeft.getAxisMax() != null) {
			max = mAxisLeft.getAxisMax();
		}
		if (max <= min) {
			max = min + 1;
		}
		float pad = dp(12);
		float left = pad, right = getWidth() - pad, top = pad;
		float bottom = getHeight() - pad - (mXAxis.isEnabled() ? dp(14) : 0);
		List<String> xVals = mData.getXVals();
		int count = Math.max(1, xVals.size());
		float step = count > 1 ? (right - left) / (count - 1) : 0;
		float startX = count > 1 ? left : (left + right) / 2f;

		if (mXAxis.isEnabled()) {
			drawXAxis(canvas, xVals, startX, step, top, bottom);
		}
		int index = 0;
		for (ILineDataSet set : mData.getDataSets()) {
			drawDataSet(canvas, set, index++, startX, step, count, top, bottom, min, max);
		}
		if (mDescription != null && mDescription.length() > 0) {
			mPaint.setColor(Color.WHITE);
			mPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(mDescription, right, getHeight() - dp(4), mPaint);
		}
	}

	private void drawXAxis(Canvas canvas, List<String> xVals, float startX, float step, float top, float bottom) {
		mPaint.setStrokeWidth(dp(1));
		if (mXAxis.getGridDash() != null) {
			mPaint.setPathEffect(new DashPathEffect(mXAxis.getGridDash(), 0));
		}
		for (int i = 0; i < xVals.size(); i++) {
			float x = startX + step * i;
			if (mXAxis.isDrawGridLines()) {
				mPaint.setColor(0x80FFFFFF);
				canvas.drawLine(x, top, x, bottom, mPaint);
			}
			if (mXAxis.isDrawLabels() && i % (mXAxis.getLabelsToSkip() + 1) == 0) {
				String label = mXAxis.getValueFormatter() == null ? xVals.get(i)
						: mXAxis.getValueFormatter().getXValue(xVals.get(i), i, mViewPortHandler);
				mPaint.setColor(mXAxis.getTextColor());
				canvas.drawText(label, x, bottom + dp(12), mPaint);
			}
		}
		mPaint.setPathEffect(null);
		if (mXAxis.isDrawAxisLine()) {
			mPaint.setColor(mXAxis.getAxisLineColor());
			canvas.drawLine(getPaddingLeft(), bottom, getWidth(), bottom, mPaint);
		}
	}

	private void drawDataSet(Canvas canvas, ILineDataSet set, int index, float startX, float step, int count,
			float top, float bottom, float min, float max) {
		float lastX = 0, lastY = 0;
		boolean first = true;
		for (Entry e : set.getYVals()) {
			// animateX reveals the x slots one after another
			if (e.getXIndex() > mPhaseX * (count - 1)) {
				break;
			}
			float x = startX + step * e.getXIndex();
			float y = bottom - (e.getVal() - min) / (max - min) * (bottom - top);
			if (!first) {
				mPaint.setColor(set.getColor());
				mPaint.setStrokeWidth(dp(set.getLineWidth()));
				canvas.drawLine(lastX, lastY, x, y, mPaint);
			}
			mPaint.setColor(set.getCircleColorHole());
			canvas.drawCircle(x, y, dp(set.getCircleSize()) / 2f, mPaint);
			String value = set.getValueFormatter() == null ? String.valueOf(e.getVal())
					: set.getValueFormatter().getFormattedValue(e.getVal(), e, index, mViewPortHandler);
			mPaint.setColor(set.getValueTextColor());
			mPaint.setTextSize(dp(set.getValueTextSize()));
			canvas.drawText(value, x, y - dp(set.getCircleSize()), mPaint);
			lastX = x;
			lastY = y;
			first = false;
		}
	}
}
