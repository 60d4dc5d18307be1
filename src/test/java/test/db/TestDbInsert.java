/*
 * Android test that inserts a reminder with id "3" and note "提醒1" through the reminder table
 * manager from DBManager, then queries all reminders and logs what it finds. setUp rebuilds the
 * reminder before each test.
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

public class TestDbInsert extends AndroidTestCase {
    private static final String TAG = "TestDbInsert";
    private ReminderTableManager reminderTableManager;
    private Reminder mReminder;
    private DeviceTableManager deviceTableManager;
    private Device device;

    protected void setUp() throws Exception {
        // The cast assumes the key "reminderTable" yields a ReminderTableManager.
        reminderTableManager = (ReminderTableManager) DBManager.getInstance(getContext().getApplicationContext()).getTableManager("reminderTable");
        mReminder = new Reminder();
        mReminder.setId("3");
        mReminder.setNote("提醒1");
        mReminder.setOpen(true);
        mReminder.setRingUrl("content://media/external/audio/media/1659");
        mReminder.setTime(10000);
        mReminder.setWeekMask(1111);
    }

    // 测试插入数据
    public void testInsert() {
        // The current account id from the AccountInfo singleton is logged before the insert.
        String accountId = AccountInfo.getInstance().getAccountId();
        Log.d(TAG, "accountId is " + accountId);
        List<Reminder> lis = new ArrayList<Reminder>();
        reminderTableManager.insertNewReminder(mReminder);
        // The returned list replaces the empty one created above.
        lis = reminderTableManager.queryAllReminder();
        
        // Null and empty results both log as no data.
        if (lis != null && lis.size() > 0) {
            Log.d(TAG, "query has data" + lis.toString());
        } else {
            Log.d(TAG, "query is null");
        }
    }

}
