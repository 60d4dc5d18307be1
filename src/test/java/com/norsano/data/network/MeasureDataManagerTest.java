/*
 * Robolectric tests for MeasureDataManager's latest-record cache per user. Records reach it as
 * MSG_MATCHED_COMMUN_DATA broadcasts or prior NetworkManager uploads, and leave through
 * MSG_MEASURE_DATA_DELETE broadcasts; the manager must keep the current user's newest record, save
 * it to preferences and, after a restart with no saved copy, get it back from the cloud.
 */
package com.norsano.data.network;

import static com.norsano.data.network.TestAccount.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import com.norsano.model.AccountInfo;
import com.norsano.model.IDataInfo.DataType;
import com.norsano.model.MeasureInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MeasureDataManagerTest {

	@Test
	public void keepsLatestPerUserThroughPreferencesAndCloud() {
		Application app = RuntimeEnvironment.getApplication();
		TestAccount.signUp("ann@example.com", "secret1");
		TestAccount.createUser("Ann", 60);
		MeasureDataManager manager = MeasureDataManager.getInstance(app);
		manager.initData();
		MeasureInfo newer = MeasureSyncTest.measure("0", "2024-03-05 08:00:00", 61.5f);
		// The newer record is sent first, so keeping the latest must compare measurement times
		// rather than take the last arrival.
		for (MeasureInfo info : new MeasureInfo[] {newer, MeasureSyncTest.measure("0", "2024-03-04 08:00:00", 60)}) {
			app.sendBroadcast(new Intent("MSG_MATCHED_COMMUN_DATA").putExtra("data", info));
			idle();
		}
		assertEquals(newer, manager.getLatestMeasureInfo());
		// a later offline record matched to Bob is his, not Ann's latest
		TestAccount.createUser("Bob", 70);
		app.sendBroadcast(new Intent("MSG_MATCHED_COMMUN_DATA").putExtra("data",
				MeasureSyncTest.measure("1", "2024-03-06 08:00:00", 80)));
		idle();
		assertEquals(newer, manager.getLatestMeasureInfo());
		MeasureInfo saved = MeasureInfo.getLatestMeasureInfoFromSharePreference("0");
		assertEquals(newer, saved);
		assertEquals(61.5, saved.getWeightKg(), 0.01);
		assertEquals(20, saved.getDataValue(DataType.fat), 0.01);

		// without the saved copy, a new manager gets the latest back from the cloud
		manager.release();
		MeasureInfo.deleteSharePreferenceMeasure("0");
		manager = MeasureDataManager.getInstance(app);
		manager.initData();
		// Right after initData the cache is empty; the cloud answer only lands once idle runs.
		assertNull(manager.getLatestMeasureInfo());
		idle();
		assertEquals(newer, manager.getLatestMeasureInfo());
		assertEquals(newer, MeasureInfo.getLatestMeasureInfoFromSharePreference("0"));
		manager.release();
	}

	@Test
	public void deletedRecordsLeaveTheCacheOfTheirUser() {
		Application app = RuntimeEnvironment.getApplication();
		TestAccount.signUp("ann@example.com", "secret1");
		TestAccount.createUser("Ann", 60);
		TestAccount.createUser("Bob", 70);
		MeasureInfo older = MeasureSyncTest.measure("0", "2024-03-04 08:00:00", 60);
		MeasureInfo newer = MeasureSyncTest.measure("0", "2024-03-05 08:00:00", 61.5f);
		// Both records reach the cloud before the manager starts, so initData plus idle loads the
		// newer one.
		NetworkManager.getInstance().uploadMeasureData(older);
		NetworkManager.getInstance().uploadMeasureData(newer);
		MeasureDataManager manager = MeasureDataManager.getInstance(app);
		manager.initData();
		idle();
		assertEquals(newer, manager.getLatestMeasureInfo());

		// the history screen deletes the newest record: the one before it comes back from the cloud
		NetworkManager.getInstance().deleteMeasureData(newer);
		app.sendBroadcast(new Intent("MSG_MEASURE_DATA_DELETE").putExtra("data", newer));
		idle();
		assertEquals(older, manager.getLatestMeasureInfo());
		// Switching to user "1" and back makes changeUser reload, and the older record must still
		// come back rather than the deleted one.
		AccountInfo.getInstance().saveCurrentUser("1");
		manager.changeUser();
		AccountInfo.getInstance().saveCurrentUser("0");
		manager.changeUser();
		assertEquals(older, manager.getLatestMeasureInfo());

		// Bob has nothing cached: deleting his record leaves the others as they are
		app.sendBroadcast(new Intent("MSG_MEASURE_DATA_DELETE").putExtra("data",
				MeasureSyncTest.measure("1", "2024-03-06 08:00:00", 80)));
		idle();
		assertEquals(older, manager.getLatestMeasureInfo());
		manager.release();
	}
}
