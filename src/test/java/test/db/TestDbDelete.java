/*
 * Android test that deletes the reminder with id "3" through the reminder table manager obtained
 * from DBManager, then queries every reminder and logs whether rows remain. setUp builds the
 * reminder and device before each test.
 */
package test.db;

import android.test.AndroidTestCase;
import android.util.Log;

import com.norsano.data.db.DBManager;
import com.norsano.data.db.DeviceTableManager;
import com.norsano.data.db.ReminderTableManager;
import com.norsano.model.Device;
import com.norsano.model.Reminder;

import java.util.ArrayList;
import java.util.List;

public class TestDbDelete extends AndroidTestCase {
	private static final String TAG = "TestDbDelete";
	private ReminderTableManager reminderTableManager;
	private Reminder mReminder;

	private DeviceTableManager deviceTableManager;
	private Device device;

	protected void setUp() throws Exception {
		// The cast assumes the key "reminderTable" yields a ReminderTableManager.
		reminderTableManager = (ReminderTableManager) DBManager.getInstance(
			getContext().getApplicationContext()).getTableManager("reminderTable");
		mReminder = new Reminder();
		// Id "3" is the same id the insert and update tests use.
		mReminder.setId("3");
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

	// 测试删除数据
	public void testDelete() {
		reminderTableManager.deleteReminder(mReminder);
		List<Reminder> lis = new ArrayList<Reminder>();
		// The query result replaces the empty list created above.
		lis = reminderTableManager.queryAllReminder();

		// Null and empty results both log as no data.
		if (lis != null && lis.size() > 0) {
			Log.d(TAG, "after delete query has data" + lis.toString());
		} else {
			Log.d(TAG, "query is null");
		}
	}

}
