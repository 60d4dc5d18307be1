/*
 * Draws a small chart for five measurements of one record: two faint guide lines with labels and,
 * for each type, a rounded vertical bar whose top shows how far the value lies from its standard
 * range, with a name and icon beneath it. setData stores the record and invalidates the view, and
 * onDraw draws nothing until a record is set. drawBars spaces five slots across the width, and
 * drawBar maps each value to a bar top using four thresholds read from the record. The shared text
 * paint is reset in size, color and alignment before each use.
 */
package com.norsano.ui.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.norsano.R;
import com.norsano.model.IDataInfo;
import com.norsano.model.MeasureInfo;
import com.norsano.utils.UIUtils;

public class ShareBarView extends View {

	private Paint mLinePaint;

	private Paint mTextPaint;

	private Paint mBarPaint;

	private MeasureInfo mInfo;

	public ShareBarView(Context context) {
		super(context);

		init();
	}

	public ShareBarView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	/**
	 * The line paint has a 1dp stroke; the bar paint has a 12dp stroke with round caps, so each
	 * bar has rounded ends.
	 */
	private void init() {
		mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setStrokeWidth(UIUtils.dip2px(getContext(), 1));
		mLinePaint.setColor(Color.parseColor("#1affffff"));

		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBarPaint.setStyle(Paint.Style.STROKE);
		mBarPaint.setStrokeWidth(UIUtils.dip2px(getContext(), 12));
		mBarPaint.setColor(Color.parseColor("#36f3ca"));
		mBarPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setData(MeasureInfo info) {
		mInfo = info;

		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mInfo != null) {
			// 画两根横线
			drawLines(canvas);

			// 画5组数据的竖条
			drawBars(canvas);
		}
	}

	private void drawLines(Canvas canvas) {
		// 画线
		canvas.drawLine(0, UIUtils.dip2px(getContext(), 1), getWidth(),
				UIUtils.dip2px(getContext(), 1), mLinePaint);

		canvas.drawLine(0, UIUtils.dip2px(getContext(), 26), getWidth(),
				UIUtils.dip2px(getContext(), 26), mLinePaint);

		// 画文字
		mTextPaint.setTextSize(UIUtils.dip2px(getContext(), 12));
		mTextPaint.setColor(Color.parseColor("#99ffffff"));
		mTextPaint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(getResources().getString(R.string.ideal), UIUtils.dip2px(getContext(), 12),
				UIUtils.dip2px(getContext(), 14), mTextPaint);
		canvas.drawText(getResources().getString(R.string.pass),
				UIUtils.dip2px(getContext(), 12), UIUtils.dip2px(getContext(), 40),
				mTextPaint);
	}

	private void drawBars(Canvas canvas) {
		// Bars fill the width minus 70dp, starting 40dp in; e.g. a 370dp view gives 300dp split
		// into five 60dp slots, centred at 70, 130, 190, 250 and 310dp.
		int start = UIUtils.dip2px(getContext(), 40);
		int barsWidth = getWidth() - UIUtils.dip2px(getContext(), 70);
		float width = barsWidth / 5f;

		for (int i = 0; i < 5; i++) {
			// Uses the first five DataType constants in declaration order, so that enum needs at
			// least five values.
			drawBar(canvas, IDataInfo.DataType.values()[i], start + i * width
					+ width / 2f);
		}
	}

