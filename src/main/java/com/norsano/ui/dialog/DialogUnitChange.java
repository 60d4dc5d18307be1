/*
 * Bottom popup for choosing kilograms or jin as the weight unit, built on the same two-row gender
 * layout. The constructor checks the stored unit and wires the rows. show paints a blurred copy of
 * the covered screen strip as the background, then opens the popup at the bottom. A tap updates
 * the check marks, stores the unit under WEIGHT_UNIT, broadcasts MSG_WEIGHT_UNIT_CHANGE and
 * dismisses.
 */
package com.norsano.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsano.R;
import com.norsano.constains.IFitScaleConstains;
import com.norsano.setting.IFitScaleSettings;
import com.norsano.ui.base.ButtonImageView;
import com.norsano.utils.FastBlurUtil;
import com.norsano.utils.UIUtils;

public class DialogUnitChange extends PopupWindow {

	private View mContentview;
	private ButtonImageView icon_kg;
	private ButtonImageView icon_jin;
	private RelativeLayout layout_kg;
	private RelativeLayout layout_jin;
	private TextView text_kg;
	private TextView text_jin;
	private Context mContext;

	public DialogUnitChange(Context context) {
		super(context);
		mContext = context;
		mContentview = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.dialog_gender, null);
		mContentview.setBackgroundColor(Color.parseColor("#1AFFFFFF"));
		layout_kg = (RelativeLayout) mContentview
				.findViewById(R.id.item_dialog_gender_man);
		layout_jin = (RelativeLayout) mContentview
				.findViewById(R.id.item_dialog_gender_woman);
		icon_kg = (ButtonImageView) mContentview
				.findViewById(R.id.dialog_gender_man_icon);
		icon_jin = (ButtonImageView) mContentview
				.findViewById(R.id.dialog_gender_woman_icon);
		text_kg = (TextView) mContentview
				.findViewById(R.id.dialog_gender_man_text);
		text_jin = (TextView) mContentview
				.findViewById(R.id.dialog_gender_woman_text);
		text_kg.setText(R.string.kg);
		text_jin.setText(R.string.jin);

		// 设置单位 (1 = 公斤, 2 = 斤)
		int kg_jin = IFitScaleSettings.Unit.getInt("WEIGHT_UNIT", IFitScaleConstains.UNIT_JIN);
		// With nothing stored the default is UNIT_JIN, so jin is checked. Any stored value other
		// than UNIT_JIN checks kilograms.
		if (IFitScaleConstains.UNIT_JIN == kg_jin) {
			icon_jin.setVisibility(android.view.View.VISIBLE);
		} else {
			icon_kg.setVisibility(android.view.View.VISIBLE);
		}

		onUnitItemClick();

		this.setContentView(mContentview);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setOutsideTouchable(true);
		this.setFocusable(true);
		this.setInputMethodMode(INPUT_METHOD_NEEDED);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		this.setAnimationStyle(R.style.BottomPopAnimation);
	}

	private void onUnitItemClick() {
		// Each tap shows its own check and hides the other, so exactly one check mark matches the
		// unit just stored.
		layout_kg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				icon_kg.setVisibility(View.VISIBLE);
				icon_jin.setVisibility(View.GONE);

				IFitScaleSettings.Unit.setInt("WEIGHT_UNIT", IFitScaleConstains.UNIT_KG);

				mContext.sendBroadcast(new Intent(IFitScaleConstains.MSG_WEIGHT_UNIT_CHANGE));
				dismiss();
			}
		});
		layout_jin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				icon_jin.setVisibility(View.VISIBLE);
				icon_kg.setVisibility(View.GONE);

				IFitScaleSettings.Unit.setInt("WEIGHT_UNIT", IFitScaleConstains.UNIT_JIN);

				mContext.sendBroadcast(new Intent(IFitScaleConstains.MSG_WEIGHT_UNIT_CHANGE));
				dismiss();
			}
		});
	}

	public void show(View parent) {
		// blur runs first so the background drawable exists before the popup is displayed.
		blur(parent);
		this.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	// 出现背景
	@SuppressWarnings("deprecation")
	private void blur(View parent) {
		// The background comes from the bottom strip of parent: its cached bitmap is copied into
		// an overlay as tall as the measured popup, then tinted and blurred.
		parent.buildDrawingCache();
		Bitmap bmp = parent.getDrawingCache();

		// Measuring here yields the popup height before layout: exactly the screen width, and at
		// most the screen height.
		mContentview.measure(View.MeasureSpec.makeMeasureSpec(
				UIUtils.getScreenWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(UIUtils.getScreenHeight(),
						View.MeasureSpec.AT_MOST));

		int width = UIUtils.getScreenWidth();
		int height = mContentview.getMeasuredHeight();

		Bitmap overlay = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(overlay);
		canvas.drawColor(Color.parseColor("#2a2a2a"));

		// The negative y offset aligns the parent's bottom rows with the overlay. For example, a
		// 1280 px parent and a 300 px popup give -980, which copies rows 980 to 1279.
		canvas.drawBitmap(bmp, 0, 0f - (bmp.getHeight() - height), null);

		bmp.recycle();

		// ADD mode lightens every pixel slightly with the low-alpha white before blurring.
		canvas.drawColor(Color.parseColor("#1affffff"), PorterDuff.Mode.ADD);

		// The blurred result replaces overlay and then becomes the popup background.
		overlay = FastBlurUtil.createBlurBitmapSync(overlay);

		this.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), overlay));
		parent.destroyDrawingCache();
	}

}
