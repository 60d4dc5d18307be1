/*
 * Presents the settings menu and sends each row to its screen or dialog from one click handler
 * keyed on view ids. Most rows just start an activity. The unit and language rows open popups
 * anchored to the root layout. The reminder row opens either the reminder list or a guide,
 * depending on whether any reminder is stored. Logging out needs a confirmation dialog, whose
 * positive button deletes stored reminders and cancels their alarms, blanks the saved credentials,
 * broadcasts MSG_LOG_OFF and starts LoginActivity.
 */
package com.norsano.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norsano.R;
import com.norsano.data.db.DBManager;
import com.norsano.data.db.ReminderTableManager;
import com.norsano.model.Reminder;
import com.norsano.setting.IFitScaleSettings;
import com.norsano.ui.account.AccountManageActivity;
import com.norsano.ui.base.BaseActivity;
import com.norsano.ui.base.BaseTextView;
import com.norsano.ui.base.ButtonImageView;
import com.norsano.ui.base.MyDialog;
import com.norsano.ui.device.DeviceManagerActivity;
import com.norsano.ui.dialog.DialogLanguageChange;
import com.norsano.ui.dialog.DialogUnitChange;
import com.norsano.ui.login.LoginActivity;
import com.norsano.ui.phase.CalendarsssActivity;
import com.norsano.ui.reminder.ReminderActivity;
import com.norsano.ui.reminder.ReminderGuideActivity;
import com.norsano.ui.reminder.service.SetAlarmService;
import com.norsano.ui.weight.TargetWeightActivity;

import java.util.List;

public class MyManageActivity extends BaseActivity implements View.OnClickListener{
	