	private void drawBar(Canvas canvas, IDataInfo.DataType dataType, float x) {
		// topY defaults to 1dp above the 70dp base, a short stub for values that match no case
		// below, such as those beyond standards[0] or standards[3].
		float bottomY = UIUtils.dip2px(getContext(), 70);
		float topY = bottomY - UIUtils.dip2px(getContext(), 1);
		float[] standards = mInfo.getDataStandard(dataType);
		float value = mInfo.getDataValue(dataType);
		// Indexes 1 and 2 bound the standard range; indexes 0 and 3 are the outer limits used by
		// the last two cases.
		if (value >= standards[1] && value <= standards[2]) {
			// 标准范围内，topY为6dp
			topY = UIUtils.dip2px(getContext(), 6);
		} else if (value >= standards[1] * 0.97f && value < standards[1]) {
			// topY在0dp到26dp之间
			if (standards[1] > 0) {
				// Just below the range, the top rises from 26dp toward 0dp as the value nears
				// standards[1]; e.g. standards[1]=100 and value 98.5 give 26dp*1.5/3 = 13dp.
				topY = UIUtils.dip2px(getContext(), 26)
					* (standards[1] - value) / (standards[1] * 0.03f);
			}
		} else if (value > standards[2] && value < standards[2] * 1.03f) {
			// topY在0dp到26dp之间
			if (standards[2] > 0) {
				// Mirror case just above the range: standards[2]=20 and value 20.3 give
				// 26dp*0.3/0.6 = 13dp.
				topY = UIUtils.dip2px(getContext(), 26)
					* (value - standards[2]) / (standards[2] * 0.03f);
			}
		} else if (value < standards[1] * 0.97f && value > standards[0]) {
			// topY在26dp到70dp之间
			if (standards[1] * 0.97f > standards[0]) {
				// Farther below, the top drops from 26dp toward 70dp as the value falls to
				// standards[0]; e.g. standards[0]=80, standards[1]=100 and value 88.5 give 26 +
				// 44*8.5/17 = 48dp.
				topY = UIUtils.dip2px(getContext(), 26)
					+ UIUtils.dip2px(getContext(), 44)
					* (standards[1] * 0.97f - value)
					/ (standards[1] * 0.97f - standards[0]);
			}
		} else if (value > standards[2] * 1.03f && value < standards[3]) {
			// topY在26dp到70dp之间
			if (standards[3] > (standards[2] * 1.03)) {
				topY = UIUtils.dip2px(getContext(), 26)
					+ UIUtils.dip2px(getContext(), 44)
					* (value - standards[2] * 1.03f)
					/ (standards[3] - standards[2] * 1.03f);
			}
		}

		// The line runs from the top down to the 70dp base, and the round cap extends half the
		// stroke past both ends.
		canvas.drawLine(x, topY, x, bottomY, mBarPaint);

		// 画文字
		mTextPaint.setTextSize(UIUtils.dip2px(getContext(), 15));
		mTextPaint.setColor(Color.parseColor("#ffffff"));
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		// The name sits 30dp below the base and the icon 45dp below it, both centred on the bar's
		// x.
		canvas.drawText(getDataString(dataType), x, bottomY + UIUtils.dip2px(getContext(), 30), mTextPaint);

		Bitmap bitmap = getDataBitmap(dataType);
		canvas.drawBitmap(bitmap, x - bitmap.getWidth() / 2,
				UIUtils.dip2px(getContext(), 45) + bottomY, null);
	}

	private String getDataString(IDataInfo.DataType type) {
		String data = null;
		// Any type other than the four listed, weight included, falls to the weight label;
		// getDataBitmap maps icons the same way.
		switch (type) {
		case fat:
			data = getResources().getString(R.string.fat);
			break;

		case muscle:
			data = getResources().getString(R.string.muscle);
			break;

		case bone:
			data = getResources().getString(R.string.bone);
			break;

		case moisture:
			data = getResources().getString(R.string.moisture);
			break;

		default:
			data = getResources().getString(R.string.weight);
			break;
		}

		return data;
	}

	private Bitmap getDataBitmap(IDataInfo.DataType type) {
		Bitmap bitmap = null;
		switch (type) {
		case fat:
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.history_fat);
			break;

		case muscle:
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.history_muscle);
			break;

		case bone:
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.history_bone);
			break;

		case moisture:
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.history_moisture);
			break;

		default:
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.history_weight);
			break;
		}

		return bitmap;
	}
}
