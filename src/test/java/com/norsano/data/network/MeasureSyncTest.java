/*
 * Drives weight records through NetworkManager for a signed-up account with two users, Ann (id
 * "0") and Bob (id "1"), and checks what comes back. The test class is itself the listener for
 * both query interfaces: each success callback stores the delivered list in one shared field. The
 * helpers call idle() after each request so the main looper delivers that callback before the
 * field is read. The first test covers per-record, per-day and per-week grouping, deletion and
 * latest-record queries. The second checks scoring against the record's own user, and a save and
 * reload under a locale that writes decimals with a comma.
 */
package com.norsano.data.network;

import static com.norsano.data.network.TestAccount.idle;
import static org.junit.Assert.assertEquals;

import com.bradalin.service.ACException;
import com.norsano.model.BodyMeasureInfo;
import com.norsano.model.IDataInfo.DataLevel;
import com.norsano.model.IDataInfo.DataMode;
import com.norsano.model.IDataInfo.DataType;
import com.norsano.model.MeasureInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MeasureSyncTest implements NetworkManager.IGetMeasureDataListener, NetworkManager.IGetAllMeasureDataListener {
	/**
	 * Last list delivered by either success callback; both interfaces write here, so each read
	 * must follow the request and idle() that filled it.
	 */
	private List<MeasureInfo> mData;

	@Override
	public void onQueryMeasureDataSuccess(List<MeasureInfo> data) {
		mData = data;
	}

	@Override
	public void onQueryMeasureDataFailed(ACException e) {
	}

	@Override
	public void onQueryAllMeasureDataSuccess(List<MeasureInfo> data) {
		mData = data;
	}

	@Override
	public void onQueryAllMeasureDataFailed(ACException e) {
	}

	/**
	 * Builds a record with the given weight and a fixed fat of 20 and bone of 2.5; ReportTest and
	 * UserSyncTest reuse it, so only the user id, time and weight vary between calls.
	 */
	static MeasureInfo measure(String uid, String time, float weight) {
		MeasureInfo info = new MeasureInfo();
		info.setUserId(uid);
		info.setMeasureTime(time);
		info.setDataValue(DataType.weight, weight);
		info.setDataValue(DataType.fat, 20);
		info.setDataValue(DataType.bone, 2.5f);
		return info;
	}

	/**
	 * Requests every record of uid grouped by mode, runs the main looper so
	 * onQueryAllMeasureDataSuccess fires, and returns the list that callback stored.
	 */
	private List<MeasureInfo> query(String uid, DataMode mode) {
		NetworkManager.getInstance().getAllMeasureData(uid, mode, this);
		idle();
		return mData;
	}

	@Test
	public void measurementsAreStoredQueriedByTimeDayWeekAndLatestAndDeleted() {
		TestAccount.signUp("ann@example.com", "secret1");
		TestAccount.createUser("Ann", 60);
		TestAccount.createUser("Bob", 70);
		NetworkManager nm = NetworkManager.getInstance();
		// 2024-03-04 is a Monday: three in that week, one the next
		nm.uploadMeasureData(measure("0", "2024-03-04 08:00:00", 60));
		nm.uploadMeasureData(measure("0", "2024-03-04 20:00:00", 61));
		nm.uploadMeasureData(measure("0", "2024-03-05 08:00:00", 62));
		MeasureInfo last = measure("0", "2024-03-12 08:00:00", 63);
		nm.uploadMeasureData(last);
		nm.uploadMeasureData(measure("1", "2024-03-06 08:00:00", 80));

		// In per-record mode Ann's four records come back newest first, so index 0 is the 03-12
		// record at 63 kg; Bob's record is not among them.
		List<MeasureInfo> all = query("0", DataMode.time);
		assertEquals(4, all.size());
		assertEquals("2024-03-12 08:00:00", all.get(0).getEntireMeasureTime());
		assertEquals(63, all.get(0).getWeightKg(), 0.01);
		assertEquals(2.5, all.get(0).getBoneKg(), 0.01);

		// Per-day mode merges the two 03-04 records, giving three days newest first, so index 2 is
		// 03-04 with (60 + 61) / 2 = 60.5 kg.
		List<MeasureInfo> days = query("0", DataMode.day);
		assertEquals(3, days.size());
		assertEquals(60.5, days.get(2).getWeightKg(), 0.01);
		// In per-week mode the week of 03-11 holds only the 63 kg record, while the week of Monday
		// 03-04 averages 60, 61 and 62 to 61 kg and is stamped at that Monday's midnight.
		List<MeasureInfo> weeks = query("0", DataMode.week);
		assertEquals(2, weeks.size());
		assertEquals(61, weeks.get(1).getWeightKg(), 0.01);
		assertEquals("2024-03-04 00:00:00", weeks.get(1).getEntireMeasureTime());

		// With the 03-12 record gone, the single latest record for Ann is the 03-05 one.
		nm.deleteMeasureData(last);
		nm.getLatestMeasureData("0", 1, this);
		idle();
		assertEquals(1, mData.size());
		assertEquals("2024-03-05 08:00:00", mData.get(0).getEntireMeasureTime());

		// One latest record comes back per user, and Bob's 03-06 record comes before Ann's 03-05
		// one.
		nm.getAllLatestMeasureData(this);
		idle();
		assertEquals(2, mData.size());
		assertEquals("1", mData.get(0).getUserId());
		assertEquals("0", mData.get(1).getUserId());
		assertEquals("2024-03-05 08:00:00", mData.get(1).getEntireMeasureTime());
	}

	@Test
	public void scoresAgainstTheRecordsOwnTargetInKgAndReloadsInACommaLocale() {
		TestAccount.signUp("ann@example.com", "secret1");
		TestAccount.createUser("Ann", 60);
		TestAccount.createUser("Bob", 70);
		// The default locale is process-wide, so it is saved here and restored in finally even
		// when an assertion fails.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			// Bob's 80 kg against his own 70 kg target while Ann is current, shown in pounds
			NetworkManager.getInstance().uploadMeasureData(measure("1", "2024-03-06 08:00:00", 80));
			MeasureInfo bob = query("1", DataMode.time).get(0);
			// The expected 87.5 holds only if the score uses the target of the record's own user
			// "1".
			assertEquals(87.5, bob.getScore(), 0.001);
			// Saving and reading back under the German locale checks that a decimal written with a
			// comma parses back to 80 kg.
			MeasureInfo.saveMeasureInfoToSharePreference(bob);
			MeasureInfo saved = MeasureInfo.getLatestMeasureInfoFromSharePreference("1");
			assertEquals(80, saved.getWeightKg(), 0.01);
			assertEquals(DataLevel.low, saved.getDataLevel(DataType.bone));

			BodyMeasureInfo body = new BodyMeasureInfo();
			body.setUserId("1");
			body.setMeasureTime("2024-03-06 08:00:00");
			body.setDataValue(BodyMeasureInfo.DataType.weight, 80);
			body.setDataValue(BodyMeasureInfo.DataType.bone, 2.5f);
			BodyMeasureInfo.saveMeasureInfoToSharePreference(body);
			// The body record is saved, read, saved again and read again, so a value that drifted
			// on each round trip would show up in the bone comparison.
			BodyMeasureInfo.saveMeasureInfoToSharePreference(BodyMeasureInfo.getLatestMeasureInfoFromSharePreference("1"));
			BodyMeasureInfo back = BodyMeasureInfo.getLatestMeasureInfoFromSharePreference("1");
			assertEquals(body.getDataValue(BodyMeasureInfo.DataType.bone), back.getDataValue(BodyMeasureInfo.DataType.bone), 0.01);
			assertEquals(87.5, back.getScore(), 0.001);
		} finally {
			Locale.setDefault(locale);
		}
	}
}
