/*
 * Tests of the calendar for picking a period, which shows five month grids from four months back
 * up to the current month. A day with a seeded measurement gets a dot. Taps pick a start day and
 * then an end day at least 13 days later, and "sure" sends the range to PhaseMeasurActivity. Other
 * tests cover a failed load, reuse of grid cells by the adapter, the month list when today is the
 * 31st, and two nearby screens. The helpers find a month's grid by its child index in calen_ll and
 * a day by the adapter item whose string ends in ",d".
 */
package com.norsano.ui.phase;

import static com.norsano.data.network.TestAccount.idle;
import static com.norsano.MeasureReportTest.seed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norsano.PhaseMeasurActivity;
import com.norsano.R;
import com.norsano.ShareMeasActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalendarsssTest {

	/**
	 * Format of seeded dates, of the intent extras and of the month comparisons.
	 */
	private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

	private static Calendar monthsBack(int n) {
		// Moving to the 1st before subtracting gives the first of the target month, so on 31 May,
		// n = 1 gives 1 April.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, -n);
		return c;
	}

	private static GridView grid(CalendarsssActivity a, int m) {
		return ((LinearLayout) a.findViewById(R.id.calen_ll)).getChildAt(m).findViewById(R.id.gv_calendar);
	}

	/** The grid position of day d. */
	private static int position(GridView gv, int d) {
		// The comma is part of the match, so ",1" finds day 1 and not 11 or 21.
		int pos = 0;
		while (!((String) gv.getAdapter().getItem(pos)).endsWith("," + d)) {
			pos++;
		}
		return pos;
	}

	/** Taps day d of the month at index m (0 oldest, 4 this month). */
	private static View tap(CalendarsssActivity a, int m, int d) {
		GridView gv = grid(a, m);
		int pos = position(gv, d);
		// Uses the adapter position as the child index, which assumes the grid lays out all its
		// cells from position 0.
		View cell = gv.getChildAt(pos);
		gv.performItemClick(cell, pos, pos);
		return cell;
	}

	private static String dialogTitle() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.updateDialog_title)).getText().toString();
	}

	@Test
	public void pickPeriodWithDotsThirteenDayRuleAndSure() {
		// Seeds a measurement at 08:00 on the first day of last month, which is grid index 3.
		String first = DAY.format(monthsBack(1).getTime());
		seed(first + " 08:00:00");
		CalendarsssActivity a = Robolectric.buildActivity(CalendarsssActivity.class).setup().get();
		idle();
		assertEquals(a.getString(R.string.choose_time_section), dialogTitle());
		LinearLayout ll = a.findViewById(R.id.calen_ll);
		assertEquals(5, ll.getChildCount());
		TextView range = a.findViewById(R.id.calen_calen);

		// a future day is ignored
		Calendar today = Calendar.getInstance();
		// Only when today is not the month's last day is there a future day in this month to tap.
		if (today.get(Calendar.DAY_OF_MONTH) < today.getActualMaximum(Calendar.DAY_OF_MONTH)) {
			tap(a, 4, today.getActualMaximum(Calendar.DAY_OF_MONTH));
			assertEquals("", range.getText().toString());
		}
		View cell = tap(a, 3, 1);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.im_calender_point).getVisibility());
		// Until an end is chosen, the range shows the start followed by "-".
		assertEquals(a.string2string(first) + "-", range.getText().toString());
		// the 1st to the 13th is 12 days: refused
		tap(a, 3, 13);
		// The refused end brings the failure dialog and leaves the range as it was.
		assertEquals(a.getString(R.string.choose_time_failure), dialogTitle());
		assertEquals(a.string2string(first) + "-", range.getText().toString());
		// the 1st to the 14th is 13 days: taken
		tap(a, 3, 14);
		// first is "yyyy-MM-01"; its first 8 characters "yyyy-MM-" plus "14" give the 14th of the
		// same month.
		String end = first.substring(0, 8) + "14";
		assertEquals(a.string2string(first) + "-" + a.string2string(end), range.getText().toString());

		ScrollView scro = a.findViewById(R.id.calen_scro);
		// Starting at the top means a jump to today must leave a positive scroll offset.
		scro.scrollTo(0, 0);
		a.findViewById(R.id.calen_today).performClick();
		idle();
		assertTrue(scro.getScrollY() > 0);

		a.findViewById(R.id.calen_but_sure).performClick();
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(PhaseMeasurActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(first, it.getStringExtra("start"));
		assertEquals(end, it.getStringExtra("end"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void failedLoadShowsTheNetworkError() {
		// nobody is logged in: the cloud refuses the measured days
		CalendarsssActivity a = Robolectric.buildActivity(CalendarsssActivity.class).setup().get();
		idle();
		// When the load fails, no month grids are built and a network error toast is shown.
		assertEquals(0, ((LinearLayout) a.findViewById(R.id.calen_ll)).getChildCount());
		assertEquals(a.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reusedCellsLookFreshAndHighlightMarksTheShownCell() {
		seed(DAY.format(monthsBack(1).getTime()) + " 08:00:00");
		CalendarsssActivity a = Robolectric.buildActivity(CalendarsssActivity.class).setup().get();
		idle();
		// the grid hands a cell back for another day, as it does when it rebinds
		GridView gv = grid(a, 3);
		int first = position(gv, 1);
		View dotted = gv.getChildAt(first);
		assertEquals(View.VISIBLE, dotted.findViewById(R.id.im_calender_point).getVisibility());
		// The dotted day-1 cell is passed in again for day 2, and its dot must be hidden.
		View reused = gv.getAdapter().getView(first + 1, dotted, gv);
		assertEquals(View.GONE, reused.findViewById(R.id.im_calender_point).getVisibility());
		// today's cell (orange, larger) given to the cell before it looks like a fresh one
		GridView now = grid(a, 4);
		int t = position(now, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		// Takes the cell before today, or the one after when today is at position 0.
		int other = t > 0 ? t - 1 : t + 1;
		TextView fresh = now.getAdapter().getView(other, null, now).findViewById(R.id.tv_calendar_day);
		// Binding the neighbour into today's cell must give the same text colour and size as a
		// fresh cell.
		TextView again = now.getAdapter().getView(other, now.getChildAt(t), now).findViewById(R.id.tv_calendar_day);
		assertEquals(fresh.getCurrentTextColor(), again.getCurrentTextColor());
		assertEquals(fresh.getTextSize(), again.getTextSize(), 0f);

		// a highlighted day gets the background on its cell on screen
		((DoubleCalendar) ((LinearLayout) a.findViewById(R.id.calen_ll)).getChildAt(3)).setSelectedBgPosition((DoMyGridView) gv, first + 2);
		Drawable bg = gv.getChildAt(first + 2).findViewById(R.id.tv_calendar_liner1).getBackground();
		assertNotNull(bg);
		assertEquals(R.drawable.calen_item_view_bg, shadowOf(bg).getCreatedFromResId());
	}

	@Test
	public void monthListOnThe31stHasFiveDistinctMonths() throws Exception {
		CalendarsssActivity a = Robolectric.buildActivity(CalendarsssActivity.class).setup().get();
		// The literal pattern formats every date as "31", so the list is built as if today were
		// the 31st.
		a.dayFormat = new SimpleDateFormat("'31'"); // today read as the 31st
		List<String> list = a.getDateList();
		assertEquals(5, list.size());
		Calendar got = Calendar.getInstance();
		for (int i = 0; i < 5; i++) {
			got.setTime(DAY.parse(list.get(i)));
			// Entries go from oldest to newest, and entry i must fall in the month monthsBack(4 -
			// i).
			assertEquals(DAY.format(monthsBack(4 - i).getTime()).substring(0, 7), DAY.format(got.getTime()).substring(0, 7));
		}
	}

	@Test
	public void chooseTimeAndShareMeasOpen() {
		ChooseTimeActivity c = Robolectric.buildActivity(ChooseTimeActivity.class).setup().get();
		// This screen opens with the failure dialog, and its back button finishes it.
		assertEquals(c.getString(R.string.choose_time_failure), dialogTitle());
		c.findViewById(R.id.choose_time_back).performClick();
		assertTrue(c.isFinishing());
		ShareMeasActivity s = Robolectric.buildActivity(ShareMeasActivity.class).setup().get();
		View good = s.findViewById(R.id.share_item_include_good);
		// Tapping the BMI row on the share screen opens its detail view.
		good.findViewById(R.id.measure_item_ll_bmi).performClick();
		assertEquals(View.VISIBLE, good.findViewById(R.id.measure_item_include_bmi).getVisibility());
	}
}
