/*
 * Receives the alarm broadcast that SetAlarmService schedules and reads the serialized "Reminder"
 * extra. If that reminder is present and its open flag is set, it forwards the reminder to the
 * SchedulingAlarm service under the same extra key.
 */
package com.norsano.ui.reminder.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norsano.model.Reminder;
import com.norsano.ui.reminder.service.SchedulingAlarm;

public class AlarmServiceBroadcastReceiver extends BroadcastReceiver
{
	private static final String TAG = "AlarmServiceBroadcastReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.d(TAG, "onReceive");
		Reminder reminder = (Reminder) intent.getSerializableExtra("Reminder");
		// A missing extra is only logged below, and any exception from starting the service is
		// logged, not rethrown, so onReceive returns either way.
		try
		{
			if (reminder == null)
			{
				Log.d(TAG, "reminder is null");
			}
			else
			{
				if (reminder.open)
				{
					Intent intentService = new Intent(context, SchedulingAlarm.class); // 开启服务接收
					intentService.putExtra("Reminder", reminder);
					context.startService(intentService);
				}
			}

		} catch (Exception e)
		{
			Log.e(TAG, "starting SchedulingAlarm failed", e);
		}
	}

}
