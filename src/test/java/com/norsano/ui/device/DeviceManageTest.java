/*
 * Tests the device management screens by acting through the UI, then comparing the local device
 * table with the cloud device list. device() adds a device to the cloud, table() reads every local
 * row and cloud() reads the cloud list back. idle() follows each network call so that callbacks
 * land before the asserts. The first test covers the empty guide, listing after a resume and
 * swipe-to-delete. The second covers opening a row's detail, renaming through a popup, unbinding,
 * and the add button on the guide screen.
 */
package com.norsano.ui.device;

import static com.norsano.data.network.TestAccount.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradalin.service.ACException;
import com.norsano.R;
import com.norsano.data.db.DBManager;
import com.norsano.data.db.DeviceTableManager;
import com.norsano.data.network.NetworkManager;
import com.norsano.model.Device;
import com.norsano.ui.BoundDeviceActivity;
import com.norsano.ui.BoundDeviceTest;
import com.norsano.ui.base.EditTextWithDel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceManageTest {

	@Before
	public void setUp() {
		// Each test starts signed in; the first test expects no devices at that point, since it
		// finds the guide showing.
		BoundDeviceTest.signIn("devices@example.com");
	}

	/**
	 * Reads every row of the local "deviceTable" through the DBManager singleton.
	 */
	private static List<Device> table() {
		return ((DeviceTableManager) DBManager.getInstance(RuntimeEnvironment.getApplication())
				.getTableManager("deviceTable")).queryAllDevice();
	}

	/**
	 * A one-slot array lets the listener return the list; a failed query leaves it null, so
	 * callers that call size() or get() would throw.
	 */
	private static List<Device> cloud() {
		final List<Device>[] devices = new List[1];
		NetworkManager.getInstance().getDevice(new NetworkManager.IGetDeviceListener() {
			public void onGetDeviceSuccess(List<Device> list) {
				devices[0] = list;
			}

			public void onGetDeviceFailed(ACException e) {
			}
		});
		idle();
		return devices[0];
	}

	private static Device device(String address, String name) {
		Device device = new Device();
		device.setAddress(address);
		device.setName(name);
		// Only the cloud gets the device here; the first test expects the screen to copy it into
		// the local table when it reloads.
		NetworkManager.getInstance().addDevice(device);
		idle();
		return device;
	}

	private static void touch(View v, int action, float x, float y) {
		// Down time is 0 and event time is the current uptime; the event is recycled after
		// dispatch because obtain takes it from a shared pool.
		MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void listFromTheCloudWhenEmptyGuideAddAndSwipeDelete() {
		ActivityController<DeviceManagerActivity> c = Robolectric.buildActivity(DeviceManagerActivity.class).setup();
		idle();
		DeviceManagerActivity a = c.get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.device_guide_ll).getVisibility());
		// With no devices the guide is shown, and the title's right button opens the binding
		// screen.
		a.findViewById(R.id.layout_base_right_btn).performClick();
		assertEquals(BoundDeviceActivity.class.getName(), started(a));

		device("AA:BB:CC:00:00:01", "Home");
		device("AA:BB:CC:00:00:02", "Gym");
		// Pausing and resuming makes the screen fetch the list again, so it picks up the two cloud
		// devices.
		c.pause().resume();
		idle();
		ListView list = (ListView) a.findViewById(R.id.device_list);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(2, table().size());
		assertEquals("Home", ((TextView) list.getChildAt(0).findViewById(R.id.device_name_txt)).getText().toString());

		// swipe the first row open, tap its delete item, confirm
		float y = list.getChildAt(0).getHeight() / 2f, right = list.getWidth() - 10;
		// A short 20 px move first, then a long 300 px move to the left, opens the first row; the
		// second down/up at the right edge taps the item it reveals, which raises the confirm
		// dialog.
		touch(list, MotionEvent.ACTION_DOWN, right, y);
		touch(list, MotionEvent.ACTION_MOVE, right - 20, y);
		touch(list, MotionEvent.ACTION_MOVE, right - 300, y);
		touch(list, MotionEvent.ACTION_UP, right - 300, y);
		touch(list, MotionEvent.ACTION_DOWN, right, y);
		touch(list, MotionEvent.ACTION_UP, right, y);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		idle();
		// Deleting "Home" leaves only the second device, in the adapter, in the table and in the
		// cloud.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("AA:BB:CC:00:00:02", table().get(0).getAddress());
		assertEquals(1, cloud().size());
	}

	@Test
	public void detailRenamesAndUnbindsAndTheGuideAddOpensBinding() {
		// The device is put both in the cloud and in the local table, so both copies exist before
		// the screen opens.
		Device device = device("AA:BB:CC:00:00:03", "Home");
		((DeviceTableManager) DBManager.getInstance(RuntimeEnvironment.getApplication()).getTableManager("deviceTable"))
				.insertNewDevice(device);
		DeviceManagerActivity a = Robolectric.buildActivity(DeviceManagerActivity.class).setup().get();
		idle();
		ListView list = (ListView) a.findViewById(R.id.device_list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent intent = shadowOf(a).getNextStartedActivity();
		DeviceDetailActivity detail = Robolectric.buildActivity(DeviceDetailActivity.class, intent).setup().get();
		idle();
		detail.findViewById(R.id.device_detail_device_name_RL).performClick();
		// The rename popup is taken from the application shadow; saving must update both the local
		// and the cloud copy.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((EditTextWithDel) popup.getContentView().findViewById(R.id.modify_nickName_edit)).setText("Bathroom");
		popup.getContentView().findViewById(R.id.saveEdit).performClick();
		idle();
		assertEquals("Bathroom", table().get(0).getName());
		assertEquals("Bathroom", cloud().get(0).getName());

		// Unbinding after confirmation empties both copies and closes the detail screen.
		detail.findViewById(R.id.device_manager_unbindBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		idle();
		assertEquals(0, table().size());
		assertEquals(0, cloud().size());
		assertTrue(detail.isFinishing());

		// The guide screen, started on its own, hands off to binding and finishes itself.
		DeviceManagerGuideActivity guide = Robolectric.buildActivity(DeviceManagerGuideActivity.class).setup().get();
		guide.findViewById(R.id.base_right_btn).performClick();
		assertEquals(BoundDeviceActivity.class.getName(), started(guide));
		assertTrue(guide.isFinishing());
	}
}
