/*
 * Runs on the background thread of an IntentService when a reminder's broadcast fires. It takes
 * the Reminder from the intent and checks whether that reminder is enabled for today's weekday. If
 * it is, it opens AlarmActivity with the reminder's ring URL. The reminder is kept in a field so
 * that IsAlarm can read its per-day flags.
 */
package com.norsano.ui.reminder.service;

import android.app.IntentService;
import android.content.Intent;

import com.norsano.model.Reminder;
import com.norsano.ui.reminder.AlarmActivity;

import java.util.Calendar;

public class SchedulingAlarm extends IntentService
{
	private Reminder reminder;

	public SchedulingAlarm()
	{
		super("SchedulingAlarm");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (null != intent.getSerializableExtra("Reminder"))
		{
			reminder = (Reminder) intent.getSerializableExtra("Reminder");
			String url = reminder.getRingUrl();
			int weekMask = reminder.getWeekMask();
			if (IsAlarm(weekMask))
			{
				Intent intentAlarm = new Intent(getApplicationContext(), AlarmActivity.class);
				intentAlarm.putExtra("RingUrl", url);
				// A new task is required because the activity is started from the application
				// context rather than from an activity.
				intentAlarm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplicationContext().startActivity(intentAlarm);
			}
		}
	}

	private boolean IsAlarm(int weekMask)
	{
		boolean isAlarm = false;
		// DAY_OF_WEEK comes from the default time zone and runs from SUNDAY (1) to SATURDAY (7),
		// so on a Wednesday only isWednesdayAlarm decides the result; the default branch leaves it
		// false.
		int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		switch (dayOfWeek)
		{
		case Calendar.MONDAY:
			isAlarm = reminder.isMondayAlarm();
			break;
		case Calendar.TUESDAY:
			isAlarm = reminder.isTuesdayAlarm();
			break;
		case Calendar.WEDNESDAY:
			isAlarm = reminder.isWednesdayAlarm();
			break;
		case Calendar.THURSDAY:
			isAlarm = reminder.isThursdayAlarm();
			break;
		case Calendar.FRIDAY:
			isAlarm = reminder.isFridayAlarm();
			break;
		case Calendar.SATURDAY:
			isAlarm = reminder.isSaturdayAlarm();
			break;
		case Calendar.SUNDAY:
			isAlarm = reminder.isSundayAlarm();
			break;
		default:
			break;
		}
		return isAlarm;
	}

}
