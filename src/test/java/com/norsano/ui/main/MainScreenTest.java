/*
 * Tests the main screen against accounts that login() prepares, with Ann's weights uploaded one
 * day apart. start() builds MainActivity and idles, and row() and value() read the info rows. The
 * tests cover the latest record and its distance from the target, the blank state, the detail
 * card, comma-locale formatting and deleting the current user. They also cover measurement
 * broadcasts with no linked scale, collapsing the rows, the title icons and reminder scheduling.
 * idle() runs the main looper's due tasks after each network call or broadcast so the screen has
 * updated before the asserts.
 */
package com.norsano.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradalin.cloudservice.AC;
import com.norsano.MeasureReportActivity;
import com.norsano.R;
import com.norsano.data.db.DBManager;
import com.norsano.data.db.ReminderTableManager;
import com.norsano.data.device.DeviceManager;
import com.norsano.data.network.MeasureDataManager;
import com.norsano.data.network.NetworkManager;
import com.norsano.data.network.TestAccount;
import com.norsano.model.AccountInfo;
import com.norsano.model.IDataInfo.DataType;
import com.norsano.model.MeasureInfo;
import com.norsano.model.Reminder;
import com.norsano.setting.IFitScaleSettings;
import com.norsano.ui.MyManageActivity;
import com.norsano.ui.history.HistoryTest;
import com.norsano.ui.history.ScaleHistoryActivity;
import com.norsano.ui.personal.PersonalDataActivity;
import com.norsano.ui.personal.ProfileTest;
import com.norsano.ui.reminder.service.SetAlarmService;
import com.norsano.ui.share.ShareActivity;
import com.norsano.ui.weight.TargetWeightActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	public static void idle() {
		// Runs the main looper's tasks that are due now, without advancing the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Signs up an account in the cloud stand-in with its users Ann (uid 0, target 55 kg) and Bob
	 * (uid 1), and uploads one measurement of Ann per weight given (kg, one day apart from
	 * 2024-05-10). Units: kg.
	 */
	public static void login(float... weights) {
		MeasureDataManager.getInstance(AC.context).release();
		IFitScaleSettings.Unit.setInt("WEIGHT_UNIT", 1);
		TestAccount.signUp("ann@example.com", "secret");
		TestAccount.createUser("Ann", 55);
		TestAccount.createUser("Bob", 0);
		for (int i = 0; i < weights.length; i++) {
			// Index i is appended as the second digit of the day, so only ten weights fit; an
			// eleventh would build 2024-05-110.
			HistoryTest.upload("0", "2024-05-1" + i + " 08:00:00", weights[i]);
		}
		idle();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static ActivityController<MainActivity> start() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return c;
	}

	@Test
	public void showsTheLatestMeasurementOfTheCurrentUser() {
		login(61, 60);
		MainActivity a = start().get();
		// With weights 61 then 60, the 05-11 record is the newest; 60 kg is 5.0 kg over Ann's 55
		// kg target, and 35 % fat rates high.
		assertEquals("05-11 08:00", text(a, R.id.main_time));
		assertEquals("Ann", text(a, R.id.main_name));
		assertEquals(a.getString(R.string.target_more) + "5.0kg", text(a, R.id.main_body_age));
		ViewGroup rows = (ViewGroup) ((ViewGroup) a.findViewById(R.id.main_info_list)).getChildAt(0);
		assertEquals(6, rows.getChildCount());
		assertEquals("60.0", ((TextView) rows.getChildAt(0).findViewById(R.id.main_info_item_value)).getText().toString());
		assertEquals(a.getString(R.string.high), ((TextView) rows.getChildAt(1).findViewById(R.id.main_info_item_level)).getText().toString());
	}

	@Test
	public void withoutMeasurementsShowsABlankRecordOfTheCurrentUser() {
		login();
		MainActivity a = start().get();
		// With no records, the screen still names Ann and hides the target line.
		assertEquals(a.getString(R.string.no_measure_yet), text(a, R.id.main_time));
		assertEquals("Ann", text(a, R.id.main_name));
		assertEquals(View.GONE, a.findViewById(R.id.main_body_age).getVisibility());
	}

	static View row(Activity a, int i) {
		return ((ViewGroup) ((ViewGroup) a.findViewById(R.id.main_info_list)).getChildAt(0)).getChildAt(i);
	}

	@Test
	public void rowOpensItsDetailCardWhichCloseAndBackClose() {
		login(60);
		MainActivity a = start().get();
		View card = a.findViewById(R.id.main_data_detail);
		// Row 1 is fat: its card and the cover appear, and both hide again on close.
		row(a, 1).performClick();
		assertEquals(View.VISIBLE, card.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.main_cover).getVisibility());
		assertEquals(a.getString(R.string.fat) + "  35.0%", text(a, R.id.data_detail_name));
		assertEquals(a.getString(R.string.define_fat), text(a, R.id.data_detail_define));
		assertEquals(a.getString(R.string.tip_fat), text(a, R.id.data_detail_evaluation));
		a.findViewById(R.id.data_detail_close).performClick();
		assertEquals(View.GONE, card.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.main_cover).getVisibility());

		row(a, 0).performClick();
		// The weight card reads 5.0 kg above the 55 kg target; back closes the card instead of the
		// screen.
		assertEquals(String.format(a.getString(R.string.to_target_weight_less), "55.0kg", "5.0kg"), text(a, R.id.data_detail_define));
		a.onBackPressed();
		assertEquals(View.GONE, card.getVisibility());
		assertFalse(a.isFinishing());

		// With no target set, tapping the definition opens TargetWeightActivity; after backing out
		// of it and idling, the card and cover must be hidden.
		AccountInfo.getInstance().getCurrentUser().setTargetWeight(0);
		row(a, 0).performClick();
		a.findViewById(R.id.data_detail_define).performClick();
		assertEquals(TargetWeightActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		Robolectric.buildActivity(TargetWeightActivity.class).setup().get().onBackPressed();
		idle();
		assertEquals(View.GONE, card.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.main_cover).getVisibility());
	}

	@Test
	public void weightCardGivesTheTargetDistanceInACommaLocale() {
		login(60.27f);
		MainActivity a = start().get();
		Locale locale = Locale.getDefault();
		// Under a comma locale the card must still render 60.27 − 55 = 5.27 as "5.3kg" with a dot;
		// finally restores the default locale so other tests are unaffected.
		Locale.setDefault(Locale.GERMANY);
		try {
			row(a, 0).performClick();
		} finally {
			Locale.setDefault(locale);
		}
		assertEquals(String.format(a.getString(R.string.to_target_weight_less), "55.0kg", "5.3kg"), text(a, R.id.data_detail_define));
	}

	/** Makes Bob (uid 1, no target) current from his profile, then deletes him there. */
	private static void showBobThenDeleteHim(MainActivity a) {
		// The current button makes Bob current, so row 0 shows his 80.0; delete with confirmation
		// removes him and makes uid "0" current again.
		Intent bob = new Intent(a, PersonalDataActivity.class).putExtra("from", 3)
				.putExtra(PersonalDataActivity.USERINFO, AccountInfo.getInstance().getUserInfoById("1"));
		ProfileTest.open(bob).findViewById(R.id.btn_user_current).performClick();
		idle();
		assertEquals("80.0", value(a));
		ProfileTest.open(bob).findViewById(R.id.btn_user_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		idle();
		assertEquals("0", AccountInfo.getInstance().getCurrentUserId());
	}

	static String value(Activity a) {
		return ((TextView) row(a, 0).findViewById(R.id.main_info_item_value)).getText().toString();
	}

	@Test
	public void deletingTheCurrentUserShowsTheMainUsersRecord() {
		login(60);
		// Bob's 05-20 record gives his screen something to show before he is deleted.
		HistoryTest.upload("1", "2024-05-20 08:00:00", 80);
		MainActivity a = start().get();
		showBobThenDeleteHim(a);
		assertEquals("Ann", text(a, R.id.main_name));
		assertEquals("60.0", value(a));
	}

	@Test
	public void aRecordIsMeasuredAgainstItsOwnUsersTarget() {
		login();
		HistoryTest.upload("1", "2024-05-20 08:00:00", 80);
		MainActivity a = start().get();
		showBobThenDeleteHim(a);
		// Ann has no record, so Bob's stays; Ann's target is saved again and the screen reloads
		Robolectric.buildActivity(TargetWeightActivity.class).setup().get().onBackPressed();
		idle();
		// Bob's 80.0 stays on screen and the target line stays hidden, so the record is measured
		// against Bob's missing target, not Ann's 55 kg.
		assertEquals("80.0", value(a));
		assertEquals(View.GONE, a.findViewById(R.id.main_body_age).getVisibility());
	}

	/**
	 * Broadcasts a finished measurement of user 0 at 06-01 with the given weight and 20 % fat,
	 * then idles.
	 */
	private static void finish(Activity a, float kg) {
		MeasureInfo info = new MeasureInfo();
		info.setUserId("0");
		info.setMeasureTime("2024-06-01 08:00:00");
		info.setDataValue(DataType.weight, kg);
		info.setDataValue(DataType.fat, 20);
		a.sendBroadcast(new Intent("MSG_MEASURE_FINISH").putExtra("data", info));
		idle();
	}

	@Test
	public void withoutALinkedScaleAFinishShowsLateUnlessAnErrorOrDestroyCameFirst() {
		login(60);
		// Releasing the device manager leaves no linked scale for this screen.
		DeviceManager.getInstance(AC.context).release();
		ActivityController<MainActivity> c = start();
		MainActivity a = c.get();
		MainMeasureView measuring = (MainMeasureView) a.findViewById(R.id.main_measuring_view);
		a.sendBroadcast(new Intent("MSG_MEASURE_START"));
		idle();
		// After a start broadcast, a 63.3 kg finish followed at once by a 0 kg finish must leave
		// the view in error and the row at 60.0, even after 3 s.
		finish(a, 63.3f);
		finish(a, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.VISIBLE, measuring.getVisibility());
		assertEquals(MainMeasureView.STATUS.error, measuring.getStatus());
		assertEquals("60.0", value(a));

		// A finish followed by destroy must show nothing, not even a toast, over the next 3 s.
		finish(a, 64.4f);
		c.destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(0, ShadowToast.shownToastCount());

		// On a fresh screen with no start broadcast, a finish must show its 65.5 within a second.
		a = start().get();
		finish(a, 65.5f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("65.5", value(a));
	}

	/**
	 * x stays at 100; only y and event time vary, and every event shares down time 0.
	 */
	private static void touch(Activity a, int action, float y, long time) {
		MotionEvent e = MotionEvent.obtain(0, time, action, 100, y, 0);
		a.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void arrowAndDragCollapseAndExpandTheRows() {
		login(60);
		MainActivity a = start().get();
		View score = a.findViewById(R.id.main_score);
		// The arrow collapses the rows, hiding the score, and a second tap expands them; each
		// change gets a second to animate.
		a.findViewById(R.id.main_arrow).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, score.getVisibility());
		a.findViewById(R.id.main_arrow).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, score.getVisibility());

		int[] at = new int[2];
		a.findViewById(R.id.main_info_list).getLocationOnScreen(at);
		// The drag starts 20 px below the list's top, makes a small 30 px move, then goes 400 px
		// up to collapse. The list's position is read again before the same drag downward expands
		// it, with times from 1000 ms so they keep rising.
		float y = at[1] + 20;
		touch(a, MotionEvent.ACTION_DOWN, y, 0);
		touch(a, MotionEvent.ACTION_MOVE, y - 30, 50);
		touch(a, MotionEvent.ACTION_MOVE, y - 400, 100);
		touch(a, MotionEvent.ACTION_UP, y - 400, 150);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, score.getVisibility());
		a.findViewById(R.id.main_info_list).getLocationOnScreen(at);
		y = at[1] + 20;
		touch(a, MotionEvent.ACTION_DOWN, y, 1000);
		touch(a, MotionEvent.ACTION_MOVE, y + 30, 1050);
		touch(a, MotionEvent.ACTION_MOVE, y + 400, 1100);
		touch(a, MotionEvent.ACTION_UP, y + 400, 1150);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, score.getVisibility());
	}

	@Test
	public void titleIconsAndGaugeOpenTheirScreens() {
		login(60);
		MainActivity a = start().get();
		// Parallel arrays: each id's click must start the screen at the same index. History gets
		// userId "0", while share and the gauge get Ann's single 05-10 record or its time.
		int[] ids = { R.id.main_to_history, R.id.main_share, R.id.main_setting, R.id.main_score };
		Class<?>[] screens = { ScaleHistoryActivity.class, ShareActivity.class, MyManageActivity.class, MeasureReportActivity.class };
		for (int i = 0; i < ids.length; i++) {
			a.findViewById(ids[i]).performClick();
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			if (i == 0) {
				assertEquals("0", next.getStringExtra("userId"));
			} else if (i == 1) {
				assertEquals("2024-05-10 08:00:00", ((MeasureInfo) next.getSerializableExtra("data")).getEntireMeasureTime());
			} else if (i == 3) {
				assertEquals("2024-05-10 08:00:00", next.getStringExtra("time"));
			}
		}
	}

	@Test
	public void schedulesTheAccountsRemindersFromTheCloudElseFromLocalRows() {
		login();
		// Local reminder rows are cleared first, so only the cloud reminder can appear.
		ReminderTableManager table = (ReminderTableManager) DBManager.getInstance(AC.context).getTableManager("reminderTable");
		for (Reminder old : table.queryAllReminder()) {
			table.deleteReminder(old);
		}
		Reminder r = new Reminder();
		r.setId("3");
		r.setTime(7 * 3600);
		r.setWeekMask(127);
		r.setNote("weigh");
		r.setOpen(true);
		NetworkManager.getInstance().createReminder(r, null);
		idle();
		// The first pass finds the reminder in the cloud. It is then deleted there, so the second
		// pass must still schedule it from the local row written on the first pass.
		for (int i = 0; i < 2; i++) {
			ActivityController<MainActivity> c = start();
			assertEquals("3", table.queryAllReminder().get(0).getId());
			// Each start must launch SetAlarmService with the reminder in its "Reminder" extra.
			Intent service = shadowOf(c.get()).getNextStartedService();
			assertEquals(SetAlarmService.class.getName(), service.getComponent().getClassName());
			assertEquals("weigh", ((Reminder) service.getSerializableExtra("Reminder")).getNote());
			c.destroy();
			NetworkManager.getInstance().deleteReminder(r, null);
			idle();
		}
	}
}
