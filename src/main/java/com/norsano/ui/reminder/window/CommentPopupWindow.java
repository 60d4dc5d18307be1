/*
 * Popup for editing a reminder's comment text. setComment preloads the text that the edit box
 * shows when loadContentView inflates the layout, so it must be called before the content is
 * loaded. Save passes the edited text to the IAddReminderSetting callback and then dismisses,
 * while Cancel only dismisses.
 */
package com.norsano.ui.reminder.window;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.norsano.R;
import com.norsano.ui.base.BaseTextView;
import com.norsano.ui.base.CommonPopupWindow;
import com.norsano.ui.base.EditTextWithDel;
import com.norsano.ui.reminder.IAddReminderSetting;

public class CommentPopupWindow extends CommonPopupWindow implements
		View.OnClickListener
{
	private LinearLayout mContentView;
	private EditTextWithDel mContentEdt;
	private BaseTextView cancleText;
	private BaseTextView saveText;

	private IAddReminderSetting reminderSetting;

	/**
	 * Starts empty, so the edit box shows no text when setComment was never called.
	 */
	private String comment = "";

	private Context context;

	public CommentPopupWindow(Context context, View parent)
	{
		super(context, parent);
		this.context = context;
	}

	@Override
	public View loadContentView()
	{
		mContentView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.popup_comment, null);

		mContentEdt = (EditTextWithDel) mContentView
				.findViewById(R.id.modify_name_edit);
		cancleText = (BaseTextView) mContentView.findViewById(R.id.cancleEdit);
		saveText = (BaseTextView) mContentView.findViewById(R.id.saveEdit);

		mContentEdt.setText(comment);

		cancleText.setOnClickListener(this);
		saveText.setOnClickListener(this);
		return mContentView;
	}

	public void setReminderSetting(IAddReminderSetting reminderSetting)
	{
		this.reminderSetting = reminderSetting;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.cancleEdit:
				dismiss();
				break;
			case R.id.saveEdit:
				String result = mContentEdt.getText().toString();
				// With no callback registered, Save still closes the popup but the typed text is
				// dropped.
				if (reminderSetting != null)
				{
					reminderSetting.complementSetting(result);
				}
				dismiss();
				break;
		}
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}

}
