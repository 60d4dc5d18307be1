/*
 * Drives BoundDeviceActivity, which scans for a scale and binds it. The tests check the text the
 * activity shows, the device rows in the local table and the cloud, and the screen it opens next.
 * Each test starts from signIn on a fresh account and database. ScaleStandIn.install() puts a
 * scale in range, and idleFor advances the main looper's clock so that scans can finish or time
 * out.
 */
package com.norsano.ui;

import static com.norsano.data.network.TestAccount.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bradalin.service.ACException;
import com.norsano.R;
import com.norsano.data.db.DBManager;
import com.norsano.data.db.DeviceTableManager;
import com.norsano.data.device.DeviceManager;
import com.norsano.data.network.NetworkManager;
import com.norsano.data.network.TestAccount;
import com.norsano.model.Device;
import com.norsano.scale.ScaleStandIn;
import com.norsano.setting.IFitScaleSettings;
import com.norsano.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BoundDeviceTest {

	/** Signs an account in on a fresh database with no scale manager running. */
	public static void signIn(String name) {
		// The scale manager is released before sign-up so that no scan from an earlier test
		// carries over.
		DeviceManager.getInstance(RuntimeEnvironment.getApplication()).release();
		TestAccount.signUp(name, "secret");
	}

	/** Signs in with users Ann (0) and Bob (1), weights in kg, and the bound scale in range. */
	public static ScaleStandIn boundScale(String name) {
		signIn(name);
		IFitScaleSettings.Unit.setInt("WEIGHT_UNIT", 1);
		TestAccount.createUser("Ann", 60);
		TestAccount.createUser("Bob", 70);
		ScaleStandIn scale = ScaleStandIn.install();
		Device device = new Device();
		// Inserting the scale's address directly into the device table makes it count as bound
		// without going through the bind screen.
		device.setAddress(ScaleStandIn.ADDRESS);
		((DeviceTableManager) DBManager.getInstance(RuntimeEnvironment.getApplication()).getTableManager("deviceTable"))
				.insertNewDevice(device);
		return scale;
	}

	public static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	public static String dialogText(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Returns null when the latest dialog is no longer showing, so a closed dialog reads
		// differently from one with empty text.
		return dialog.isShowing() ? ((TextView) dialog.findViewById(id)).getText().toString() : null;
	}

	static List<Device> devices() {
		return ((DeviceTableManager) DBManager.getInstance(RuntimeEnvironment.getApplication())
				.getTableManager("deviceTable")).queryAllDevice();
	}

	/**
	 * from is passed as the "from" extra: the tests use 1 for the flow that goes on to
	 * MainActivity and 0 otherwise.
	 */
	static BoundDeviceActivity bind(int from) {
		BoundDeviceActivity a = Robolectric.buildActivity(BoundDeviceActivity.class,
				new Intent().putExtra("from", from)).setup().get();
		idle();
		return a;
	}

	@Before
	public void setUp() {
		signIn("bind@example.com");
	}

	@Test
	public void findsStoresAndBindsTheScaleThenKnowsItAgain() {
		ScaleStandIn.install();
		BoundDeviceActivity a = bind(1);
		assertEquals(a.getString(R.string.scanning), dialogText(R.id.dialog_loading_text));
		// Two seconds of looper time are enough for the installed scale to be found, stored
		// locally and added to the cloud.
		idleFor(2000);
		assertEquals(a.getString(R.string.bind_success), ((TextView) a.findViewById(R.id.device_bound_tips_content)).getText().toString());
		assertEquals(ScaleStandIn.ADDRESS, devices().get(0).getAddress());
		final List<Device>[] cloud = new List[1];
		NetworkManager.getInstance().getDevice(new NetworkManager.IGetDeviceListener() {
			public void onGetDeviceSuccess(List<Device> devices) {
				cloud[0] = devices;
			}

			public void onGetDeviceFailed(ACException e) {
			}
		});
		idleFor(2000);
		assertEquals(ScaleStandIn.ADDRESS, cloud[0].get(0).getAddress());
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());

		// Binding again with the same scale reports it as already bound and adds no second row.
		BoundDeviceActivity again = bind(0);
		idleFor(2000);
		assertEquals(a.getString(R.string.bind_already), ((TextView) again.findViewById(R.id.device_bound_tips_content)).getText().toString());
		assertEquals(1, devices().size());
	}

	@Test
	public void onScreenBackAfterLoginOpensTheMainScreenAndDropsTheScale() {
		ScaleStandIn.install();
		BoundDeviceActivity a = bind(1);
		a.findViewById(R.id.btn_device_bound_back).performClick();
		assertTrue(a.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		idleFor(2000);
		// After two more seconds the scale flag must be cleared once the screen has been left
		// through its back button.
		assertFalse(DeviceManager.TAG_SCALE);
	}

	@Test
	public void bluetoothOffThenNoScaleInRange() {
		// No scale is installed in this test and Bluetooth starts off, so the first screen shows
		// the disabled dialog.
		BoundDeviceActivity a = bind(0);
		assertEquals(a.getString(R.string.bluetooth_disable), dialogText(R.id.dialog_content));
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		a = bind(0);
		// Ten seconds of looper time let the scan end with nothing found, so no row is stored.
		idleFor(10000);
		assertEquals(a.getString(R.string.no_device), dialogText(R.id.dialog_content));
		assertEquals(0, devices().size());
	}
}
