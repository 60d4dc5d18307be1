/*
 * Shows a weight-change headline and a ShareBarView for one record, and fills in the change once
 * the previous record arrives. setLatestMeasureInfo must come first: it stores the latest record,
 * shows a 0kg placeholder and passes the record to the bar view. setSecondLatestMeasureInfo then
 * computes the change against it. getDrawableBitmap renders the whole page from its drawing cache.
 */
package com.norsano.ui.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsano.R;
import com.norsano.constains.IFitScaleConstains;
import com.norsano.model.IDataInfo;
import com.norsano.model.MeasureInfo;
import com.norsano.setting.IFitScaleSettings;
import com.norsano.utils.UIUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ShareSecondPage extends LinearLayout {

	private TextView mWeightChange;

	private ShareBarView mShareBarView;

	private MeasureInfo mLatestMeasureInfo;

	private LinearLayout mIconLayout;

	public ShareSecondPage(Context context) {
		super(context);

		initView();
	}

	public ShareSecondPage(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.share_second_page,
				this, true);

		mIconLayout = (LinearLayout) findViewById(R.id.share_second_icon_layout);
		mWeightChange = (TextView) findViewById(R.id.share_second_weight_change);
		mShareBarView = (ShareBarView) findViewById(R.id.share_second_barview);

		if (UIUtils.isHasSoftwareNavagation(getContext())) {
			adaptForSoftwareNavigation();
		}
	}

	/**
	 * When a software navigation bar is present, both the icon row and the bar view get a 55dp top
	 * margin.
	 */
	private void adaptForSoftwareNavigation() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mIconLayout
				.getLayoutParams();
		lp.topMargin = UIUtils.dip2px(getContext(), 55);
		mIconLayout.setLayoutParams(lp);

		lp = (LinearLayout.LayoutParams) mShareBarView.getLayoutParams();
		lp.topMargin = UIUtils.dip2px(getContext(), 55);
		mShareBarView.setLayoutParams(lp);
	}

	public void setLatestMeasureInfo(MeasureInfo info) {
		mLatestMeasureInfo = info;

		// This placeholder stays until setSecondLatestMeasureInfo runs; each string is styled by
		// the style at the same index.
		UIUtils.setSpannableText(mWeightChange, new String[] {
				getResources().getString(R.string.share_reduce), "0kg" },
				new int[] { R.style.white_32, R.style.green_32 });
		mShareBarView.setData(info);
	}

	public void setSecondLatestMeasureInfo(MeasureInfo info) {
		// If setLatestMeasureInfo has not been called yet, this does nothing.
		if (mLatestMeasureInfo != null) {
			// Previous minus latest, so a positive value means weight went down and selects the
			// reduce text.
			float weightDiff = info
					.getDataValue(IDataInfo.DataType.weight)
					- mLatestMeasureInfo
							.getDataValue(IDataInfo.DataType.weight);
			// English symbols keep '.' as the decimal separator so Float.valueOf can parse the
			// rounded text; e.g. 61.27 - 60.0 formats as "1.3".
			DecimalFormat format = new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.ENGLISH));
			weightDiff = Float.valueOf(format.format(weightDiff));

			if (weightDiff >= 0) {
				UIUtils.setSpannableText(
						mWeightChange,
						new String[] {
								getResources().getString(R.string.share_reduce),
								String.valueOf(weightDiff),
	                      IFitScaleSettings.Unit.getInt("WEIGHT_UNIT", IFitScaleConstains.UNIT_JIN) == IFitScaleConstains.UNIT_JIN ? getContext().getString(R.string.jin)
	                            : getContext().getString(R.string.kg)
								 },
						new int[] { R.style.white_32, R.style.green_32,
								R.style.green_32 });
			} else {
				// The gain case shows the magnitude: previous 60.0 and latest 60.46 give -0.46,
				// which rounds to -.5 and is shown as 0.5.
				UIUtils.setSpannableText(mWeightChange, new String[] {
						getResources().getString(R.string.share_increase),
						String.valueOf(-weightDiff),
	                         IFitScaleSettings.Unit.getInt("WEIGHT_UNIT", IFitScaleConstains.UNIT_JIN) == IFitScaleConstains.UNIT_JIN ? getContext().getString(R.string.jin)
	                            : getContext().getString(R.string.kg) },
						new int[] { R.style.white_32, R.style.green_32,
								R.style.green_32 });

			}
		}
	}

	public Bitmap getDrawableBitmap() {
		// The old cache is dropped first so the bitmap reflects the current text and bars; the
		// returned bitmap belongs to the view's drawing cache.
		destroyDrawingCache();
		buildDrawingCache();
		return getDrawingCache();
	}
}
