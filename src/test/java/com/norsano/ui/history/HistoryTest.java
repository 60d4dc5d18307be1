/*
 * Tests the weight history screen against the four records that setUp uploads. The class is its
 * own measure-data listener, so a query's result lands in mData. history() opens
 * ScaleHistoryActivity with or without a "userId" extra and idles. The tests then read labels with
 * text() and press buttons with click(), which idles after each click so that network callbacks
 * land before the asserts. The chart's private selection and mode fields are read through
 * ReflectionHelpers.
 */
package com.norsano.ui.history;

import static com.norsano.data.network.TestAccount.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradalin.service.ACException;
import com.norsano.R;
import com.norsano.data.network.NetworkManager;
import com.norsano.data.network.TestAccount;
import com.norsano.model.IDataInfo.DataMode;
import com.norsano.model.IDataInfo.DataType;
import com.norsano.model.MeasureInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/** History, granularity, chart drag, user menu, delete and detail, on records of two users of one account. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest implements NetworkManager.IGetMeasureDataListener {
	/**
	 * Set by onQueryMeasureDataSuccess; stays null until a query succeeds.
	 */
	private List<MeasureInfo> mData;

	@Override
	public void onQueryMeasureDataSuccess(List<MeasureInfo> data) {
		mData = data;
	}

	@Override
	public void onQueryMeasureDataFailed(ACException e) {
	}

	/** Ann (uid 0, target 60 kg): 60 kg on 03-04, 61 on 03-05, 62 on 03-12; Bob (uid 1): 80 kg on 03-06. */
	@Before
	public void setUp() {
		TestAccount.signUp("ann@example.com", "secret1");
		TestAccount.createUser("Ann", 60);
		TestAccount.createUser("Bob", 70);
		upload("0", "2024-03-04 08:00:00", 60);
		upload("0", "2024-03-05 08:00:00", 61);
		upload("0", "2024-03-12 08:00:00", 62);
		upload("1", "2024-03-06 08:00:00", 80);
		// The uploads only queue work; idle() runs it, so every test starts with all four records
		// in place.
		idle();
	}

	/** Uploads through NetworkManager one measurement of the user: the weight given (kg), fat 35 %, muscle 40 %, bone 2.5 kg. */
	public static void upload(String uid, String time, float weight) {
		MeasureInfo info = new MeasureInfo();
		info.setUserId(uid);
		info.setMeasureTime(time);
		info.setDataValue(DataType.weight, weight);
		info.setDataValue(DataType.fat, 35);
		info.setDataValue(DataType.muscle, 40);
		info.setDataValue(DataType.bone, 2.5f);
		// With moisture and bm as well, each record carries six values, which the detail and main
		// screens show as six rows.
		info.setDataValue(DataType.moisture, 55);
		info.setDataValue(DataType.bm, 1300);
		// There is no idle here, so callers must run the queued work themselves, as setUp does
		// once after all four uploads.
		NetworkManager.getInstance().uploadMeasureData(info);
	}

	private static ScaleHistoryActivity history(String userId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScaleHistoryActivity.class);
		// Without the extra, the screen picks its own user; the first test expects Ann.
		if (userId != null) {
			intent.putExtra("userId", userId);
		}
		ScaleHistoryActivity a = Robolectric.buildActivity(ScaleHistoryActivity.class, intent).setup().get();
		idle();
		return a;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	@Test
	public void showsFirstUsersNewestWeightAndSwitchesToFat() {
		ScaleHistoryActivity a = history(null);
		ScaleLineChart chart = a.findViewById(R.id.history_line_chart);
		assertEquals("Ann", text(a, R.id.history_username));
		assertEquals("03-12 08:00", text(a, R.id.history_time));
		// Index 0 is the newest point, 03-12, which matches the time label.
		assertEquals(0, (int) ReflectionHelpers.getField(chart, "mSelectedIndex"));
		click(a, R.id.history_fat_chart_text);
		assertEquals(ScaleLineChart.MODE_FAT, (int) ReflectionHelpers.getField(chart, "mMode"));

		// Cid is created after setup with no records, is expected as uid "2" and gets the
		// no-record label.
		TestAccount.createUser("Cid", 50);
		assertEquals(a.getString(R.string.no_record), text(history("2"), R.id.history_time));
	}

	@Test
	public void plusAndMinusStepTheGranularity() {
		ScaleHistoryActivity a = history("0");
		// Plus coarsens the view: from the single record "03-12 08:00" to the day "03-12", then to
		// the week "03-11 -- 03-17", where plus turns off. Minus walks back, and delete is enabled
		// only at the single-record level.
		click(a, R.id.history_plus);
		assertEquals("03-12", text(a, R.id.history_time));
		assertFalse(a.findViewById(R.id.history_delete).isEnabled());
		assertTrue(a.findViewById(R.id.history_minus).isEnabled());
		click(a, R.id.history_plus);
		assertEquals("03-11 -- 03-17", text(a, R.id.history_time));
		assertFalse(a.findViewById(R.id.history_plus).isEnabled());
		click(a, R.id.history_minus);
		assertEquals("03-12", text(a, R.id.history_time));
		click(a, R.id.history_minus);
		assertEquals("03-12 08:00", text(a, R.id.history_time));
		assertTrue(a.findViewById(R.id.history_delete).isEnabled());
		assertFalse(a.findViewById(R.id.history_minus).isEnabled());
	}

	@Test
	public void draggingTheChartSelectsAnOlderPoint() {
		ScaleHistoryActivity a = history("0");
		View chart = a.findViewById(R.id.history_line_chart);
		// One eighth of the width is taken as the gap between points, so dragging one step to the
		// right moves the selection one point older, from 03-12 to 03-05.
		float step = chart.getWidth() / 8f;
		// Robolectric renders no frames: draw once, as the screen would, so the chart lays out its points
		chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
		long t = SystemClock.uptimeMillis();
		// Down at x 100, a move of one step over 500 ms, up at 1000 ms; the one-second idle lets
		// the chart settle before the label is read.
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 100 + step, 50, 0));
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100 + step, 50, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("03-05 08:00", text(a, R.id.history_time));
	}

	@Test
	public void userMenuSwitchesNameAndChart() {
		ScaleHistoryActivity a = history(null);
		click(a, R.id.history_change_user);
		// After the slide animation the menu must have a width, with translationX equal to minus
		// that width.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		UserMenu menu = a.findViewById(R.id.history_user_menu);
		assertTrue(menu.getWidth() > 0);
		assertEquals(-menu.getWidth(), menu.getTranslationX(), 0);
		// Item 1 is Bob, whose single 03-06 record becomes the label.
		menu.performItemClick(menu.getChildAt(1), 1, 1);
		idle();
		assertEquals("Bob", text(a, R.id.history_username));
		assertEquals("03-06 08:00", text(a, R.id.history_time));
	}

	@Test
	public void deleteRemovesTheSelectedRecordAndTellsOthers() {
		ScaleHistoryActivity a = history("0");
		// Deleting the selected 03-12 record moves the selection to 03-05 and broadcasts
		// MSG_MEASURE_DATA_DELETE with the deleted record; Ann's remaining two records must still
		// be in the cloud.
		click(a, R.id.history_delete);
		assertEquals("03-05 08:00", text(a, R.id.history_time));
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("MSG_MEASURE_DATA_DELETE", sent.getAction());
		assertEquals("2024-03-12 08:00:00", ((MeasureInfo) sent.getSerializableExtra("data")).getEntireMeasureTime());
		// this receives the result in mData once idle() runs the query.
		NetworkManager.getInstance().getAllMeasureData("0", DataMode.time, this);
		idle();
		assertEquals(2, mData.size());
	}

	@Test
	public void detailShowsTheRecordOfItsUser() {
		ScaleHistoryActivity h = history("1");
		click(h, R.id.history_detail);
		Intent intent = shadowOf(h).getNextStartedActivity();
		HistoryDetailActivity a = Robolectric.buildActivity(HistoryDetailActivity.class, intent).setup().get();
		idle();
		assertEquals("03-06 08:00", text(a, R.id.history_detail_time));
		assertEquals("Bob", text(a, R.id.history_detail_name));
		// The score shows Bob's 80 kg as 176.0, in pounds.
		assertTrue(text(a, R.id.history_detail_score).contains("176.0"));
		// 176.0 lb against Bob's own target of 70 kg (154.3 lb), not Ann's 60 kg
		assertEquals(a.getString(R.string.target_more) + "21.7" + a.getString(R.string.jin),
				text(a, R.id.history_detail_body_age));
		// The first child of the info list holds the six value rows; the weight row is not
		// clickable and repeats the 176.0.
		ViewGroup rows = (ViewGroup) ((ViewGroup) a.findViewById(R.id.history_detail_info_list)).getChildAt(0);
		assertEquals(6, rows.getChildCount());
		assertFalse(rows.getChildAt(0).isClickable());
		assertEquals("176.0", ((TextView) rows.getChildAt(0).findViewById(R.id.main_info_item_value)).getText().toString());
	}
}
