/*
 * Android test that passes a reminder with id "3" and note "提醒2" to the reminder table manager's
 * update method, then queries all reminders and logs them. setUp builds the reminder and a device
 * before each test.
 */
package test.db;

import android.test.AndroidTestCase;
import android.util.Log;

import com.norsano.data.db.DBManager;
import com.norsano.data.db.DeviceTableManager;
import com.norsano.data.db.ReminderTableManager;
import com.norsano.model.AccountInfo;
import com.norsano.model.Device;
import com.norsano.model.Reminder;

import java.util.ArrayList;
import java.util.List;

public class TestDbUpdate extends AndroidTestCase {

	private static final String TAG = "TestDbUpdate";
	private ReminderTableManager reminderTableManager;
	private Reminder mReminder;

	private DeviceTableManager deviceTableManager;
	private Device device;
	protected void setUp() throws Exception {
		// The cast assumes the key "reminderTable" yields a ReminderTableManager.
		reminderTableManager = (ReminderTableManager) DBManager.getInstance(
			getContext().getApplicationContext()).getTableManager("reminderTable");
		mReminder = new Reminder();
		mReminder.setId("3");
		// This note differs from the insert test's "提醒1", so the logged rows show which note is
		// stored for id "3".
		mReminder.setNote("提醒2");
		mReminder.setOpen(true);
		mReminder.setRingUrl("content://media/external/audio/media/1659");
		mReminder.setTime(10000);
		mReminder.setWeekMask(1111);

		deviceTableManager = (DeviceTableManager) DBManager.getInstance(
			getContext().getApplicationContext()).getTableManager("deviceTable");
		device = new Device();
		device.setName("家里的秤1");
		device.setModel("体脂秤1");
		device.setAddress("天津");
		device.setType("sss1");
	}

	// 测试更新数据
	public void testUpdate() {
		String accountId = AccountInfo.getInstance().getAccountId();
		Log.d(TAG, "accountId is " + accountId);
		
		List<Reminder> lis = new ArrayList<Reminder>();
		reminderTableManager.updateReminder(mReminder);
		// The query result replaces the empty list created above.
		lis = reminderTableManager.queryAllReminder();
	
		// Null and empty results both log as no data.
		if (lis != null && lis.size() > 0) {
			Log.d(TAG, "query has data" + lis.toString());
		} else {
			Log.d(TAG, "query is null");
		}
	}
}
