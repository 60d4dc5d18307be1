/*
 * Bottom popup that lets the user pick Chinese or English, reusing the two-row gender layout with
 * relabelled rows. The constructor checks the current language and wires the rows. show first
 * paints a blurred copy of the screen strip the popup will cover as its background, then opens it
 * at the bottom. Tapping a row does four things in order: it stores the language code, updates the
 * locale in the app's Resources, broadcasts MSG_LANGUAGE_CHANGE and dismisses.
 */
package com.norsano.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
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

import java.util.Locale;

public class DialogLanguageChange extends PopupWindow {

	private View mContentview;
	private ButtonImageView icon_chinese;
	private ButtonImageView icon_english;
	private RelativeLayout layout_chinese;
	private RelativeLayout layout_english;
	private TextView text_chinese;
	private TextView text_english;
	private Context mContext;

	public DialogLanguageChange(Context context) {
		super(context);
		mContext = context;
		mContentview = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.dialog_gender, null);
		mContentview.setBackgroundColor(Color.parseColor("#1AFFFFFF"));
		// The man row serves as the Chinese option and the woman row as English.
		layout_chinese = (RelativeLayout) mContentview
				.findViewById(R.id.item_dialog_gender_man);
		layout_english = (RelativeLayout) mContentview
				.findViewById(R.id.item_dialog_gender_woman);
		icon_chinese = (ButtonImageView) mContentview
				.findViewById(R.id.dialog_gender_man_icon);
		icon_english = (ButtonImageView) mContentview
				.findViewById(R.id.dialog_gender_woman_icon);
		text_chinese = (TextView) mContentview
				.findViewById(R.id.dialog_gender_man_text);
		text_english = (TextView) mContentview
				.findViewById(R.id.dialog_gender_woman_text);
		text_chinese.setText(R.string.chinese);
		text_english.setText(R.string.english);

		// 设置语言项 (1 = 中文, 2 = 英文)
		int ch_en = IFitScaleSettings.Unit.getInt("LANGUAGE", IFitScaleConstains.LANGUAGE_CHINESE);
		// Any stored value other than LANGUAGE_ENGLISH checks Chinese, including the default when
		// nothing is stored. The unchecked icon keeps its layout visibility.
		if (IFitScaleConstains.LANGUAGE_ENGLISH == ch_en) {
			icon_english.setVisibility(android.view.View.VISIBLE);
		} else {
			icon_chinese.setVisibility(android.view.View.VISIBLE);
		}

		onLanguageItemClick();

		this.setContentView(mContentview);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setOutsideTouchable(true);
		this.setFocusable(true);
		this.setInputMethodMode(INPUT_METHOD_NEEDED);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		this.setAnimationStyle(R.style.BottomPopAnimation);
	}

	/**
	 * The icons are not toggled on a tap, because the popup dismisses right after the choice is
	 * applied.
	 */
	private void onLanguageItemClick() {
		layout_chinese.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IFitScaleSettings.Language.setInt("LANGUAGE", IFitScaleConstains.LANGUAGE_CHINESE);
				// SET CHINESE;
				switchLanguage(Locale.SIMPLIFIED_CHINESE);
				mContext.sendBroadcast(new Intent(IFitScaleConstains.MSG_LANGUAGE_CHANGE));
				dismiss();
			}
		});
		layout_english.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IFitScaleSettings.Language.setInt("LANGUAGE", IFitScaleConstains.LANGUAGE_ENGLISH);
				// SET ENGLISH;
				switchLanguage(Locale.ENGLISH);
				mContext.sendBroadcast(new Intent(IFitScaleConstains.MSG_LANGUAGE_CHANGE));
				dismiss();
			}
		});
	}

	// 设置应用内语言切换
	public void switchLanguage(java.util.Locale locale) {
		// This changes the live Configuration of mContext's Resources and reapplies it with the
		// current metrics. Only resources looked up afterwards use the new locale; text already
		// set on views stays as it was until reloaded.
		Resources resources = mContext.getResources();
		Configuration config = resources.getConfiguration(); // 获得设置对象
		DisplayMetrics dm = resources.getDisplayMetrics(); // 获得屏幕参数：主要是分辨率
		config.locale = locale;
		resources.updateConfiguration(config, dm);
	}

	public void show(View parent) {
		// blur must run before showAtLocation so the background drawable is in place when the
		// popup first draws.
		blur(parent);
		this.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	// 出现背景
	@SuppressWarnings("deprecation")
	private void blur(View parent) {
		// The background comes from the bottom strip of parent. The parent's cached bitmap is
		// read, the popup's height is measured, and that strip is copied, tinted and blurred.
		parent.buildDrawingCache();
		Bitmap bmp = parent.getDrawingCache();

		// Measuring now gives the popup's height before it is laid out. The width is exactly the
		// screen width and the height is at most the screen height, which is what WRAP_CONTENT
		// resolves to.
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

		// The parent bitmap is shifted up by its height minus the popup height, so its bottom rows
		// land in the overlay where the popup will sit. For example, a parent 1920 px tall and a
		// popup 400 px tall give a y offset of -1520, which draws rows 1520 to 1919. Any area the
		// parent does not reach stays #2a2a2a.
		canvas.drawBitmap(bmp, 0, 0f - (bmp.getHeight() - height), null);

		bmp.recycle();

		// ADD mode sums the low-alpha white into every pixel, which lightens the strip slightly
		// before it is blurred.
		canvas.drawColor(Color.parseColor("#1affffff"), PorterDuff.Mode.ADD);

		overlay = FastBlurUtil.createBlurBitmapSync(overlay);

		this.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), overlay));
		parent.destroyDrawingCache();
	}

}
