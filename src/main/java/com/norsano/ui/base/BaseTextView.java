/*
 * TextView subclass adding no behaviour, with constructors for code and for XML inflation;
 * ButtonTextView extends it.
 */
package com.norsano.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 应用内文字控件的基类
 */
public class BaseTextView extends TextView {

	public BaseTextView(Context context) {
		super(context);
	}

	public BaseTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
