package com.norsano.ui.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACUserInfo;
import com.norsano.R;
import com.norsano.data.network.MeasureDataManager;
import com.norsano.data.network.NetworkManager;
import com.norsano.model.AccountInfo;
import com.norsano.model.IDataInfo.DataType;
import com.norsano.model.MeasureInfo;
import com.norsano.setting.IFitScaleSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Registers and logs in an account in the cloud stand-in, creates its users Ann (uid 0, target
	 * 55 kg) and Bob (uid 1) through NetworkManager, loads them as the app does, and uploads one
	 * measurement of Ann per weight given (kg, one day apart from 2024-05-10). Units: kg.
	 */
	public static void login(float... weights) {
		MeasureDataManager.getInstance(AC.context).release();
		IFitScaleSettings.Unit.setInt("WEIGHT_UNIT", 1);
		AC.accountMgr().sendVerifyCode("ann@example.com", 1, null);
		idle();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(AC.TAG);
		String log = logs.get(logs.size() - 1).msg;
		AC.accountMgr().register("ann@example.com", "", "secret", "Ann", log.substring(log.length() - 6),
				new PayloadCallback<ACUserInfo>() {
					public void success(ACUserInfo info) {
						AccountInfo.getInstance().saveAccountInfo(info);
					}

					public void error(ACException e) {
					}
				});
		idle();
		for (String name : new String[] { "Ann", "Bob" }) {
			AccountInfo.UserInfo user = new AccountInfo.UserInfo();
			user.setNickname(name);
			user.setGender(2);
			user.setHeight(165);
			user.setBirthday("1990-01-01");
			user.setTargetWeight("Ann".equals(name) ? 55 : 0);
			NetworkManager.getInstance().createUser(user, null);
			idle();
		}
		NetworkManager.getInstance().getAllUsers(new NetworkManager.IGetUserListListener() {
			public void onQueryUserListSuccess(List<AccountInfo.UserInfo> users) {
				AccountInfo.getInstance().saveUserList(users);
			}

			public void onQueryUserListFailed(ACException e) {
			}
		});
		idle();
		for (int i = 0; i < weights.length; i++) {
			MeasureInfo info = new MeasureInfo();
			info.setUserId("0");
			info.setMeasureTime("2024-05-1" + i + " 08:00:00");
			info.setDataValue(DataType.weight, weights[i]);
			info.setDataValue(DataType.fat, 35);
			info.setDataValue(DataType.muscle, 40);
			info.setDataValue(DataType.bone, 2.5f);
			info.setDataValue(DataType.moisture, 55);
			info.setDataValue(DataType.bm, 1300);
			NetworkManager.getInstance().uploadMeasureData(info);
		}
		idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static ActivityController<MainActivity> start() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return c;
	}

	@Test
	public void showsTheLatestMeasurementOfTheCurrentUser() {
		login(61, 60);
		MainActivity a = start().get();
		assertEquals("05-11 08:00", text(a, R.id.main_time));
		assertEquals("Ann", text(a, R.id.main_name));
		assertEquals(a.getString(R.string.target_more) + "5.0kg", text(a, R.id.main_body_age));
		ViewGroup rows = (ViewGroup) ((ViewGroup) a.findViewById(R.id.main_info_list)).getChildAt(0);
		assertEquals(6, rows.getChildCount());
		assertEquals("60.0", ((TextView) rows.getChildAt(0).findViewById(R.id.main_info_item_value)).getText().toString());
		assertEquals(a.getString(R.string.high), ((TextView) rows.getChildAt(1).findViewById(R.id.main_info_item_level)).getText().toString());
	}

	@Test
	public void withoutMeasurementsShowsABlankRecordOfTheCurrentUser() {
		login();
		MainActivity a = start().get();
		assertEquals(a.getString(R.string.no_measure_yet), text(a, R.id.main_time));
		assertEquals("Ann", text(a, R.id.main_name));
		assertEquals(View.GONE, a.findViewById(R.id.main_body_age).getVisibility());
	}
}
