/*
 * Checks that reminders and scale devices are kept per account, both in the cloud through
 * NetworkManager and in DBManager's local tables. The test class receives both list callbacks into
 * two fields, and list() issues both queries before a single idle(). One account's entries are
 * written first. Then a second account signs up and must see none of them. Then the first account
 * returns and deletes its entries.
 */
package com.norsano.data.network;

import static com.norsano.data.network.TestAccount.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bradalin.service.ACException;
import com.norsano.data.db.DBManager;
import com.norsano.data.db.DeviceTableManager;
import com.norsano.data.db.ReminderTableManager;
import com.norsano.model.Device;
import com.norsano.model.Reminder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReminderDeviceSyncTest implements NetworkManager.IGetAlarmsListener, NetworkManager.IGetDeviceListener {
	private List<Reminder> mReminders;
	private List<Device> mDevices;

	@Override
	public void onQueryAlarmsSuccess(List<Reminder> reminders) {
		mReminders = reminders;
	}

	@Override
	public void onQueryAlarmsFailed(ACException e) {
	}

	@Override
	public void onGetDeviceSuccess(List<Device> devices) {
		mDevices = devices;
	}

	@Override
	public void onGetDeviceFailed(ACException e) {
	}

	/**
	 * Both requests are queued before the single idle(), which delivers both callbacks.
	 */
	private void list() {
		NetworkManager.getInstance().getAlarms(this);
		NetworkManager.getInstance().getDevice(this);
		idle();
	}

	@Test
	public void remindersAndDevicesAreKeptPerAccountInCloudAndDb() {
		TestAccount.signUp("ann@example.com", "secret1");
		DBManager db = DBManager.getInstance(RuntimeEnvironment.getApplication());
		ReminderTableManager reminderTable = (ReminderTableManager) db.getTableManager("reminderTable");
		DeviceTableManager deviceTable = (DeviceTableManager) db.getTableManager("deviceTable");
		NetworkManager nm = NetworkManager.getInstance();

		Reminder reminder = new Reminder();
		reminder.setId("7");
		// The time is in seconds after midnight: 8 * 3600 + 30 * 60 = 30600, which getHour() later
		// reads back as 8.
		reminder.setTime(8 * 3600 + 30 * 60);
		reminder.setWeekMask(0x1f);
		reminder.setNote("morning");
		reminder.setOpen(true);
		nm.createReminder(reminder, null);
		reminderTable.insertNewReminder(reminder);
		// The note is changed after the cloud create and written only to the table, yet the cloud
		// listing below is expected to show "early".
		reminder.setNote("early");
		reminderTable.updateReminder(reminder);
		Device device = new Device();
		device.setAddress("AA:BB:CC:DD:EE:FF");
		device.setName("Scale");
		nm.addDevice(device);
		deviceTable.insertNewDevice(device);
		device.setName("Home scale");
		nm.updateDevice(device, null);
		list();
		assertEquals(1, mReminders.size());
		assertEquals("early", mReminders.get(0).note);
		assertEquals(0x1f, mReminders.get(0).weekMask);
		assertEquals(8, mReminders.get(0).getHour());
		assertEquals("early", reminderTable.queryAllReminder().get(0).note);
		assertEquals("Home scale", mDevices.get(0).getName());
		assertEquals(1, deviceTable.queryAllDevice().size());

		// signUp clears the DBManager singleton, so the second account must see empty tables and
		// an empty cloud listing.
		TestAccount.signUp("bob@example.com", "secret2");
		list();
		assertTrue(mReminders.isEmpty() && mDevices.isEmpty());
		assertTrue(reminderTable.queryAllReminder().isEmpty() && deviceTable.queryAllDevice().isEmpty());

		// Back on the first account, the cloud entries are deleted, and both listings must then
		// come back empty.
		TestAccount.signUp("ann@example.com", "secret1");
		nm.deleteReminder(reminder, null);
		nm.deleteDevice(device, null);
		list();
		assertTrue(mReminders.isEmpty() && mDevices.isEmpty());
	}
}
