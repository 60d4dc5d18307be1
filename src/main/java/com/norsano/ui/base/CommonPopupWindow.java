package com.norsano.ui.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.norsano.R;

/**
 * 从底部弹出的窗口. 子类在 loadContentView() 中创建内容, 它在 show() 时才调用,
 * 所以子类可在构造之后再设置自己的字段.
 */
public abstract class CommonPopupWindow extends PopupWindow {

	private View mParent;

	public CommonPopupWindow(Context context, View parent) {
		super(context);
		mParent = parent;
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.parseColor("#3a3a3a")));
		setInputMethodMode(INPUT_METHOD_NEEDED);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setAnimationStyle(R.style.BottomPopAnimation);
	}

	public abstract View loadContentView();

	public void show() {
		setContentView(loadContentView());
		showAtLocation(mParent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
}