	private RelativeLayout user_manage;	
	private ButtonImageView btn_back;
	private Button log_out;
	private RelativeLayout advice_reply;
	private RelativeLayout unitChange;
	/**
	 * This is the same object as this; the anonymous dialog listener uses it to send the logout
	 * broadcast and build the login intent.
	 */
	private Context mContext;
	private RelativeLayout languageChange;
	private RelativeLayout device_managerRL;
	private RelativeLayout reminderRL;
	private RelativeLayout targeWeightRL;
	private RelativeLayout phaseDisplay;
	private RelativeLayout mTipsLayout;
	private BaseTextView mTipContent;
	private ImageView mTipIcon;
	private RelativeLayout mTitle;
	/**
	 * Kept in a field because the dialog's own button listeners dismiss it through this reference.
	 * builder.create() assigns it before show(), so it is set by the time either button can be
	 * pressed.
	 */
	private MyDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_manage);
		mContext = this;
		btn_back  = (ButtonImageView)this.findViewById(R.id.btn_my_manage_back);
		log_out = (Button)this.findViewById(R.id.btn_log_out);
		mTipsLayout = (RelativeLayout) findViewById(R.id.layout_my_manage_tips);
		mTipContent = (BaseTextView) findViewById(R.id.my_manage_tips_content);
		mTipIcon = (ImageView) findViewById(R.id.my_manage_tips_icon);
		mTitle = (RelativeLayout) findViewById(R.id.layout_my_manage_title);
		advice_reply = (RelativeLayout)this.findViewById(R.id.layout_advice_reply);
		unitChange = (RelativeLayout) findViewById(R.id.layout_units_display);
		languageChange = (RelativeLayout) findViewById(R.id.layout_language_display);
		device_managerRL = (RelativeLayout) findViewById(R.id.layout_device_manage);
		user_manage = (RelativeLayout) findViewById(R.id.layout_user_manage);
		reminderRL = (RelativeLayout) findViewById(R.id.layout_smart_reminder);
		targeWeightRL = (RelativeLayout) findViewById(R.id.layout_target_weight);
		phaseDisplay = (RelativeLayout) findViewById(R.id.layout_phase_display);
		btn_back.setOnClickListener(this);
		log_out.setOnClickListener(this);
		advice_reply.setOnClickListener(this);
		device_managerRL.setOnClickListener(this);
		reminderRL.setOnClickListener(this);
		user_manage.setOnClickListener(this);
		targeWeightRL.setOnClickListener(this);
		unitChange.setOnClickListener(this);
		languageChange.setOnClickListener(this);
		phaseDisplay.setOnClickListener(this);
		// The device-management row is hidden from the start, so the user cannot tap it while it
		// stays GONE, even though onClick handles its id.
		device_managerRL.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_my_manage_back:
			finish();
			break;
		case R.id.layout_user_manage:
			Intent intent = new Intent(this, AccountManageActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_device_manage:
			intoDeviceManager();
			break;
		case R.id.layout_smart_reminder:
			intoReminder();
			break;
		case R.id.layout_target_weight:
			intoTargetWeight();
			break;
		case R.id.layout_units_display:
			DialogUnitChange unitWin = new DialogUnitChange(this);
			// Both popups are anchored to the root layout_my_manage view rather than to the tapped
			// row.
			unitWin.show(findViewById(R.id.layout_my_manage));
			break;
		case R.id.layout_language_display:
			DialogLanguageChange languageWin = new DialogLanguageChange(this);
			languageWin.show(findViewById(R.id.layout_my_manage));
			break;
		case R.id.layout_phase_display:
			Intent phaseIntent = new Intent(this, CalendarsssActivity.class);
			startActivity(phaseIntent);
			break;
		case R.id.layout_advice_reply:
			Intent adviceIntent = new Intent(this, AdviceReplyActivity.class);
			startActivity(adviceIntent);
			break;
		case R.id.btn_log_out:
			MyDialog.Builder builder = new MyDialog.Builder(this);

			builder.setMessage(R.string.log_out_prompt)
					.setPositiveButton(R.string.exit,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface,
										int which) {
									// The confirmation is dismissed before the cleanup steps and
									// before the login screen is started.
									dialog.dismiss();
									// 退出登录清除本地数据
									deleteLocalReminder();
									IFitScaleSettings.Login.setString("LAST_LOGIN_USER_NAME", "");
									IFitScaleSettings.Login.setString("LAST_LOGIN_PASSWORD", "");
									// The broadcast carries no extras; receivers learn only that a
									// logout happened.
									mContext.sendBroadcast(new Intent("MSG_LOG_OFF"));
									Intent intent = new Intent(MyManageActivity.this.mContext, LoginActivity.class);
									// With FLAG_ACTIVITY_CLEAR_TOP, activities above an existing
									// LoginActivity in the task are removed; if the task has none,
									// a new LoginActivity is simply started. This activity is not
									// finished explicitly here.
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface,
										int which) {
									dialog.dismiss();
								}
							});
			dialog = builder.create();
			// A touch outside the dialog does not close it, so the user has to pick one of the two
			// buttons or use back.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			break;
		}
	}
	
	/**
	 * <p>Description: delete local reminder</p>
	 */
	private void deleteLocalReminder() {
		// The table manager is looked up by the name "reminderTable" and cast, so that key must
		// map to a ReminderTableManager.
		ReminderTableManager reminderTableManager = (ReminderTableManager)DBManager.getInstance(this).getTableManager("reminderTable");		
		List<Reminder> reminderListDb = reminderTableManager.queryAllReminder();
		for (Reminder reminder : reminderListDb) {
			reminderTableManager.deleteReminder(reminder);
			// Each alarm is cancelled right after its row is deleted, keyed by the reminder's id
			// as an Integer, so stored reminders and scheduled alarms are cleared together.
			SetAlarmService.CancelAlarm(this, Integer.valueOf(reminder.getId()));
		}
	}
	
	/**
	 * Goto device manager ui.
	 */
	private void intoDeviceManager() {
		Intent deviceManagerIntent = new Intent(this, DeviceManagerActivity.class);
		startActivity(deviceManagerIntent);
	}

	/**
     * Goto reminder ui.
     */
    private void intoReminder() {
        ReminderTableManager reminderTableManager = (ReminderTableManager) DBManager.getInstance(
                getApplicationContext()).getTableManager("reminderTable");
        List<Reminder> queryResult = reminderTableManager.queryAllReminder();
        // A null result and an empty list both lead to the guide; one or more stored reminders
        // open the reminder list.
        if (null != queryResult && queryResult.size() > 0) {
            Intent reminderIntent = new Intent(this, ReminderActivity.class);
            startActivity(reminderIntent);
        } else {
            Intent reminderGuideIntent = new Intent(this, ReminderGuideActivity.class);
            startActivity(reminderGuideIntent);
        }
    }
    
    /**
     * Goto target weight ui.
     */
    private void intoTargetWeight() {
    	Intent weightIntent = new Intent(this, TargetWeightActivity.class);
        startActivity(weightIntent);
    }
}
