/*
 * Robolectric tests for the phase report over a date range. open seeds three readings, 70, 71 and
 * 72 kg on May 1, 8 and 20, and starts PhaseMeasurActivity with start, end and a preformatted date
 * label; the tests check texts, chart data, the target marker's placement, sharing, and the date
 * label's jump to the phase calendar.
 */
package com.norsano;

import static com.norsano.data.network.TestAccount.idle;
import static com.norsano.MeasureReportTest.seed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradalin.cloudservice.AC;
import com.github.mikephil.charting.charts.LineChart;
import com.norsano.ui.phase.CalendarsssActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhaseMeasurTest {

	private PhaseMeasurActivity open() {
		// Weights follow 70 + i, so the range runs 70.0 to 72.0 kg: the 2.0 kg rise the texts
		// below report.
		seed("2024-05-01 08:00:00", "2024-05-08 08:00:00", "2024-05-20 08:00:00");
		Intent intent = new Intent(AC.context, PhaseMeasurActivity.class).putExtra("start", "2024-05-01")
				.putExtra("end", "2024-05-20").putExtra("date", "05月01日-05月20日");
		PhaseMeasurActivity a = Robolectric.buildActivity(PhaseMeasurActivity.class, intent).setup().get();
		idle();
		return a;
	}

	private static String text(PhaseMeasurActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void phaseReportShowsTextsChartsAndTargetLine() {
		PhaseMeasurActivity a = open();
		assertEquals("Tom", text(a, R.id.phase_measur_name));
		assertEquals("05月01日-05月20日", text(a, R.id.phase_measur_time));
		assertTrue(text(a, R.id.phase_measur_indexReport).contains("72.0kg"));
		assertEquals("体重上升2.0kg", text(a, R.id.phase_fantext1));
		assertTrue(text(a, R.id.phase_yundongtext1).startsWith("体重由70.0kg变为72.0kg"));
		assertTrue(text(a, R.id.phase_fantext2).length() > 0);
		LineChart weight = a.findViewById(R.id.spread_line_chart);
		LineChart fat = a.findViewById(R.id.spread_line_chart3);
		// only rows with a marker (start, end, max, min) are kept: the middle one goes
		assertEquals(1, weight.getData().getDataSets().size());
		// Three readings less the unmarked middle one leave 2 points in the single weight data
		// set.
		assertEquals(2, weight.getData().getDataSets().get(0).getYVals().size());
		assertEquals(1, fat.getData().getDataSets().size());
		// the target marker sits above the target line, a view of the chart's layout
		RelativeLayout rel = a.findViewById(R.id.relativelayout_phase);
		// The last ImageView child of the chart's layout is taken as the marker.
		ImageView marker = null;
		for (int i = 0; i < rel.getChildCount(); i++) {
			if (rel.getChildAt(i) instanceof ImageView) {
				marker = (ImageView) rel.getChildAt(i);
			}
		}
		// getRules()[ABOVE] holds the id of the view the marker is placed above; that view must
		// exist in the same layout and sit no higher than the marker's bottom.
		int above = ((RelativeLayout.LayoutParams) marker.getLayoutParams()).getRules()[RelativeLayout.ABOVE];
		assertNotNull(rel.findViewById(above));
		assertTrue(marker.getBottom() <= rel.findViewById(above).getTop());
	}

	@Test
	public void dateOpensPhaseCalendarAndShareSendsImage() {
		PhaseMeasurActivity a = open();
		View bar = a.findViewById(R.id.phase_ll_bom);
		a.findViewById(R.id.phase_measur_share1).performClick();
		assertEquals(View.VISIBLE, bar.getVisibility());
		// phase_qq hides the bar and sends the report to the expected app package.
		a.findViewById(R.id.phase_qq).performClick();
		assertEquals(View.GONE, bar.getVisibility());
		Intent send = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("com.tencent.mobileqq", send.getPackage());
		a.findViewById(R.id.phase_measur_share1).performClick();
		a.findViewById(R.id.fenxiang_quxiao).performClick();
		assertEquals(View.GONE, bar.getVisibility());

		// Tapping the date label starts CalendarsssActivity and finishes this screen.
		a.findViewById(R.id.phase_measur_time).performClick();
		assertEquals(CalendarsssActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
