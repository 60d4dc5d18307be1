/*
 * Empty-state screen that ReminderActivity opens when no reminders are stored. Its back button
 * finishes it, and its add icon opens AddReminderActivity to create a first reminder.
 */
package com.norsano.ui.reminder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.norsano.R;
import com.norsano.ui.base.BaseActivity;
import com.norsano.ui.base.BaseTextView;
import com.norsano.ui.base.ButtonImageView;

/**
 * 提醒引导页
 */
public class ReminderGuideActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set in onCreate so other classes can reach the running guide screen.
	 */
	public static ReminderGuideActivity instance = null;
	
	private ButtonImageView backBtn;
	private BaseTextView mTitleText;
	
	//添加提醒时间计划按钮
	private ImageView addReminderBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reminder_guide);
		
		backBtn = (ButtonImageView) findViewById(R.id.base_btn_back);
		mTitleText = (BaseTextView) findViewById(R.id.base_titile);
		mTitleText.setText(R.string.reminder_title_txt);
		addReminderBtn = (ImageView) findViewById(R.id.base_right_btn);
		addReminderBtn.setBackgroundResource(R.drawable.add);
		addReminderBtn.setVisibility(View.VISIBLE);
		
		backBtn.setOnClickListener(this);
		addReminderBtn.setOnClickListener(this);
		instance = this;
	}

	@Override
	public void onClick(View v) {
		// Here the add icon itself is the click target, whereas ReminderActivity listens on the
		// layout around it.
		switch (v.getId()) {
		case R.id.base_btn_back:
			this.finish();
			break;
		case R.id.base_right_btn:
			Intent intent = new Intent(this, AddReminderActivity.class);
			startActivity(intent);
			break;
		
		default:
			break;
		}
	}
}
