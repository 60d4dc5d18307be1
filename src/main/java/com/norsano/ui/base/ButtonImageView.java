package com.norsano.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 图片按钮, 读取 ButtonView 属性, 表现同 ButtonTextView
 */
public class ButtonImageView extends ImageView {

	private boolean mAlphaPressed;

	public ButtonImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAlphaPressed = ButtonTextView.applyButtonView(this, attrs);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		setAlpha(ButtonTextView.stateAlpha(this, mAlphaPressed));
	}
}
