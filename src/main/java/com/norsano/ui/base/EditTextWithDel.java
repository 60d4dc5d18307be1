package com.norsano.ui.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.norsano.R;

/**
 * 带清除按钮的输入框 (edit_with_delete). 有文字时显示清除按钮, 点击清空.
 * 布局中的 android:enabled, android:hint, android:inputType 交给输入框.
 */
public class EditTextWithDel extends LinearLayout {

	private EditText mEditText;
	private View mClear;

	public EditTextWithDel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.edit_with_delete, this, true);
		mEditText = (EditText) findViewById(R.id.editText);
		mClear = findViewById(R.id.button_clear);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.editTextWithDel);
		mEditText.setEnabled(a.getBoolean(R.styleable.editTextWithDel_android_enabled, true));
		mEditText.setHint(a.getText(R.styleable.editTextWithDel_android_hint));
		if (a.hasValue(R.styleable.editTextWithDel_android_inputType)) {
			mEditText.setInputType(a.getInt(R.styleable.editTextWithDel_android_inputType, 0));
		}
		a.recycle();

		mClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mEditText.setText("");
			}
		});
		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateClear();
			}
		});
		updateClear();
	}

	private void updateClear() {
		mClear.setVisibility(mEditText.isEnabled() && mEditText.length() > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	public Editable getText() {
		return mEditText.getText();
	}

	public void setText(String text) {
		mEditText.setText(text);
		mEditText.setSelection(mEditText.length());
	}
}
