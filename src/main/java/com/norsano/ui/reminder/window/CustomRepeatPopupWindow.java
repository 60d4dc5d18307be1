/*
 * Popup for choosing the weekdays a reminder repeats on. setRepeat supplies a seven-bit mask,
 * Monday 0x01 through Sunday 0x40, which setSelectStatus turns into checked boxes when the content
 * loads. Each check change updates the result mask, and Save passes it as a decimal string to the
 * IAddReminderSetting callback. The background is a blurred, lightened snapshot of the bottom of
 * the parent view.
 */
package com.norsano.ui.reminder.window;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.norsano.R;
import com.norsano.ui.base.BaseTextView;
import com.norsano.ui.base.CommonPopupWindow;
import com.norsano.ui.reminder.IAddReminderSetting;
import com.norsano.utils.FastBlurUtil;
import com.norsano.utils.UIUtils;

public class CustomRepeatPopupWindow extends CommonPopupWindow implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
	private LinearLayout mContentView;
	private BaseTextView cancleText;
	private BaseTextView saveText;
	private CheckBox mondayCheck;
	private CheckBox tuesdayCheck;
	private CheckBox wednesdayCheck;
	private CheckBox thursdayCheck;
	private CheckBox fridayCheck;
	private CheckBox satCheck;
	private CheckBox sunCheck;

	private IAddReminderSetting reminderSetting;

	/**
	 * Input mask from setRepeat, read only by setSelectStatus when the content loads.
	 */
	private int repeat;

	/**
	 * Output mask; it starts at 0 and changes only through onCheckedChanged.
	 */
	private int result = 0;

	private Context context;
	private View parent;

	public CustomRepeatPopupWindow(Context context, View parent)
	{
		super(context, parent);
		this.context = context;
		this.parent = parent;
	}

	@Override
	public View loadContentView()
	{
		mContentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.popup_custom_repeat, null);

		mondayCheck = (CheckBox) mContentView.findViewById(R.id.add_reminder_monday);
		tuesdayCheck = (CheckBox) mContentView.findViewById(R.id.add_reminder_tuesday);
		wednesdayCheck = (CheckBox) mContentView.findViewById(R.id.add_reminder_wednesday);
		thursdayCheck = (CheckBox) mContentView.findViewById(R.id.add_reminder_thursday);
		fridayCheck = (CheckBox) mContentView.findViewById(R.id.add_reminder_friday);
		satCheck = (CheckBox) mContentView.findViewById(R.id.add_reminder_sat);
		sunCheck = (CheckBox) mContentView.findViewById(R.id.add_reminder_sun);

		mondayCheck.setOnCheckedChangeListener(this);
		tuesdayCheck.setOnCheckedChangeListener(this);
		wednesdayCheck.setOnCheckedChangeListener(this);
		thursdayCheck.setOnCheckedChangeListener(this);
		fridayCheck.setOnCheckedChangeListener(this);
		satCheck.setOnCheckedChangeListener(this);
		sunCheck.setOnCheckedChangeListener(this);

		cancleText = (BaseTextView) mContentView.findViewById(R.id.cancleEdit);
		saveText = (BaseTextView) mContentView.findViewById(R.id.saveEdit);

		cancleText.setOnClickListener(this);
		saveText.setOnClickListener(this);
		// setSelectStatus runs after the listeners are attached, so each box it turns from
		// unchecked to checked fires onCheckedChanged and sets the matching bit in result; for
		// example, repeat 0x1F checks Monday to Friday and leaves result 31.
		setSelectStatus();
		blur();
		return mContentView;
	}

	private void setSelectStatus()
	{
		// Bits above 0x40 have no box and are ignored.
		if ((repeat & 0x01) != 0)
			mondayCheck.setChecked(true);
		if ((repeat & 0x02) != 0)
			tuesdayCheck.setChecked(true);
		if ((repeat & 0x04) != 0)
			wednesdayCheck.setChecked(true);
		if ((repeat & 0x08) != 0)
			thursdayCheck.setChecked(true);
		if ((repeat & 0x10) != 0)
			fridayCheck.setChecked(true);
		if ((repeat & 0x20) != 0)
			satCheck.setChecked(true);
		if ((repeat & 0x40) != 0)
			sunCheck.setChecked(true);

	}

	/**
	 * Builds the background from the bottom 352dp of the parent: fill dark grey, draw the parent's
	 * cache shifted up, lighten it, then blur.
	 */
	private void blur()
	{
		parent.buildDrawingCache();
		Bitmap bmp = parent.getDrawingCache();
		int width = UIUtils.getScreenWidth();
		int height = UIUtils.dip2px(context, 352);
		Bitmap overlay = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(overlay);
		canvas.drawColor(Color.parseColor("#2a2a2a"));
		// The cache is drawn with a negative y offset of its height minus the strip height, so its
		// bottom part lands in the overlay; a 1920px cache and a 1056px strip (352dp at 3x
		// density) give an offset of -864.
		canvas.drawBitmap(bmp, 0, -(bmp.getHeight() - height), null);
		bmp.recycle();
		// ADD mode with a low-alpha white raises every channel slightly before blurring.
		canvas.drawColor(Color.parseColor("#1affffff"), PorterDuff.Mode.ADD);
		overlay = FastBlurUtil.createBlurBitmapSync(overlay);
		mContentView
				.setBackgroundDrawable(new BitmapDrawable(context.getResources(),
						overlay));
		parent.destroyDrawingCache();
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
				if (reminderSetting != null)
				{
					// A zero mask, meaning no day is checked, is not reported; otherwise, for
					// example, Monday plus Sunday is sent as "65".
					if (result != 0)
						reminderSetting.complementSetting("" + result);
				}
				dismiss();
				break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		switch (buttonView.getId())
		{
			case R.id.add_reminder_monday:
				if (isChecked)
					result |= 0x01;
				else
					result ^= 0x01;
				break;
			case R.id.add_reminder_tuesday:
				if (isChecked)
					result |= 0x02;
				else
					result ^= 0x02;
				break;
			case R.id.add_reminder_wednesday:
				if (isChecked)
					result |= 0x04;
				else
					result ^= 0x04;
				break;
			case R.id.add_reminder_thursday:
				if (isChecked)
					result |= 0x08;
				else
					result ^= 0x08;
				break;
			case R.id.add_reminder_friday:
				if (isChecked)
					result |= 0x10;
				else
					result ^= 0x10;
				break;
			case R.id.add_reminder_sat:
				if (isChecked)
					result |= 0x20;
				else
					result ^= 0x20;
				break;
			case R.id.add_reminder_sun:
				if (isChecked)
					result |= 0x40;
				else
					result ^= 0x40;
				break;
		}
	}

	/**
	 * Must be called before the content view is loaded, since only setSelectStatus reads the
	 * value.
	 */
	public void setRepeat(int repeat)
	{
		this.repeat = repeat;
	}

}
