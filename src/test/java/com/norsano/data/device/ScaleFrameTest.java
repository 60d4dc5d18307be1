/*
 * Feeds scale frames built by DeviceManager.frame straight into onFrame and checks the broadcasts
 * it sends. A saved female user, 165 cm, born 1990-05-01, supplies the values used on a stable
 * weight; the expected fat and moisture come from the same SecondGetData formulas with her age and
 * sex code.
 */
package com.norsano.data.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.norsano.model.AccountInfo;
import com.norsano.model.IDataInfo.DataType;
import com.norsano.model.MeasureInfo;
import com.norsano.utils.SecondGetData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScaleFrameTest {

	@After
	public void tearDown() {
		// The manager comes from getInstance, so it is released after each test.
		DeviceManager.getInstance(RuntimeEnvironment.getApplication()).release();
	}

	private List<String> actions(Application app) {
		List<String> list = new ArrayList<String>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			list.add(intent.getAction());
		}
		return list;
	}

	@Test
	public void unstableStableAndErrorFrames() {
		Application app = RuntimeEnvironment.getApplication();
		AccountInfo.UserInfo woman = new AccountInfo.UserInfo();
		woman.setUserId("0");
		woman.setGender(AccountInfo.UserInfo.GENDER_FEMALE);
		woman.setHeight(165);
		woman.setBirthday("1990-05-01");
		List<AccountInfo.UserInfo> users = new ArrayList<AccountInfo.UserInfo>();
		users.add(woman);
		AccountInfo.getInstance().saveUserList(users);
		DeviceManager manager = DeviceManager.getInstance(app);
		// Earlier broadcasts are cleared so indexes into the list count only the frames sent
		// below.
		shadowOf(app).clearBroadcastIntents();

		// unstable 60.3 kg; a frame with a wrong checksum is dropped
		byte[] bad = DeviceManager.frame(DeviceManager.WEIGHT, 0, 0x02, 0x5B);
		// Flipping the lowest bit of byte 6 breaks the checksum; the dropped frame sends nothing,
		// which is why two frames yield only 2 intents, start and weight.
		bad[6] ^= 1;
		manager.onFrame(bad);
		manager.onFrame(DeviceManager.frame(DeviceManager.WEIGHT, 0, 0x02, 0x5B));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(2, sent.size());
		assertEquals("MSG_MEASURE_START", sent.get(0).getAction());
		assertEquals(60.3f, sent.get(1).getFloatExtra("weight", 0), 0.001f);

		// stable 60.5 kg: the user's values, with SecondGetData's sex code 1 for a woman
		manager.onFrame(DeviceManager.frame(DeviceManager.WEIGHT, 1, 0x02, 0x5D));
		// Index 2 is the first broadcast after the start and unstable-weight intents.
		Intent finish = shadowOf(app).getBroadcastIntents().get(2);
		assertEquals("MSG_MEASURE_FINISH", finish.getAction());
		MeasureInfo info = (MeasureInfo) finish.getSerializableExtra("data");
		assertEquals("0", info.getUserId());
		assertTrue(info.getEntireMeasureTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(60.5f, info.getWeightKg(), 0.001f);
		int age = SecondGetData.getAge("1990-05-01");
		// Moisture is stored as a percentage, so the expected ratio is multiplied by 100; both
		// expectations use the same weight, height, age and sex code as the record.
		assertEquals(SecondGetData.getBf(60.5f, 165, age, 1), info.getDataValue(DataType.fat), 0.06f);
		assertEquals(SecondGetData.getTbwRatio(60.5f, 165, age, 1) * 100, info.getDataValue(DataType.moisture), 0.06f);

		// Passing 2 as the second argument with zero data bytes yields MSG_MEASURE_ERROR as the
		// fourth broadcast.
		manager.onFrame(DeviceManager.frame(DeviceManager.WEIGHT, 2, 0, 0));
		assertEquals("MSG_MEASURE_ERROR", actions(app).get(3));
	}
}
