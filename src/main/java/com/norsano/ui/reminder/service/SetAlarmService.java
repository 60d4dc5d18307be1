/*
 * Schedules reminder alarms with AlarmManager. onHandleIntent passes the intent's Reminder to
 * setAlarm, or passes null. On null, getNext loads every stored reminder for the current account
 * and calls setAlarm on each. setAlarm registers a daily repeating RTC_WAKEUP broadcast to
 * AlarmServiceBroadcastReceiver, keyed by the reminder id as request code. The static CancelAlarm
 * rebuilds that PendingIntent to cancel it, and it shares the static alarmMgr and alarmIntent
 * fields.
 */
package com.norsano.ui.reminder.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norsano.data.db.DBManager;
import com.norsano.data.db.ReminderTableManager;
import com.norsano.model.AccountInfo;
import com.norsano.model.Reminder;
import com.norsano.setting.IFitScaleSettings;
import com.norsano.ui.reminder.receiver.AlarmServiceBroadcastReceiver;

import java.util.Calendar;
import java.util.List;

public class SetAlarmService extends IntentService
{
	private static AlarmManager alarmMgr;
	private static PendingIntent alarmIntent;
	private ReminderTableManager reminderTableManager;

	public SetAlarmService()
	{
		super("");
	}

	// 设置下次闹钟
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent.getSerializableExtra("Reminder") != null)
		{
			Reminder reminder = (Reminder) intent.getSerializableExtra("Reminder");
			setAlarm(reminder);
		}
		else
		{
			setAlarm(null);
		}
	}

	// 通过AlarmManager设置闹钟；reminder为空时设置所有提醒
	public void setAlarm(Reminder reminder)
	{
		Context context = getApplicationContext();
		Intent intent = new Intent(context, AlarmServiceBroadcastReceiver.class); // 准备启动广播接收者
		if (null == reminder)
		{
			reminder = getNext(context);
		}
		if (null == reminder)
		{
			Log.d(context.getPackageName(), "没有闹钟");
		}
		else
		{
			// The reminder id string becomes the request code, so Integer.valueOf throws
			// NumberFormatException for a non-numeric id; with FLAG_UPDATE_CURRENT, rescheduling
			// the same id replaces the extras of the existing PendingIntent instead of adding a
			// second alarm.
			int requestCode = Integer.valueOf(reminder.getId());
			intent.putExtra("Reminder", reminder);
			PendingIntent alarmIntent = PendingIntent.getBroadcast(context, requestCode, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			Calendar calendar_now = Calendar.getInstance();
			calendar_now.set(Calendar.HOUR_OF_DAY, calendar_now.get(Calendar.HOUR_OF_DAY));
			calendar_now.set(Calendar.MINUTE, calendar_now.get(Calendar.MINUTE));
			calendar_now.set(Calendar.SECOND, calendar_now.get(Calendar.SECOND));

			// The trigger is today at the reminder's hour and minute with seconds zeroed, while
			// milliseconds keep their current value.
			Calendar calendar = Calendar.getInstance(); // 建立Calendar物件
			calendar.set(Calendar.HOUR_OF_DAY, reminder.getHour());
			calendar.set(Calendar.MINUTE, reminder.getMinute());
			calendar.set(Calendar.SECOND, 0);
			// If that moment is not after now, the trigger moves one day ahead: at 09:30 a 09:00
			// reminder first fires tomorrow at 09:00, and a 10:00 reminder fires today; on the
			// last day of the year the lenient Calendar rolls into the next year.
			if (calendar_now.getTimeInMillis() >= calendar.getTimeInMillis())
			{
				int day_of_year = calendar.get(Calendar.DAY_OF_YEAR);
				// 时间较早时，设置为下一天
				calendar.set(Calendar.DAY_OF_YEAR, day_of_year + 1);
			}
			alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// After the first trigger the broadcast repeats every 24 hours, and the weekday
			// filtering happens later in SchedulingAlarm.
			alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);
		}
	}

	// 取消指定requestCode的闹钟
	public static void CancelAlarm(Context context, int requestCode)
	{
		// The PendingIntent is matched by request code and receiver class, so requestCode must
		// equal the reminder id used in setAlarm.
		alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context.getApplicationContext(), AlarmServiceBroadcastReceiver.class);
		// FLAG_UPDATE_CURRENT returns the registered PendingIntent if there is one and creates one
		// otherwise, so the cancel calls below always have an object to act on.
		alarmIntent = PendingIntent.getBroadcast(context.getApplicationContext(), requestCode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		if (null != alarmMgr)
		{
			alarmMgr.cancel(alarmIntent);
			// Cancelling the PendingIntent itself as well as the alarm means a later getBroadcast
			// with this request code creates a fresh one.
			alarmIntent.cancel();
		}
	}

	private Reminder getNext(Context context)
	{
		Calendar calendar_now = Calendar.getInstance();
		long now = calendar_now.get(Calendar.HOUR_OF_DAY) * 3600 + calendar_now.get(Calendar.MINUTE) * 60;
		// The shared AccountInfo gets the stored ACCOUNT_ID before the reminder table is queried.
		AccountInfo.getInstance().setAccountId(IFitScaleSettings.Account.getString("ACCOUNT_ID"));
		DBManager dbManager = DBManager.getInstance(context);
		reminderTableManager = (ReminderTableManager) dbManager.getTableManager("reminderTable");
		List<Reminder> reminderList = reminderTableManager.queryAllReminder();
		// setAlarm receives a non-null reminder here, so it schedules that reminder directly and
		// does not call back into getNext.
		for (Reminder reminder : reminderList)
		{
			setAlarm(reminder);
		}
		return null;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

}
