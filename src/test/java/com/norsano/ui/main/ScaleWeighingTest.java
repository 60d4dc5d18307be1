/*
 * Robolectric tests that drive a bound scale through the main screen and check what the app does
 * with its readings. The scale goes through step-on, settle and step-off, and the tests check the
 * value shown, the locally saved and uploaded measurement, and the error state on overload. They
 * also cover the Bluetooth-off tip, finding the scale again after it sleeps or Bluetooth returns,
 * and writing the profile of a newly chosen user to the scale. setUp binds a fresh scale for every
 * test. start and weigh wrap the activity launch and one full weighing cycle, so every reading
 * goes through the same timing.
 */
package com.norsano.ui.main;

import static com.norsano.ui.BoundDeviceTest.idleFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bradalin.cloudservice.AC;
import com.bradalin.service.ACException;
import com.norsano.R;
import com.norsano.data.network.NetworkManager;
import com.norsano.model.MeasureInfo;
import com.norsano.scale.ScaleStandIn;
import com.norsano.setting.IFitScaleSettings;
import com.norsano.utils.SecondGetData;
import com.norsano.ui.BoundDeviceTest;
import com.norsano.ui.personal.PersonalDataActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadow.api.Shadow;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScaleWeighingTest {
	/**
	 * The bound scale from setUp; every reading in a test is sent through it, and its stored
	 * profile shows what the app wrote.
	 */
	private ScaleStandIn mScale;

	@Before
	public void setUp() {
		mScale = BoundDeviceTest.boundScale("weigh@example.com");
	}

	private MainActivity start() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Gives the activity 2.5 s of simulated time to connect to the bound scale before any
		// reading is sent; the Bluetooth test waits the same time after switching back on.
		idleFor(2500);
		return a;
	}

	/**
	 * Runs one full cycle in kg, waits 1.5 s and returns the value text of the first info row;
	 * with the default unit, 61 kg reads "61.0".
	 */
	private String weigh(MainActivity a, float kg) {
		mScale.stepOn(kg);
		mScale.settle(kg);
		mScale.stepOff();
		idleFor(1500);
		return ((TextView) MainScreenTest.row(a, 0).findViewById(R.id.main_info_item_value)).getText().toString();
	}

	/**
	 * Changes the shadow adapter's state and also broadcasts ACTION_STATE_CHANGED with the
	 * matching state, so the adapter and the receiver the app registered agree.
	 */
	private static void bluetooth(boolean on) {
		((ShadowBluetoothAdapter) Shadow.extract(BluetoothAdapter.getDefaultAdapter())).setEnabled(on);
		AC.context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE,
				on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
	}

	@Test
	public void weighingShowsSavesAndUploadsTheResultAndAnErrorReading() {
		// Unit value 2 makes the screen show pounds, as the "lb" suffix below shows; the expected
		// strings equal kg × 2.2 to one decimal, so 70.1 gives 154.2 and 70.8 gives 155.76, shown
		// as 155.8.
		IFitScaleSettings.Unit.setInt("WEIGHT_UNIT", 2);
		MainActivity a = start();
		// The profile written to the scale on connect; index 0 is the user id, which the last test
		// sees become 1, and the age comes from the same helper applied to the birthday
		// 1990-01-01.
		assertArrayEquals(new int[] { 0, 1, SecondGetData.getAge("1990-01-01"), 175 }, mScale.getProfile());
		MainMeasureView measuring = (MainMeasureView) a.findViewById(R.id.main_measuring_view);
		// Two unsettled readings keep the measuring view up, and its radar shows the latest one
		// (70.1 kg).
		mScale.stepOn(69.4f, 70.1f);
		idleFor(1000);
		assertEquals(View.VISIBLE, measuring.getVisibility());
		assertEquals("154.2\nlb", ((TextView) a.findViewById(R.id.main_measuring_radar)).getText().toString());
		// Settling ends the measurement: the view hides, row 0 shows the settled weight, and it is
		// stored for user "0" and uploaded.
		mScale.settle(70.8f);
		idleFor(500);
		assertEquals(View.GONE, measuring.getVisibility());
		assertEquals("155.8", ((TextView) MainScreenTest.row(a, 0).findViewById(R.id.main_info_item_value)).getText().toString());
		assertEquals(70.8f, MeasureInfo.getLatestMeasureInfoFromSharePreference("0").getWeightKg(), 0.001f);
		// A one-element array lets the anonymous listener hand back its result; the callback only
		// runs once the looper is idled, and if the query fails cloud[0] stays null and the check
		// below throws.
		final List<MeasureInfo>[] cloud = new List[1];
		NetworkManager.getInstance().getLatestMeasureData("0", 1, new NetworkManager.IGetMeasureDataListener() {
			public void onQueryMeasureDataSuccess(List<MeasureInfo> infos) {
				cloud[0] = infos;
			}

			public void onQueryMeasureDataFailed(ACException e) {
			}
		});
		idleFor(0);
		assertEquals(70.8f, cloud[0].get(0).getWeightKg(), 0.001f);

		// After stepping off, an overload reading brings the measuring view back in its error
		// status instead of a value.
		mScale.stepOff();
		mScale.overload(210);
		idleFor(1500);
		assertEquals(View.VISIBLE, measuring.getVisibility());
		assertEquals(MainMeasureView.STATUS.error, measuring.getStatus());
	}

	@Test
	public void bluetoothOffShowsTheTipForThreeSeconds() {
		((ShadowBluetoothAdapter) Shadow.extract(BluetoothAdapter.getDefaultAdapter())).setEnabled(false);
		MainActivity a = start();
		TextView tips = (TextView) a.findViewById(R.id.main_tips);
		assertEquals(View.VISIBLE, tips.getVisibility());
		assertEquals(a.getString(R.string.bluetooth_disable), tips.getText().toString());
		idleFor(1000);
		assertEquals(View.GONE, tips.getVisibility());
	}

	@Test
	public void theScaleIsFoundAgainAfterItSleepsAndWhenBluetoothIsBackOn() {
		MainActivity a = start();
		assertEquals("61.0", weigh(a, 61));
		// The scale drops out for 60 s and then wakes; the app has to find it again within the
		// next 20 s without any help from the test.
		mScale.powerOff();
		idleFor(60000);
		mScale.wake();
		idleFor(20000);
		assertEquals("62.4", weigh(a, 62.4f));

		bluetooth(false);
		// Running the looper once delivers the broadcast, so the tip is already shown.
		idleFor(0);
		TextView tips = (TextView) a.findViewById(R.id.main_tips);
		assertEquals(View.VISIBLE, tips.getVisibility());
		assertEquals(a.getString(R.string.bluetooth_disable), tips.getText().toString());
		bluetooth(true);
		idleFor(2500);
		assertEquals("63.6", weigh(a, 63.6f));
	}

	@Test
	public void switchingTheUserWritesTheProfileToTheScale() {
		start();
		// Makes user "1" current from the personal data screen; afterwards the scale's profile
		// slot 0 holds that user's id.
		Intent intent = new Intent(AC.context, PersonalDataActivity.class).putExtra("from", 3)
				.putExtra(PersonalDataActivity.USERINFO, com.norsano.model.AccountInfo.getInstance().getUserInfoById("1"));
		PersonalDataActivity p = Robolectric.buildActivity(PersonalDataActivity.class, intent).setup().get();
		p.findViewById(R.id.btn_user_current).performClick();
		idleFor(0);
		assertEquals(1, mScale.getProfile()[0]);
	}
}
