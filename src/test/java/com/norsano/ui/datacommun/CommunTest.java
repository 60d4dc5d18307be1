/*
 * Drives the scale sync screens under Robolectric. setUp binds a scale for one account and starts
 * the main screen. Each test then opens CommunActivity through sync(), which confirms its dialog
 * and checks that the loading layout is up. The first test stores records for users 0, 7 and 1 on
 * the scale and follows the resulting intent into DataCommunActivity, checking the cloud copy and
 * the detail screen that a row opens. The second test walks through the no-data, busy-scale and
 * cancel outcomes in turn on one fixture.
 */
package com.norsano.ui.datacommun;

import static com.norsano.ui.BoundDeviceTest.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bradalin.service.ACException;
import com.norsano.R;
import com.norsano.data.network.NetworkManager;
import com.norsano.model.MeasureInfo;
import com.norsano.scale.ScaleStandIn;
import com.norsano.ui.BoundDeviceTest;
import com.norsano.ui.history.HistoryDetailActivity;
import com.norsano.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommunTest {
	/**
	 * Scale bound in setUp; tests add records to it and step on or off it before each sync.
	 */
	private ScaleStandIn mScale;

	@Before
	public void setUp() {
		mScale = BoundDeviceTest.boundScale("sync@example.com");
		// the main screen keeps the scale connected
		Robolectric.buildActivity(MainActivity.class).setup();
		idleFor(2500);
	}

	/** Opens the sync screen and confirms its dialog. */
	private ActivityController<CommunActivity> sync() {
		ActivityController<CommunActivity> c = Robolectric.buildActivity(CommunActivity.class).setup();
		CommunActivity a = c.get();
		// Confirming the dialog starts the sync; the check that follows expects the loading layout
		// to be visible at once, before any idle time passes.
		ShadowDialog.getLatestDialog().findViewById(R.id.updateDialog_confirm).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.commun_loading_layout).getVisibility());
		return c;
	}

	private static String text(CommunActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void recordsOfKnownUsersAreKeptUploadedAndListedNewestFirst() {
		mScale.addRecord(0, "2024-05-01 08:00:00", 61.2f);
		mScale.addRecord(7, "2024-05-02 08:00:00", 55.0f);
		mScale.addRecord(1, "2024-05-03 08:00:00", 80.4f);
		// Records of users 0, 1 and 7 are stored, but only two record strings must reach the list
		// screen's "data" extra.
		CommunActivity a = sync().get();
		idleFor(3000);
		// After the wait, the sync screen has finished itself and left behind the intent that
		// opens the list.
		assertTrue(a.isFinishing());
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(2, intent.getStringArrayListExtra("data").size());
		// A one-slot array lets the anonymous listener hand back its result; it stays null if the
		// query fails, and the get(0) below would then throw.
		final List<MeasureInfo>[] cloud = new List[1];
		// The listener fills cloud[0] only when the queued work runs, which is why idleFor(0)
		// comes before the assertions.
		NetworkManager.getInstance().getLatestMeasureData("1", 1, new NetworkManager.IGetMeasureDataListener() {
			public void onQueryMeasureDataSuccess(List<MeasureInfo> infos) {
				cloud[0] = infos;
			}

			public void onQueryMeasureDataFailed(ACException e) {
			}
		});
		idleFor(0);
		assertEquals("2024-05-03 08:00:00", cloud[0].get(0).getEntireMeasureTime());
		assertEquals(80.4f, cloud[0].get(0).getWeightKg(), 0.001f);

		// The list screen is built from the very intent the sync screen started, so it reads the
		// same "data" extra.
		DataCommunActivity list = Robolectric.buildActivity(DataCommunActivity.class, intent).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.data_commun_list);
		// Row 0 is Bob's 05-03 record, the newest; row 1 is user 0's 05-01 record, which the click
		// passes as a serialized MeasureInfo to HistoryDetailActivity.
		assertEquals("Bob", ((TextView) rows.getChildAt(0).findViewById(R.id.data_commun_item_name)).getText().toString());
		assertEquals("80.4", ((TextView) rows.getChildAt(0).findViewById(R.id.data_commun_item_value)).getText().toString());
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(HistoryDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("0", ((MeasureInfo) detail.getSerializableExtra("data")).getUserId());
	}

	@Test
	public void noRecordsBusyScaleAndCancel() {
		// With no records stored, the sync ends on the no-data title.
		CommunActivity a = sync().get();
		idleFor(1000);
		assertEquals(a.getString(R.string.no_commun_data), text(a, R.id.commun_error_title));

		// A 60 kg load on the scale makes the next sync report busy; stepOff clears it for the
		// cancel case.
		mScale.stepOn(60);
		a = sync().get();
		idleFor(1000);
		assertEquals(a.getString(R.string.commun_busy), text(a, R.id.commun_error_discription));
		mScale.stepOff();

		mScale.addRecord(0, "2024-05-01 08:00:00", 61.2f);
		mScale.addRecord(0, "2024-05-02 08:00:00", 61.0f);
		ActivityController<CommunActivity> c = sync();
		// Cancelling while loading finishes the screen; after destroy and a 3000 ms wait, both
		// records must still be stored on the scale.
		c.get().findViewById(R.id.commun_cancel).performClick();
		assertTrue(c.get().isFinishing());
		c.destroy();
		idleFor(3000);
		assertEquals(2, mScale.getStoredCount());
	}
}
