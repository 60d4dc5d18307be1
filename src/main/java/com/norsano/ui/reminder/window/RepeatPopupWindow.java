/*
 * Popup offering three repeat choices: every day, Monday to Friday, or custom. The mask from
 * setRepeatFlag decides which of the three check images is shown. The first two rows send their
 * localized label text to the IAddReminderSetting callback. The custom row dismisses this popup
 * and asks the ShowCustomRepeatWin listener to open the custom picker.
 */
package com.norsano.ui.reminder.window;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norsano.R;
import com.norsano.ui.base.CommonPopupWindow;
import com.norsano.ui.reminder.IAddReminderSetting;

public class RepeatPopupWindow extends CommonPopupWindow implements
		View.OnClickListener
{
	private LinearLayout mContentView;

	private RelativeLayout custom_repeat_RL;
	private RelativeLayout repeat_day_RL;
	private RelativeLayout repeat_week_RL;

	/**
	 * Index 0 is every day, 1 is Monday to Friday and 2 is custom; setSelectStatus makes exactly
	 * one of them visible.
	 */
	private ImageView[] selectImg = new ImageView[3];

	private String result;

	/**
	 * 127 is 0x7F, all seven day bits from Monday 0x01 to Sunday 0x40 as in
	 * CustomRepeatPopupWindow; 31 is 0x1F, Monday through Friday.
	 */
	private static final int EVERY_DAY = 127;
	private static final int MONDAY_TO_FRIDAY = 31;

	private IAddReminderSetting reminderSetting;

	private ShowCustomRepeatWin showWin;

	private int repeatFlag;

	private Context context;
	
	private View parent;

	public RepeatPopupWindow(Context context, View parent)
	{
		super(context, parent);
		this.context = context;
		this.parent = parent;
	}

	@Override
	public View loadContentView()
	{
		mContentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.popup_repeat, null);

		custom_repeat_RL = (RelativeLayout) mContentView
				.findViewById(R.id.add_reminder_custom_rl);
		repeat_day_RL = (RelativeLayout) mContentView
				.findViewById(R.id.add_reminder_repeat_day_rl);
		repeat_week_RL = (RelativeLayout) mContentView
				.findViewById(R.id.add_reminder_repeat_week_rl);

		selectImg[0] = (ImageView) mContentView
				.findViewById(R.id.repeat_popup_every_day);
		selectImg[1] = (ImageView) mContentView
				.findViewById(R.id.repeat_popup_monday_to_friday);
		selectImg[2] = (ImageView) mContentView
				.findViewById(R.id.repeat_popup_custom);

		custom_repeat_RL.setOnClickListener(this);
		repeat_day_RL.setOnClickListener(this);
		repeat_week_RL.setOnClickListener(this);

		setSelectStatus();

		return mContentView;
	}

	private void setSelectStatus()
	{
		// Any other value, including 0 or a mix such as 0x41, marks the custom row.
		if (repeatFlag == EVERY_DAY)
		{
			selectImg[0].setVisibility(View.VISIBLE);
		} else if (repeatFlag == MONDAY_TO_FRIDAY)
		{
			selectImg[1].setVisibility(View.VISIBLE);
		} else
		{
			selectImg[2].setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.add_reminder_repeat_day_rl:
				dismiss();
				// The result sent is a display string, not a day mask, and it is reported after
				// the popup has been dismissed.
				result = context.getString(R.string.add_reminder_repeat_day);
				if (null != reminderSetting)
				{
					reminderSetting.complementSetting(result);
				}
				break;
			case R.id.add_reminder_repeat_week_rl:
				dismiss();
				result = context.getString(R.string.add_reminder_repeat_week);
				if (null != reminderSetting)
				{
					reminderSetting.complementSetting(result);
				}
				break;
			case R.id.add_reminder_custom_rl:
				showCustomWin();

				break;
		}
	}

	/**
	 * Dismissing first leaves only one popup open when the listener shows the custom one; with no
	 * listener, the tap just closes this popup.
	 */
	private void showCustomWin()
	{
		dismiss();
		if (showWin != null)
		{
			showWin.showCustomWin();
		}

	}

	public void setReminderSetting(IAddReminderSetting reminderSetting)
	{
		this.reminderSetting = reminderSetting;
	}

	public void setShowCustomWin(ShowCustomRepeatWin showWin)
	{
		this.showWin = showWin;
	}

	/**
	 * Must be called before the content view loads, because setSelectStatus reads it only then.
	 */
	public void setRepeatFlag(int repeatFlag)
	{
		this.repeatFlag = repeatFlag;
	}

	public interface ShowCustomRepeatWin
	{
		void showCustomWin();
	}

}
