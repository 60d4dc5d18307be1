/*
 * Robolectric tests for the single-day measurement report. seed signs up an account, creates its
 * main user and uploads readings; open starts MeasureReportActivity with a "time" extra and idles
 * before assertions. The tests cover reaching the report from the main screen's score, expand
 * state of the good and bad rows kept per screen, the no-data toast, picking a day through
 * CalendarView, and the share bar.
 */
package com.norsano;

import static com.norsano.data.network.TestAccount.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bradalin.cloudservice.AC;
import com.norsano.data.network.TestAccount;
import com.norsano.setting.IFitScaleSettings;
import com.norsano.ui.history.HistoryTest;
import com.norsano.ui.main.MainActivity;
import com.norsano.ui.newup.CalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MeasureReportTest {

	/**
	 * Signs up an account in the cloud stand-in with its main user "Tom" (uid 0, 175 cm, target
	 * 60 kg) and uploads as the app does one measurement per time given ("yyyy-MM-dd HH:mm:ss"),
	 * weight 70 + i kg (fat 35 %, bmr 1300). Units: kg.
	 */
	public static void seed(String... times) {
		// Set before any screen opens so the values asserted later are in kg.
		IFitScaleSettings.Unit.setInt("WEIGHT_UNIT", 1);
		TestAccount.signUp("tom@example.com", "secret");
		TestAccount.createUser("Tom", 60);
		for (int i = 0; i < times.length; i++) {
			// Weight grows by 1 kg per time given: the first reading is 70 kg, the second 71.
			HistoryTest.upload("0", times[i], 70 + i);
		}
		idle();
	}

	static MeasureReportActivity open(String time) {
		return open(new Intent(AC.context, MeasureReportActivity.class).putExtra("time", time));
	}

	private static MeasureReportActivity open(Intent intent) {
		// setup() runs create, start and resume and makes the activity visible, so views exist
		// before idle lets loads settle.
		MeasureReportActivity a = Robolectric.buildActivity(MeasureReportActivity.class, intent).setup().get();
		idle();
		return a;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void theScoreGaugeOpensTheDaysReportWithSortedExpandingRows() {
		seed("2024-05-10 08:00:00");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		main.findViewById(R.id.main_score).performClick();
		// Building the report from the exact intent the score click started checks the extras the
		// main screen passes.
		MeasureReportActivity a = open(shadowOf(main).getNextStartedActivity());
		View good = a.findViewById(R.id.measure_item_include_good);
		View bad = a.findViewById(R.id.measure_item_include_bad);
		assertEquals("Tom", text(a.getWindow().getDecorView(), R.id.measur_report_name));
		// Month and day are zero-padded with 月 and 日 suffixes, from the seeded 2024-05-10 reading.
		assertEquals("05月10日", text(a.getWindow().getDecorView(), R.id.baseTextView2));
		// the score is the share of the target weight: 60 of 70 kg
		assertEquals("85.7", text(a.getWindow().getDecorView(), R.id.measur_report_get_point));
		// 70 kg at 175 cm: BMI 22.9 standard (met), bmr 1300 below 1550 (not met)
		assertEquals(7, Integer.parseInt(text(good, R.id.item_num_badorgood)) + Integer.parseInt(text(bad, R.id.item_num_badorgood)));
		// BMI is 70 / 1.75² = 22.86, shown with one decimal as 22.9; 18.5 is a boundary label on
		// the BMI scale.
		assertEquals("22.9", text(good, R.id.measure_item_num_bmi));
		assertEquals("标准", text(good, R.id.measure_item_results_bmi));
		View bmi = good.findViewById(R.id.measure_item_include_bmi);
		assertEquals(View.VISIBLE, bmi.findViewById(R.id.item_bmi_img3).getVisibility());
		assertEquals(View.INVISIBLE, bmi.findViewById(R.id.item_bmi_img4).getVisibility());
		assertEquals("18.5", text(bmi, R.id.bmi_01));
		// Basal metabolism shows only in the bad list and is gone from the good list, so each item
		// lands in exactly one list.
		assertEquals(View.VISIBLE, bad.findViewById(R.id.measure_item_ll_basal_metabolism).getVisibility());
		assertEquals(View.GONE, good.findViewById(R.id.measure_item_ll_basal_metabolism).getVisibility());
		assertEquals("1300", text(bad, R.id.measure_item_num_basal_metabolism));
		// Only that some advice text exists is required, not its wording.
		assertTrue(text(a.getWindow().getDecorView(), R.id.measur_report_fantext2).length() > 0);

		// Clicking a row header expands its detail include and checks its toggle; opening the
		// basal metabolism detail in the other list leaves BMI expanded, and a second BMI click
		// collapses it.
		good.findViewById(R.id.measure_item_ll_bmi).performClick();
		assertEquals(View.VISIBLE, bmi.getVisibility());
		assertTrue(((ToggleButton) good.findViewById(R.id.measure_item_togg_bmi)).isChecked());
		bad.findViewById(R.id.measure_item_ll_basal_metabolism).performClick();
		assertEquals(View.VISIBLE, bad.findViewById(R.id.measure_item_include_basal_metabolism).getVisibility());
		good.findViewById(R.id.measure_item_ll_bmi).performClick();
		assertEquals(View.GONE, bmi.getVisibility());
	}

	@Test
	public void eachReportScreenTogglesItsOwnRows() {
		// Two reports for different days are open at once; expanding a row on the first must leave
		// the same row on the second collapsed, so expand state cannot be shared between
		// instances.
		seed("2024-05-10 08:00:00", "2024-05-11 08:00:00");
		View first = open("2024-05-10 08:00:00").findViewById(R.id.measure_item_include_good);
		View second = open("2024-05-11 08:00:00").findViewById(R.id.measure_item_include_good);
		first.findViewById(R.id.measure_item_ll_bmi).performClick();
		assertEquals(View.VISIBLE, first.findViewById(R.id.measure_item_include_bmi).getVisibility());
		assertEquals(View.GONE, second.findViewById(R.id.measure_item_include_bmi).getVisibility());
	}

	@Test
	public void dayWithoutDataShowsToast() {
		seed("2024-05-10 08:00:00");
		// Midnight of the next day has no reading, so the report shows the toast instead of data.
		open("2024-05-11 00:00:00");
		assertEquals("没有测量数据！！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void calendarIconOpensPickedDaysReport() {
		seed("2024-05-10 08:00:00");
		MeasureReportActivity old = open("2024-05-10 08:00:00");
		// measur_report_img starts CalendarView, checked by the class name of the next started
		// intent.
		old.findViewById(R.id.measur_report_img).performClick();
		Intent next = shadowOf(old).getNextStartedActivity();
		assertEquals(CalendarView.class.getName(), next.getComponent().getClassName());
		CalendarView cal = Robolectric.buildActivity(CalendarView.class, next).setup().get();
		TextView month = cal.findViewById(R.id.day_message);
		String today = month.getText().toString();
		// The do-while pages back with left_img until the header reads 2024-05, whatever month the
		// test runs in; the month shown at start is kept for the today check.
		do {
			cal.findViewById(R.id.left_img).performClick();
		} while (!month.getText().toString().equals("2024-05"));
		android.widget.GridView grid = cal.findViewById(R.id.calendar_main);
		int pos = 0;
		// Grid items are day numbers as strings; the scan stops at the first cell equal to "10".
		while (!"10".equals(grid.getAdapter().getItem(pos))) {
			pos++;
		}
		grid.performItemClick(null, pos, pos);
		// Picking a day finishes both the old report and the calendar, and the new report gets
		// midnight of the picked day as its time.
		assertTrue(old.isFinishing());
		assertTrue(cal.isFinishing());
		Intent report = shadowOf(cal).getNextStartedActivity();
		assertEquals("2024-05-10 00:00:00", report.getStringExtra("time"));
		MeasureReportActivity picked = Robolectric.buildActivity(MeasureReportActivity.class, report).setup().get();
		idle();
		assertEquals("05月10日", text(picked.getWindow().getDecorView(), R.id.baseTextView2));
		assertEquals("22.9", text(picked.findViewById(R.id.measure_item_include_good), R.id.measure_item_num_bmi));
		// today_btn returns the calendar to the month it showed when opened.
		cal.findViewById(R.id.today_btn).performClick();
		assertEquals(today, month.getText().toString());
	}

	@Test
	public void sharePlatformSendsReportImageAndCancelHidesBar() {
		seed("2024-05-10 08:00:00");
		MeasureReportActivity a = open("2024-05-10 08:00:00");
		View bar = a.findViewById(R.id.meas_ll_bom);
		// measur_report_share1 shows the share bar and meas_fx_quxiao hides it; meas_wechat hides
		// it too and sends an ACTION_SEND to the expected app package with a PNG as its stream.
		a.findViewById(R.id.measur_report_share1).performClick();
		assertEquals(View.VISIBLE, bar.getVisibility());
		a.findViewById(R.id.meas_fx_quxiao).performClick();
		assertEquals(View.GONE, bar.getVisibility());
		a.findViewById(R.id.measur_report_share1).performClick();
		a.findViewById(R.id.meas_wechat).performClick();
		assertEquals(View.GONE, bar.getVisibility());
		Intent send = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("com.tencent.mm", send.getPackage());
		assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(".png"));
	}
}
