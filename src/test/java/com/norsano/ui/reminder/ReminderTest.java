/*
 * Robolectric tests of the measurement reminders, run through the screens, the database table, the
 * cloud, the alarm manager and the alarm screen. A reminder is added through the guide, listed,
 * edited, switched off and on, and deleted by swipe or by icon. It is scheduled by
 * SetAlarmService, fired through SchedulingAlarm into AlarmActivity, and it rings until closed or
 * 60 s pass. Ringtones come from a local content provider that records every cursor it returns, so
 * tests can check each was closed. Robolectric only records started services, so runServices runs
 * them by hand. seed stores a reminder the way the app does, and setUp resets the static activity
 * instances between tests.
 */
package com.norsano.ui.reminder;

import static com.norsano.data.network.TestAccount.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bradalin.cloudservice.AC;
import com.norsano.R;
import com.norsano.data.db.DBManager;
import com.norsano.data.db.ReminderTableManager;
import com.norsano.data.network.NetworkManager;
import com.norsano.data.network.TestAccount;
import com.norsano.model.Reminder;
import com.norsano.ui.MyManageActivity;
import com.norsano.ui.reminder.service.SchedulingAlarm;
import com.norsano.ui.reminder.service.SetAlarmService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
	/**
	 * Base URI of the internal audio table; appending 1 or 2 picks the Bell or Chime row of
	 * Ringtones.
	 */
	private static final String RING_URI = "content://media/internal/audio/media/";

	/** The phone's ringtones: the media provider that MobileRingPopupWindow and Ringtone query. */
	public static class Ringtones extends ContentProvider {
		/**
		 * Position sets the id: Bell is row 1 and Chime row 2.
		 */
		static final String[] TITLES = {"Bell", "Chime"};
		/**
		 * Every cursor handed out is kept here so tests can check it was closed; setUp clears it.
		 */
		static final List<Cursor> QUERIED = new java.util.ArrayList<Cursor>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// A null projection gets the four default columns.
			String[] cols = projection != null ? projection : new String[] {"_id", "title", "_data", "is_ringtone"};
			MatrixCursor c = new MatrixCursor(cols);
			QUERIED.add(c);
			for (int i = 0; i < TITLES.length; i++) {
				// A URI ending in "media" lists every row; one ending in a number returns only
				// that id, so RING_URI + 2 yields Chime alone.
				if (uri.getLastPathSegment().equals("media") || uri.getLastPathSegment().equals("" + (i + 1))) {
					Object[] row = new Object[cols.length];
					for (int k = 0; k < cols.length; k++) {
						// _id is i + 1 and title the name; every other column, such as _data and
						// is_ringtone, holds "1".
						row[k] = cols[k].equals("_id") ? i + 1 : cols[k].equals("title") ? TITLES[i] : "1";
					}
					c.addRow(row);
				}
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private Application app;
	private ReminderTableManager table;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		TestAccount.signUp("rem@example.com", "secret");
		// Looks the reminder table up by name; every test checks stored reminders through it.
		table = (ReminderTableManager) DBManager.getInstance(app).getTableManager("reminderTable");
		// These static instances outlive a test, so they are cleared before the next one starts.
		ReminderActivity.instance = null;
		ReminderGuideActivity.instance = null;
		// Registers the provider under authority "media", the authority of RING_URI.
		Robolectric.setupContentProvider(Ringtones.class, "media");
		Ringtones.QUERIED.clear();
		// The phone's default ringtone is Bell, row 1.
		Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, RING_URI + 1);
		// Every media source reports a duration of 120000 ms and no preparation delay, so playback
		// lasts beyond the 60 s limit checked below.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(120000, 0));
	}

	/** A reminder stored in the cloud and in the database, with its alarm set as the app does. */
	private Reminder seed(String id, int hour, int minute, int weekMask, String note) {
		Reminder r = new Reminder();
		r.setId(id);
		// Time is seconds after midnight, so 8:00 is 28800.
		r.setTime(hour * 3600 + minute * 60);
		r.setWeekMask(weekMask);
		r.setNote(note);
		r.setRingUrl(RING_URI + 2);
		r.setOpen(true);
		// Stored in the cloud, then the table, then scheduled by SetAlarmService; idle() lets the
		// start go through before runServices handles it.
		NetworkManager.getInstance().createReminder(r, null);
		table.insertNewReminder(r);
		app.startService(new Intent(app, SetAlarmService.class).putExtra("Reminder", r));
		idle();
		runServices();
		return r;
	}

	/** Runs the IntentServices that the app started, as Android would. */
	@SuppressWarnings("unchecked")
	private void runServices() {
		Intent i;
		// Loops until nothing is left, so services started while a service is handled run too.
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			try {
				Class<? extends IntentService> c = (Class<? extends IntentService>) Class.forName(i.getComponent().getClassName());
				Robolectric.buildIntentService(c, i).create().handleIntent();
			} catch (ClassNotFoundException e) {
				// An unknown class fails the test instead of being skipped.
				throw new AssertionError(e);
			}
		}
	}

	private <T extends Activity> T start(Class<T> c, Intent intent) {
		T a = Robolectric.buildActivity(c, intent).setup().get();
		idle();
		return a;
	}

	/** Starts the activity that the app last asked for, which must be of class c. */
	private <T extends Activity> T next(Class<T> c) {
		// Takes the intent off Robolectric's queue, so each started activity can be read only
		// once.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(c.getName(), intent.getComponent().getClassName());
		return start(c, intent);
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/** Scrolls a wheel to item index and lets it settle. */
	private void pick(Activity a, int wheelId, int index) {
		WheelView wheel = (WheelView) a.findViewById(wheelId);
		// Each item is one fifth of the wheel's height, so index i sits at offset i × height / 5.
		wheel.scrollTo(0, index * wheel.getHeight() / 5);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static void clickDialog(int buttonId) {
		ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
		idle();
	}

	private static View row(ReminderActivity a, int position) {
		ListView list = (ListView) a.findViewById(R.id.reminder_list);
		// Child views are counted from the first visible row, so the adapter position is shifted
		// by it.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Swipes a row of the list to the left and taps the Delete item of its menu. */
	private static void swipeDelete(ReminderActivity a, int position) {
		ListView list = (ListView) a.findViewById(R.id.reminder_list);
		View row = row(a, position);
		// The gesture starts 5 px inside the right edge at the row's vertical centre.
		float y = row.getTop() + row.getHeight() / 2f, right = list.getWidth() - 5;
		long t = SystemClock.uptimeMillis();
		// Down, two moves of 100 and 400 px to the left and up open the row's menu; the second
		// down and up tap at the right edge, where the Delete item sits.
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP,
				MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
		float[] xs = {right, right - 100, right - 400, right - 400, right, right};
		for (int i = 0; i < actions.length; i++) {
			// Each event is 1 ms after the last, all within one gesture.
			MotionEvent e = MotionEvent.obtain(t, t + i, actions[i], xs[i], y, 0);
			list.dispatchTouchEvent(e);
			e.recycle();
		}
		idle();
	}

	private static int today() {
		// bit 0 is Monday ... bit 6 Sunday
		return (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
	}

	@Test
	public void fromSettingsTheGuideAddsTheFirstReminderAndTheListShowsIt() {
		// With no reminders stored, the smart reminder row opens the guide.
		start(MyManageActivity.class, new Intent(app, MyManageActivity.class)).findViewById(R.id.layout_smart_reminder).performClick();
		ReminderGuideActivity guide = next(ReminderGuideActivity.class);
		guide.findViewById(R.id.base_right_btn).performClick();
		AddReminderActivity add = next(AddReminderActivity.class);
		// Day wheel index 1 is PM, so hour 9 and minute 5 are stored as 21:05.
		pick(add, R.id.add_reminder_day, 1);
		pick(add, R.id.add_reminder_hour, 9);
		pick(add, R.id.add_reminder_minutes, 5);
		add.findViewById(R.id.reminder_repeat_RL).performClick();
		popup().findViewById(R.id.add_reminder_custom_rl).performClick();
		// every day is preset: leave Monday and Wednesday
		for (int id : new int[] {R.id.add_reminder_tuesday, R.id.add_reminder_thursday, R.id.add_reminder_friday,
				R.id.add_reminder_sat, R.id.add_reminder_sun}) {
			popup().findViewById(id).performClick();
		}
		popup().findViewById(R.id.saveEdit).performClick();
		// Monday is bit 0 and Wednesday bit 2, so the mask below is 1 + 4 = 5.
		assertEquals("Mon,Wed", text(add.findViewById(R.id.add_reminder), R.id.reminder_repeat_result));
		add.findViewById(R.id.reminder_comment_RL).performClick();
		((com.norsano.ui.base.EditTextWithDel) popup().findViewById(R.id.modify_name_edit)).setText("weigh in");
		popup().findViewById(R.id.saveEdit).performClick();
		add.findViewById(R.id.reminder_mobileRing_RL).performClick();
		ListView rings = (ListView) popup().findViewById(R.id.mobile_ring_listview);
		// Bell, the phone default, is checked first; tapping row 1 picks Chime, stored as RING_URI
		// + 2.
		assertTrue(rings.isItemChecked(0));
		rings.performItemClick(null, 1, 1);
		assertEquals("Chime", text(add.findViewById(R.id.add_reminder), R.id.reminder_ring_text));
		// neither the ringtone list nor the titles leave a cursor open
		for (Cursor c : Ringtones.QUERIED) {
			assertTrue(c.isClosed());
		}

		add.findViewById(R.id.base_right_text).performClick();
		idle();
		// Saving the first reminder finishes both the editor and the guide; the reminder gets id
		// "0".
		assertTrue(add.isFinishing() && guide.isFinishing());
		Reminder stored = table.queryAllReminder().get(0);
		assertEquals("0", stored.id);
		// 21 × 3600 + 5 × 60 = 75900 seconds.
		assertEquals(21 * 3600 + 5 * 60, stored.time);
		assertEquals(5, stored.weekMask);
		assertEquals(RING_URI + 2, stored.ringUrl);
		runServices();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
		// The alarm repeats daily at 21:00; the weekday mask is applied when it fires, as
		// schedulingAlarmRingsOnlyOnTheDaysOfItsMask shows.
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

		ReminderActivity list = next(ReminderActivity.class);
		View row = row(list, 0);
		// The list shows 12-hour time with a separate PM label, and days with a trailing space
		// each.
		assertEquals("9:05", text(row, R.id.reminder_time_text));
		assertEquals("PM", text(row, R.id.reminder_time_bucket_text));
		assertEquals("Mon ,Wed ", text(row, R.id.reminder_rate_text));
		assertEquals("weigh in", text(row, R.id.reminder_comment_text));
		assertEquals(View.VISIBLE, row.findViewById(R.id.reminder_sysnc_btn).getVisibility());
	}

	@Test
	public void aNewReminderTakesTheNextIdAfterTheHighestNumber() {
		seed("9", 7, 0, 127, "");
		// Ids are compared as numbers: after "9" and "10" the next is "11", where a string
		// comparison would rank "9" highest.
		seed("10", 8, 0, 127, "");
		start(AddReminderActivity.class, new Intent(app, AddReminderActivity.class)).findViewById(R.id.base_right_text)
				.performClick();
		idle();
		assertEquals("11", table.queryAllReminder().get(2).id);
		assertEquals(3, cloud().size());
	}

	@Test
	public void editInModifyModeUpdatesTheReminderAndReschedules() {
		// Mask 31 sets bits 0 to 4, Monday to Friday, which the editor shows as "Monday to
		// Friday".
		seed("0", 8, 0, 31, "morning");
		ReminderActivity list = start(ReminderActivity.class, new Intent(app, ReminderActivity.class));
		ListView rows = (ListView) list.findViewById(R.id.reminder_list);
		// In normal mode a tap opens nothing; the second right button turns on modify mode, where
		// a tap opens the editor.
		rows.performItemClick(row(list, 0), 0, 0);
		assertNull(shadowOf(app).getNextStartedActivity());
		list.findViewById(R.id.base_right_second_btn).performClick();
		rows.performItemClick(row(list, 0), 0, 0);
		AddReminderActivity add = next(AddReminderActivity.class);
		assertEquals("Monday to Friday", text(add.findViewById(R.id.add_reminder), R.id.reminder_repeat_result));
		// The day wheel keeps the loaded AM, so hour 6 and minute 45 give 6:45, and the note is
		// kept.
		pick(add, R.id.add_reminder_hour, 6);
		pick(add, R.id.add_reminder_minutes, 45);
		add.findViewById(R.id.base_right_text).performClick();
		idle();
		assertTrue(add.isFinishing());
		List<Reminder> stored = table.queryAllReminder();
		assertEquals(1, stored.size());
		assertEquals(6 * 3600 + 45 * 60, stored.get(0).time);
		assertEquals("morning", stored.get(0).note);
		runServices();
		// Rescheduling replaces the old alarm, so only one remains.
		assertEquals(1, alarms().getScheduledAlarms().size());
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarms().peekNextScheduledAlarm().getTriggerAtMs());
		assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(45, at.get(Calendar.MINUTE));
		assertEquals(6 * 3600 + 45 * 60, cloud().get(0).time);
	}

	private List<Reminder> cloud() {
		// Holds the listener's result; if the query fails nothing is added and get(0) throws.
		final List<List<Reminder>> got = new java.util.ArrayList<List<Reminder>>();
		NetworkManager.getInstance().getAlarms(new NetworkManager.IGetAlarmsListener() {
			@Override
			public void onQueryAlarmsSuccess(List<Reminder> reminders) {
				got.add(reminders);
			}

			@Override
			public void onQueryAlarmsFailed(com.bradalin.service.ACException e) {
			}
		});
		idle();
		return got.get(0);
	}

	/** Fires the next scheduled alarm and runs what it starts. */
	private void ring() {
		// Firing the alarm starts SchedulingAlarm, which runServices then runs so that it can open
		// the alarm screen.
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		idle();
		runServices();
	}

	@Test
	public void aSwitchedOffReminderIsStoredSentAndDoesNotRing() {
		seed("0", 8, 0, 127, "");
		ReminderActivity list = start(ReminderActivity.class, new Intent(app, ReminderActivity.class));
		// The switch turns the reminder off in the table and the cloud; after its services run,
		// firing starts no alarm screen.
		row(list, 0).findViewById(R.id.reminder_sysnc_btn).performClick();
		idle();
		assertFalse(table.queryAllReminder().get(0).open);
		assertFalse(cloud().get(0).open);
		runServices();
		ring();
		assertNull(shadowOf(app).getNextStartedActivity());

		// Switching back on restores the alarm, and firing opens AlarmActivity again.
		row(list, 0).findViewById(R.id.reminder_sysnc_btn).performClick();
		idle();
		assertTrue(table.queryAllReminder().get(0).open);
		runServices();
		ring();
		assertEquals(AlarmActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void deleteBySwipeOrModifyIconAfterConfirmingRemovesRowAndAlarm() {
		seed("0", 7, 0, 127, "a");
		seed("1", 8, 0, 127, "b");
		seed("2", 9, 0, 127, "c");
		ReminderActivity list = start(ReminderActivity.class, new Intent(app, ReminderActivity.class));
		View add = list.findViewById(R.id.layout_base_right_btn);
		// The add button is disabled while three reminders exist and enabled again at two.
		assertFalse(add.isEnabled());
		swipeDelete(list, 0);
		// Cancelling the dialog keeps all three.
		clickDialog(R.id.negativeButton);
		assertEquals(3, table.queryAllReminder().size());
		swipeDelete(list, 0);
		clickDialog(R.id.positiveButton);
		assertEquals(2, table.queryAllReminder().size());
		assertEquals(2, ((ListView) list.findViewById(R.id.reminder_list)).getAdapter().getCount());
		assertEquals(2, alarms().getScheduledAlarms().size());
		assertEquals(2, cloud().size());
		assertTrue(add.isEnabled());

		// In modify mode each row shows a delete icon; deleting the last reminder finishes the
		// list and starts the guide.
		list.findViewById(R.id.base_right_second_btn).performClick();
		idle();
		row(list, 0).findViewById(R.id.reminder_delete_btn).performClick();
		clickDialog(R.id.positiveButton);
		row(list, 0).findViewById(R.id.reminder_delete_btn).performClick();
		clickDialog(R.id.positiveButton);
		assertTrue(table.queryAllReminder().isEmpty() && alarms().getScheduledAlarms().isEmpty());
		assertTrue(list.isFinishing());
		// the list went over to the guide, finished: a reminder added there opens it again
		next(ReminderGuideActivity.class).findViewById(R.id.base_right_btn).performClick();
		next(AddReminderActivity.class).findViewById(R.id.base_right_text).performClick();
		idle();
		assertEquals(ReminderActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theAlarmRingsUntilClosedOrSixtySecondsPass() {
		final List<ShadowMediaPlayer> players = new java.util.ArrayList<ShadowMediaPlayer>();
		// Records each player's shadow as it is created; emulated invalid states turn out-of-state
		// calls into errors, not exceptions.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			// as on a phone, a call out of state is an error, not a crash
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			players.add(shadow);
		});
		// Only today's bit is set, so SchedulingAlarm starts the alarm screen.
		seed("0", 7, 0, 1 << today(), "");
		ring();
		AlarmActivity alarm = next(AlarmActivity.class);
		ShadowMediaPlayer player = players.get(players.size() - 1);
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		// The reminder's own ring (Chime) plays, not the phone default.
		assertEquals(DataSource.toDataSource(app, Uri.parse(RING_URI + 2)), player.getDataSource());
		// Still open after 59 s and finished at 60 s; the media lasts 120 s, so the stop comes
		// from the timer.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(59));
		idle();
		assertFalse(alarm.isFinishing());
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		idle();
		assertTrue(alarm.isFinishing());

		ring();
		// The controller is kept so the screen can be destroyed later.
		ActivityController<AlarmActivity> shown = Robolectric.buildActivity(AlarmActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		alarm = shown.get();
		player = players.get(players.size() - 1);
		// a call pauses the ring, which goes on when the line is idle again
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
		// Checked with no idle, so the pause happens inside the call-state callback.
		assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		alarm.findViewById(R.id.positiveButton).performClick();
		assertTrue(alarm.isFinishing());
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
		// once the closed screen is gone, a call no longer reaches it
		shown.destroy();
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
	}

	@Test
	public void withNoDefaultRingtoneOnThePhoneAReminderIsAddedAndItsAlarmShows() {
		// With no default ringtone, the new reminder stores a null ring, yet its alarm still shows
		// and closes.
		Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, null);
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		AddReminderActivity add = start(AddReminderActivity.class, new Intent(app, AddReminderActivity.class));
		add.findViewById(R.id.base_right_text).performClick();
		idle();
		assertTrue(add.isFinishing());
		assertNull(table.queryAllReminder().get(0).ringUrl);
		// Drops the activity that saving started, so next() below reads the alarm screen.
		shadowOf(app).getNextStartedActivity();
		runServices();
		ring();
		AlarmActivity alarm = next(AlarmActivity.class);
		alarm.findViewById(R.id.positiveButton).performClick();
		assertTrue(alarm.isFinishing());
	}

	@Test
	public void schedulingAlarmRingsOnlyOnTheDaysOfItsMask() {
		for (int day = 0; day < 7; day++) {
			Reminder r = new Reminder();
			// A reminder with one weekday bit; only the mask with today's bit may start an
			// activity.
			r.setWeekMask(1 << day);
			Robolectric.buildIntentService(SchedulingAlarm.class,
					new Intent(app, SchedulingAlarm.class).putExtra("Reminder", r)).create().handleIntent();
			assertEquals(day == today(), shadowOf(app).getNextStartedActivity() != null);
		}
	}

	@Test
	public void aFailedCloudCallShowsTheNetworkErrorTipAndChangesNothing() {
		// stored here but unknown to the cloud: DeleteRemind fails
		Reminder r = new Reminder();
		r.setId("5");
		r.setWeekMask(127);
		table.insertNewReminder(r);
		ReminderActivity list = start(ReminderActivity.class, new Intent(app, ReminderActivity.class));
		swipeDelete(list, 0);
		clickDialog(R.id.positiveButton);
		// The failed delete shows the network error tip and leaves the table and the list
		// unchanged.
		assertEquals(View.VISIBLE, list.findViewById(R.id.layout_my_reminder_tips).getVisibility());
		assertEquals("Network error, please try again", text(list.findViewById(R.id.layout_my_reminder_tips), R.id.my_reminder_tips_content));
		assertEquals(1, table.queryAllReminder().size());
		assertEquals(1, ((ListView) list.findViewById(R.id.reminder_list)).getAdapter().getCount());

		// the cloud starts afresh, without the session: CreateRemind fails
		AC.init(app, "jiayusx", 746L, 1);
		AddReminderActivity add = start(AddReminderActivity.class, new Intent(app, AddReminderActivity.class));
		add.findViewById(R.id.base_right_text).performClick();
		idle();
		// The failed add shows the tip, keeps the editor open, stores nothing and starts no
		// service.
		assertEquals(View.VISIBLE, add.findViewById(R.id.layout_my_reminder_tips).getVisibility());
		assertFalse(add.isFinishing());
		assertEquals(1, table.queryAllReminder().size());
		assertNull(shadowOf(app).getNextStartedService());
	}
}
