package com.norsano.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsano.R;
import com.norsano.utils.UIUtils;

/**
 * One-button message dialog; the confirm button is its own listener and closes it.
 */
public class SimpleDialog extends Dialog implements View.OnClickListener {

	private TextView mContent;
	private TextView mConfirm;

	public SimpleDialog(Context context) {
		super(context, R.style.DialogStyle);

		View view = LayoutInflater.from(context).inflate(
				R.layout.simple_dialog, null);
		mContent = (TextView) view.findViewById(R.id.dialog_content);
		mConfirm = (TextView) view.findViewById(R.id.dialog_confirm);
		mConfirm.setOnClickListener(this);
		setContentView(view, new ViewGroup.LayoutParams(UIUtils.dip2px(context, 270),
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Not cancelable, so the confirm tap or a call to dismiss is the only way to close it.
		setCancelable(false);
	}

	public void setContent(String content) {
		mContent.setText(content);
	}

	@Override
	public void onClick(View v) {
		// The check guards against other views that might share this listener.
		if (v == mConfirm) {
			dismiss();
		}
	}
}
