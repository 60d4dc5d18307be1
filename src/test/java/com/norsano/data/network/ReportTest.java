/*
 * Requests four reports through NetworkManager and parses each reply with Gson into its data
 * class. One shared callback appends each reply's text, or an error marker, to a list. The test
 * therefore reads replies by index in the order the requests were sent. Ann (id "0") has two
 * weight records, 70 kg then 68 kg, against a 65 kg target; Bob (id "1") has none and must get
 * empty but parseable replies.
 */
package com.norsano.data.network;

import static com.norsano.data.network.TestAccount.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.google.gson.Gson;
import com.norsano.data.mydata.DatePhase;
import com.norsano.data.mydata.PhaseChart;
import com.norsano.data.mydata.PhaseDate;
import com.norsano.data.mydata.StringData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {
	/**
	 * Replies are kept in delivery order; an error adds "error <code>", which keeps the indexes
	 * aligned but will not parse as a report.
	 */
	private final List<String> mReplies = new ArrayList<String>();
	private final PayloadCallback<ACMsg> mCallback = new PayloadCallback<ACMsg>() {
		@Override
		public void success(ACMsg resp) {
			mReplies.add(resp.toString());
		}

		@Override
		public void error(ACException e) {
			mReplies.add("error " + e.getErrorCode());
		}
	};

	/**
	 * Clears earlier replies, sends the four requests for uid and idles once; index 0 is the
	 * measurement report, 1 the phase report, 2 the phase chart and 3 the phase dates.
	 */
	private void requestReports(String uid) {
		mReplies.clear();
		NetworkManager nm = NetworkManager.getInstance();
		nm.getMeasurementReport(uid, "2024-03-05", mCallback);
		nm.getPhaseReport(uid, "2024-03-01", "2024-03-05", mCallback);
		nm.getPhaseChart(uid, "2024-03-01", "2024-03-05", mCallback);
		nm.getPhaseDate(uid, "2024-03-01", "2024-03-05", mCallback);
		idle();
	}

	@Test
	public void reportsAreComputedFromMeasurementsAndEmptyWithout() {
		TestAccount.signUp("ann@example.com", "secret1");
		TestAccount.createUser("Ann", 65);
		TestAccount.createUser("Bob", 70);
		NetworkManager.getInstance().uploadMeasureData(MeasureSyncTest.measure("0", "2024-03-04 08:00:00", 70));
		NetworkManager.getInstance().uploadMeasureData(MeasureSyncTest.measure("0", "2024-03-05 08:00:00", 68));
		Gson gson = new Gson();

		requestReports("0");
		StringData report = gson.fromJson(mReplies.get(0), StringData.class);
		// A full report is at least 100 characters long, while the empty one for Bob below is
		// shorter, which is how the two cases are told apart.
		assertTrue(mReplies.get(0).length() >= 100);
		assertEquals(7, report.indexHealthList.size());
		// The first health row carries the latest weight, 68 kg, formatted with one decimal.
		assertEquals("68.0", report.indexHealthList.get(0).bodyDataValue);
		assertEquals("正常", report.indexHealthList.get(0).qualitative);
		// no muscle value: below standard, with the label the below-standard row shows
		assertEquals("不足", report.indexHealthList.get(2).qualitative);
		assertEquals("2024-03-05 08:00:00", report.report.measured_time);
		DatePhase stage = gson.fromJson(mReplies.get(1), DatePhase.class);
		// The phase report reflects the drop from 70 kg to 68 kg, a 2.0 kg difference.
		assertEquals("体重下降2.0kg", stage.stageReport.qualitative);
		PhaseChart chart = gson.fromJson(mReplies.get(2), PhaseChart.class);
		assertEquals(2, chart.weightList.size());
		// The chart has one entry per measured day, the first with a maximum of 70 kg, and its
		// target is the 65 kg given to createUser.
		assertEquals("70.0", chart.weightList.get(0).maxWeight);
		assertEquals("65.0", chart.targetWeight);
		PhaseDate days = gson.fromJson(mReplies.get(3), PhaseDate.class);
		assertEquals(2, days.size);
		// The second phase day is 03-05, written as yyyyMMdd.
		assertEquals("20240305", days.getCalendar.get(1).measured_time);

		// With no measurements every reply still parses, giving a non-null report, a null stage
		// uid, no weight list and zero days.
		requestReports("1");
		assertTrue(mReplies.get(0).length() < 100);
		assertNotNull(gson.fromJson(mReplies.get(0), StringData.class).report);
		assertNull(gson.fromJson(mReplies.get(1), DatePhase.class).stageReport.uid);
		assertNull(gson.fromJson(mReplies.get(2), PhaseChart.class).weightList);
		assertEquals(0, gson.fromJson(mReplies.get(3), PhaseDate.class).size);
	}
}
