/*
 * The constructor sets the background through ButtonTextView.applyButtonView, and each state
 * change resets the alpha through stateAlpha. onDraw then draws the content description over the
 * image.
 */
package com.norsano.ui.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * 图片按钮, 读取 ButtonView 属性, 表现同 ButtonTextView.
 * 有 contentDescription 时把它写在图上, 让占位图也看得出按钮的用途.
 */
public class ButtonImageView extends ImageView {

	private boolean mAlphaPressed;
	private Paint mWordPaint;

	public ButtonImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAlphaPressed = ButtonTextView.applyButtonView(this, attrs);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		setAlpha(ButtonTextView.stateAlpha(this, mAlphaPressed));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		CharSequence word = getContentDescription();
		if (word == null) {
			return;
		}
		// The paint is made on the first draw that has a description: white, centred, 10sp.
		if (mWordPaint == null) {
			mWordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mWordPaint.setColor(0xFFFFFFFF);
			mWordPaint.setTextAlign(Paint.Align.CENTER);
			mWordPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
					getResources().getDisplayMetrics()));
		}
		// The baseline is offset by ascent and descent so the text's vertical middle sits at the
		// view's middle.
		canvas.drawText(word.toString(), getWidth() / 2f,
				(getHeight() - mWordPaint.ascent() - mWordPaint.descent()) / 2f, mWordPaint);
	}
}
