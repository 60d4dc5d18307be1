/*
 * Two-button dialog with a title, an optional message and left and right buttons. The static
 * createDialog runs the constructor, which inflates the layout and fixes width and cancelability,
 * then fills text and listeners through setData. The caller shows the returned dialog.
 */
package com.norsano.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsano.R;
import com.norsano.ui.base.BaseTextView;
import com.norsano.ui.base.ButtonTextView;
import com.norsano.utils.UIUtils;

public class ComplexDialog extends Dialog {

	private TextView mTitle;
	private TextView mContent;
	private TextView mCancel;
	private TextView mConfirm;

	public ComplexDialog(Context context) {
		super(context, R.style.DialogStyle);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_two_buttons, null);

		// The casts require the layout to hold a BaseTextView and a ButtonTextView at these ids;
		// any other view type fails here with a ClassCastException.
		mTitle = (BaseTextView) view.findViewById(R.id.updateDialog_title);
		mContent = (BaseTextView) view.findViewById(R.id.updateDialog_content);
		mCancel = (ButtonTextView) view
				.findViewById(R.id.updateDialog_cancel);
		mConfirm = (ButtonTextView) view
				.findViewById(R.id.updateDialog_confirm);
		setContentView(view, new ViewGroup.LayoutParams(UIUtils.dip2px(context, 320),
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// The back key does not close the dialog, so a button listener has to dismiss it.
		setCancelable(false);
	}

	private void setData(String title, String content,
			View.OnClickListener lLeft, String sLeft,
			View.OnClickListener lRight, String sRight) {
		mTitle.setText(title);
		// A null or empty content leaves the message view at whatever visibility the layout
		// declares.
		if (!TextUtils.isEmpty(content)) {
			mContent.setVisibility(View.VISIBLE);
			mContent.setText(content);
		}
		mCancel.setText(sLeft);
		// A null listener means no click handler is attached here, so tapping that button neither
		// acts nor dismisses.
		if (lLeft != null) {
			mCancel.setOnClickListener(lLeft);
		}
		mConfirm.setText(sRight);
		if (lRight != null) {
			mConfirm.setOnClickListener(lRight);
		}
	}

	public static ComplexDialog createDialog(Context context, String title,
			String content, View.OnClickListener lLeft, String sLeft,
			View.OnClickListener lRight, String sRight) {

		ComplexDialog dialog = new ComplexDialog(context);
		dialog.setData(title, content, lLeft, sLeft, lRight, sRight);

		return dialog;
	}
}
