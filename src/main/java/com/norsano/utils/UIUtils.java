/*
 * View and screen helpers: dp conversion, screen size, hit-testing a touch against a view,
 * detecting on-screen navigation, and building multi-style text. getScreenWidth and
 * getScreenHeight read the Context stored by init, so init must run before them.
 */
package com.norsano.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

public class UIUtils {
	private static Context mContext;

	public static void init(Context context) {
		mContext = context;
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before the int cast rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 =
		// 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth() {
		return mContext.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return mContext.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 触摸点是否在view内; location 用来接收view在屏幕上的位置.
	 */
	public static boolean isInMyView(MotionEvent ev, View view, int[] location) {
		// getLocationOnScreen fills the caller's two-element array with screen coordinates,
		// matching getRawX and getRawY, which are also screen-relative; points on the edges count
		// as inside.
		view.getLocationOnScreen(location);
		float x = ev.getRawX();
		float y = ev.getRawY();
		return x >= location[0] && x <= location[0] + view.getWidth() && y >= location[1]
				&& y <= location[1] + view.getHeight();
	}

	/** 是否有虚拟导航栏: 没有实体菜单键和返回键 */
	public static boolean isHasSoftwareNavagation(Context context) {
		return !ViewConfiguration.get(context).hasPermanentMenuKey()
				&& !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
	}

	/** 依次拼接各段文字, 每段使用对应的文字样式 */
	public static void setSpannableText(TextView textView, String[] parts, int[] textAppearances) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		for (int i = 0; i < parts.length; i++) {
			// Each span covers exactly the text just appended, from the old length to the new;
			// textAppearances needs at least as many entries as parts.
			int start = builder.length();
			builder.append(parts[i]);
			builder.setSpan(new TextAppearanceSpan(textView.getContext(), textAppearances[i]), start,
					builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textView.setText(builder);
	}
}
