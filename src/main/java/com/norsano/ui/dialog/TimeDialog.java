package com.norsano.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsano.R;
import com.norsano.utils.UIUtils;

/**
 * Two-button dialog with the same setup as ComplexDialog, but it uses the dialog_test layout and
 * plain TextView casts. createDialog builds it, fills title, optional content, button labels and
 * listeners, and returns it unshown.
 */
public class TimeDialog extends Dialog {

	private TextView mTitle;
	private TextView mContent;
	private TextView mCancel;
	private TextView mConfirm;

	public TimeDialog(Context context) {
		super(context, R.style.DialogStyle);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_test, null);

		mTitle = (TextView) view.findViewById(R.id.updateDialog_title);
		mContent = (TextView) view.findViewById(R.id.updateDialog_content);
		mCancel = (TextView) view.findViewById(R.id.updateDialog_cancel);
		mConfirm = (TextView) view.findViewById(R.id.updateDialog_confirm);
		// The 60 is subtracted from dip2px's result outside the call, so it is not passed through
		// dip2px.
		setContentView(view, new ViewGroup.LayoutParams(UIUtils.dip2px(context, 320) - 60,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setCancelable(false);
	}

	private void setData(String title, String content,
			View.OnClickListener lLeft, String sLeft,
			View.OnClickListener lRight, String sRight) {
		mTitle.setText(title);
		// Null or empty content keeps the message view at its layout-defined visibility.
		if (!TextUtils.isEmpty(content)) {
			mContent.setVisibility(View.VISIBLE);
			mContent.setText(content);
		}
		mCancel.setText(sLeft);
		// A null listener leaves the button without any handler from this class; since the dialog
		// is not cancelable, a listener must dismiss it.
		if (lLeft != null) {
			mCancel.setOnClickListener(lLeft);
		}
		mConfirm.setText(sRight);
		if (lRight != null) {
			mConfirm.setOnClickListener(lRight);
		}
	}

	public static TimeDialog createDialog(Context context, String title,
			String content, View.OnClickListener lLeft, String sLeft,
			View.OnClickListener lRight, String sRight) {

		TimeDialog dialog = new TimeDialog(context);
		dialog.setData(title, content, lLeft, sLeft, lRight, sRight);

		return dialog;
	}
}
