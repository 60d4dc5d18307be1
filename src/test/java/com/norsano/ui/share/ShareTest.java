/*
 * Robolectric tests that walk from the scale history screen to a record's detail and then to its
 * share screen. Each step clicks a button and builds the next activity from the intent the click
 * started. They check the share pages' titles, names and weight texts, the pager indicators, the
 * send intent and cancelling. HistoryTest.setUp() must seed the account before share() runs, and
 * idle() lets queued callbacks finish before views are read.
 */
package com.norsano.ui.share;

import static com.norsano.data.network.TestAccount.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsano.R;
import com.norsano.setting.IFitScaleSettings;
import com.norsano.ui.history.HistoryDetailActivity;
import com.norsano.ui.history.HistoryTest;
import com.norsano.ui.history.ScaleHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/** Opens the history screen with intent, then its newest record's detail, then that record's share screen. */
	private static ShareActivity share(Intent history) {
		// The history screen loads its records through callbacks, so idle() runs them before the
		// detail button is clicked.
		ScaleHistoryActivity h = Robolectric.buildActivity(ScaleHistoryActivity.class, history).setup().get();
		idle();
		h.findViewById(R.id.history_detail).performClick();
		// getNextStartedActivity() returns the intent the click fired, so the detail screen gets
		// the same extras a real launch would.
		HistoryDetailActivity d = Robolectric.buildActivity(HistoryDetailActivity.class,
				shadowOf(h).getNextStartedActivity()).setup().get();
		d.findViewById(R.id.history_detail_share).performClick();
		ShareActivity a = Robolectric.buildActivity(ShareActivity.class, shadowOf(d).getNextStartedActivity())
				.setup().get();
		// Lets the share screen's queued work fill its views before the caller asserts on them.
		idle();
		return a;
	}

	@Test
	public void sharesBothPagesFromTheDetailScreen() {
		// Seeds the account and records that both share() calls read; without it the history
		// screen has no newest record to open.
		new HistoryTest().setUp();
		ShareActivity a = share(new Intent(RuntimeEnvironment.getApplication(), ScaleHistoryActivity.class));
		// The title is the user's name joined directly to the page's title string, with no
		// separator.
		assertEquals("Ann" + a.getString(R.string.share_first_title), text(a, R.id.share_title));
		assertEquals("Ann", text(a, R.id.share_first_name));
		// 62 kg after 61 kg, shown in pounds: up 2.2
		assertEquals(a.getString(R.string.share_increase) + "2.2" + a.getString(R.string.jin),
				text(a, R.id.share_second_weight_change));

		((ViewPager) a.findViewById(R.id.share_viewpager)).setCurrentItem(1);
		// Runs the page-change handling so the title and indicators reflect page 1.
		idle();
		assertEquals("Ann" + a.getString(R.string.share_second_title), text(a, R.id.share_title));
		// After switching, indicator 1 must use the selected drawable and indicator 0 the
		// unselected one.
		assertEquals(R.drawable.share_viewpager_selected, drawable(a, R.id.share_viewpager_select_1));
		assertEquals(R.drawable.share_viewpager_unselected, drawable(a, R.id.share_viewpager_select_0));

		a.findViewById(R.id.share_wechat).performClick();
		// Robolectric records the started intent rather than opening another app, so the test
		// inspects it here.
		Intent sent = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.tencent.mm", sent.getPackage());
		// A non-empty file behind EXTRA_STREAM shows the page image was written before sending.
		assertTrue(new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);

		a.findViewById(R.id.share_cancel).performClick();
		assertTrue(a.isFinishing());
	}

	/** Bob's newest record (81 kg after 80 kg, target 70 kg) shared from his history while Ann is the current user, on a device whose decimal separator is a comma. */
	@Test
	public void sharesAnotherUsersRecordAgainstItsOwnTarget() {
		new HistoryTest().setUp();
		// Adds Bob's 81 kg record; idle() lets the upload finish before the screens are built.
		HistoryTest.upload("1", "2024-03-07 08:00:00", 81);
		idle();
		IFitScaleSettings.Unit.setInt("WEIGHT_UNIT", 1);
		Locale locale = Locale.getDefault();
		// Only the building of the screens runs under the German locale; the finally block
		// restores the old default even if share() throws.
		Locale.setDefault(Locale.GERMANY);
		ShareActivity a;
		try {
			a = share(new Intent(RuntimeEnvironment.getApplication(), ScaleHistoryActivity.class).putExtra("userId", "1"));
		} finally {
			Locale.setDefault(locale);
		}
		assertEquals("Bob", text(a, R.id.share_first_name));
		// shown in the device's own number format
		assertEquals(a.getString(R.string.target_more) + "11,0" + a.getString(R.string.kg),
				text(a, R.id.share_first_bodyage));
		assertEquals(a.getString(R.string.share_increase) + "1.0" + a.getString(R.string.kg),
				text(a, R.id.share_second_weight_change));
	}

	private static String text(ShareActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int drawable(ShareActivity a, int id) {
		// Returns the resource id the ImageView's drawable was created from, so it can be compared
		// with R.drawable ids.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
