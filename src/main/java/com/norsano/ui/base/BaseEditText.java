/*
 * EditText subclass with only the XML inflation constructor, so layouts can use it but code cannot
 * build one.
 */
package com.norsano.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 应用内输入框的基类
 */
public class BaseEditText extends EditText {

	public BaseEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
