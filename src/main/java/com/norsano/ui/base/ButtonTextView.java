/*
 * The constructor runs applyButtonView, which builds the background from the attributes and
 * returns whether pressing is shown by alpha. drawableStateChanged then sets the alpha from
 * stateAlpha on each state change. ButtonImageView uses the same two static methods.
 */
package com.norsano.ui.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.norsano.R;

/**
 * 文字按钮. ButtonView 属性给出常态和按下时的填充色、描边和圆角 (backgroundType: 矩形或圆形);
 * selectorType 为 alpha 或未给按下颜色时按下变暗. 不可用时半透明.
 */
public class ButtonTextView extends BaseTextView {

	private boolean mAlphaPressed;

	public ButtonTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAlphaPressed = applyButtonView(this, attrs);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		setAlpha(stateAlpha(this, mAlphaPressed));
	}

	static float stateAlpha(View view, boolean alphaPressed) {
		// Disabled wins over pressed: 0.4 when disabled, 0.6 when pressed in alpha mode, otherwise
		// 1.
		return !view.isEnabled() ? 0.4f : alphaPressed && view.isPressed() ? 0.6f : 1f;
	}

	/**
	 * 按 ButtonView 属性设置背景, 返回按下时是否以透明度表示
	 */
	static boolean applyButtonView(View view, AttributeSet attrs) {
		TypedArray a = view.getContext().obtainStyledAttributes(attrs, R.styleable.ButtonView);
		int shape = a.getInt(R.styleable.ButtonView_backgroundType, GradientDrawable.RECTANGLE);
		boolean hasPressed = a.hasValue(R.styleable.ButtonView_pressedSolidColor)
				|| a.hasValue(R.styleable.ButtonView_pressedStrokeColor);
		// selectorType 1 means alpha mode; when unset it defaults to 1 only if no pressed colour
		// is given, so pressed colours alone switch to drawable states.
		boolean alpha = a.getInt(R.styleable.ButtonView_selectorType, hasPressed ? 0 : 1) == 1;
		// Without any normal or pressed colour the view's own background is kept.
		if (a.hasValue(R.styleable.ButtonView_normalSolidColor)
				|| a.hasValue(R.styleable.ButtonView_normalStrokeColor) || hasPressed) {
			int solid = a.getColor(R.styleable.ButtonView_normalSolidColor, 0);
			int stroke = a.getColor(R.styleable.ButtonView_normalStrokeColor, 0);
			int width = a.getDimensionPixelSize(R.styleable.ButtonView_normalStrokeWidth, 0);
			float corner = a.getDimension(R.styleable.ButtonView_normalCornerRadius, 0);
			StateListDrawable background = new StateListDrawable();
			if (!alpha) {
				// Pressed values not given fall back to the normal ones.
				background.addState(new int[] { android.R.attr.state_pressed }, shape(shape,
						a.getColor(R.styleable.ButtonView_pressedSolidColor, solid),
						a.getColor(R.styleable.ButtonView_pressedStrokeColor, stroke),
						a.getDimensionPixelSize(R.styleable.ButtonView_pressedStrokeWidth, width),
						a.getDimension(R.styleable.ButtonView_pressedCornerRadius, corner)));
			}
			// The empty state set matches every state, so it goes after the pressed entry to let
			// that one match first.
			background.addState(new int[0], shape(shape, solid, stroke, width, corner));
			view.setBackground(background);
		}
		// Recycled only after every attribute has been read.
		a.recycle();
		return alpha;
	}

	private static GradientDrawable shape(int shape, int solid, int stroke, int strokeWidth, float corner) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(shape);
		drawable.setColor(solid);
		drawable.setStroke(strokeWidth, stroke);
		drawable.setCornerRadius(corner);
		return drawable;
	}
}
