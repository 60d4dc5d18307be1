/*
 * Fills the first share page with a user's name, animated score, measurement list and a note
 * comparing weight with that user's target. It also renders the score area and the full list into
 * one bitmap for sharing. setLatestMeasureInfo pushes the record into each child, then
 * refreshNameText builds the target note. getDrawableBitmap measures the list by itself so its
 * full content height is used, even when the page shows less of it.
 */
package com.norsano.ui.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsano.R;
import com.norsano.constains.IFitScaleConstains;
import com.norsano.model.AccountInfo;
import com.norsano.model.IDataInfo;
import com.norsano.model.MeasureInfo;
import com.norsano.setting.IFitScaleSettings;
import com.norsano.ui.main.MainInfoLayout;
import com.norsano.ui.main.ScoreTextView;
import com.norsano.utils.UIUtils;

import java.text.DecimalFormat;

public class ShareFirstPage extends LinearLayout {

	private FrameLayout mScoreLayout;

	private MainInfoLayout mInfoLayout;
	
	private ScoreTextView mScoreView;

	private TextView mName;

	private TextView mBodyAge;

	public ShareFirstPage(Context context) {
		super(context);

		initView();
	}

	public ShareFirstPage(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.share_first_page,
				this, true);

		mScoreLayout = (FrameLayout) findViewById(R.id.share_first_score_layout);
		mScoreView = (ScoreTextView) findViewById(R.id.share_first_score);
		mName = (TextView) findViewById(R.id.share_first_name);
		mBodyAge = (TextView) findViewById(R.id.share_first_bodyage);
		mInfoLayout = (MainInfoLayout) findViewById(R.id.share_first_info_list);
		mInfoLayout.setEnabled(false);

		if (UIUtils.isHasSoftwareNavagation(getContext())) {
			adaptForSoftwareNavigation();
		}
	}

	public void setLatestMeasureInfo(MeasureInfo info) {
		mName.setText(AccountInfo.getInstance().getUserNameById(
				info.getUserId()));
		// The score is cast to int, which drops its fraction, e.g. 85.9 animates to 85.
		mScoreView.startAnimation((int) info.getScore());
		mInfoLayout.setData(info);
		
		float weight = info.getDataValue(IDataInfo.DataType.weight);
		mScoreView.setWeight(info.getDataValue(IDataInfo.DataType.weight)) ;
		// 与该记录所属用户的目标体重比较
		double targetWeight = AccountInfo.getInstance().getUserInfoById(info.getUserId()).getTargetWeight();

		refreshNameText(weight,targetWeight);
	}
	/**
	 * 设置昵称旁边的文字
	 * 
	 * @param weight
	 * @param targetWeight
	 */
	private void refreshNameText(float weight,double targetWeight) {
		// 判断体重是不是<=0,这时应该隐藏自己
		if(weight<=0||targetWeight <= 0){
			mBodyAge.setVisibility(View.GONE);
			return ;
		}
		// 判断体重比目标体重重还是轻
		
		if (weight > targetWeight) {
			// The unit label follows the stored weight-unit setting and defaults to jin; the
			// difference is shown as computed, with no conversion.
			String unit = IFitScaleSettings.Unit.getInt("WEIGHT_UNIT", IFitScaleConstains.UNIT_JIN) == IFitScaleConstains.UNIT_JIN ?
					   getContext().getString(R.string.jin) : getContext()
					   .getString(R.string.kg);
			// The difference keeps one decimal, e.g. weight 62.34 and target 60 give 2.3.
			mBodyAge.setText(getResources().getString(R.string.target_more)
					+doubleFormat(weight - targetWeight)+ unit);// 您的体重比目标重了XX
		} else if (weight < targetWeight) {
			String unit = IFitScaleSettings.Unit.getInt("WEIGHT_UNIT", IFitScaleConstains.UNIT_JIN) == IFitScaleConstains.UNIT_JIN ?
			   getContext().getString(R.string.jin) : getContext()
			   .getString(R.string.kg);
			mBodyAge.setText(getResources().getString(R.string.target_less)
					+ doubleFormat(targetWeight - weight)+ unit);// 您的体重比目标轻了XX
		} else {
			// Only exact equality between the float weight and the double target reaches this
			// branch.
			mBodyAge.setText(getResources().getString(R.string.target_equal));// 您的体重和目标一致
		}
		mBodyAge.setVisibility(View.VISIBLE);

	}

	/**
	 * 格式化double类型小数点一位
	 */
	private String doubleFormat(double d) {
		return new DecimalFormat("0.0").format(d);
	}

	private void adaptForSoftwareNavigation() {
	}

	public Bitmap getDrawableBitmap() {
		// Measures the list at exactly the screen width and at most Integer.MAX_VALUE high, so its
		// full measured height, not its on-screen height, sizes the bitmap.
		mInfoLayout.measure(
				MeasureSpec.makeMeasureSpec(UIUtils.getScreenWidth(),
						MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE,
						MeasureSpec.AT_MOST));

		int space = UIUtils.dip2px(getContext(), 20);

		// The bitmap height is the score area's laid-out height, plus the list's measured height,
		// plus a 20dp gap between them.
		Bitmap bitmap = Bitmap.createBitmap(UIUtils.getScreenWidth(),
				mScoreLayout.getHeight() + mInfoLayout.getMeasuredHeight()
						+ space, Bitmap.Config.RGB_565);

		Canvas canvas = new Canvas(bitmap);
		// the page colour under the rows past the laid-out list and the space above it
		canvas.drawColor(Color.parseColor("#2a2a2a"));
		canvas.save();

		mScoreLayout.draw(canvas);
		// Shifting the origin draws the list 20dp below the score area.
		canvas.translate(0, mScoreLayout.getHeight() + space);
		mInfoLayout.draw(canvas);

		canvas.restore();

		return bitmap;
	}
}
