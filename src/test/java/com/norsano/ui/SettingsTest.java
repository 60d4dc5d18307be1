/*
 * Checks the settings screen, MyManageActivity, and the screens around it. Its rows start other
 * screens, and its unit and language pickers store a setting that already open screens follow. The
 * feedback screen submits to the cloud only for a signed-in account. Log-out, once confirmed,
 * clears stored data and alarms and returns to LoginActivity. The helpers build screens and idle
 * the looper so that cloud callbacks and broadcasts are delivered before the asserts.
 */
package com.norsano.ui;

import static com.norsano.ui.main.MainScreenTest.idle;
import static com.norsano.ui.main.MainScreenTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradalin.cloudservice.AC;
import com.norsano.R;
import com.norsano.data.db.DBManager;
import com.norsano.data.db.ReminderTableManager;
import com.norsano.model.Reminder;
import com.norsano.setting.IFitScaleSettings;
import com.norsano.ui.account.AccountManageActivity;
import com.norsano.ui.login.LoginActivity;
import com.norsano.ui.main.MainActivity;
import com.norsano.ui.phase.CalendarsssActivity;
import com.norsano.ui.reminder.ReminderGuideActivity;
import com.norsano.ui.reminder.service.SetAlarmService;
import com.norsano.ui.weight.TargetWeightActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private static MyManageActivity settings() {
		MyManageActivity a = Robolectric.buildActivity(MyManageActivity.class).setup().get();
		idle();
		return a;
	}

	/**
	 * Reads row i of the main screen's info list as "value name", going down through the list's
	 * first child.
	 */
	private static String row(Activity a, int i) {
		View main = a.findViewById(R.id.main_info_list);
		View row = ((android.view.ViewGroup) ((android.view.ViewGroup) main).getChildAt(0)).getChildAt(i);
		return ((TextView) row.findViewById(R.id.main_info_item_value)).getText() + " "
				+ ((TextView) row.findViewById(R.id.main_info_item_name)).getText();
	}

	/**
	 * Clicks a settings row, then the given item in the popup that row opened, and idles so the
	 * choice is stored and shown.
	 */
	private static void pick(Activity a, int rowId, int itemId) {
		a.findViewById(rowId).performClick();
		PopupWindow popup = shadowOf(a.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(itemId).performClick();
		idle();
	}

	@Test
	public void rowsOpenTheirScreens() {
		login();
		MyManageActivity a = settings();
		// The device management row is hidden on this screen.
		assertEquals(View.GONE, a.findViewById(R.id.layout_device_manage).getVisibility());
		// rows and screens are parallel arrays, so entry i of one must match entry i of the other.
		int[] rows = { R.id.layout_user_manage, R.id.layout_smart_reminder, R.id.layout_target_weight,
				R.id.layout_phase_display, R.id.layout_advice_reply };
		Class<?>[] screens = { AccountManageActivity.class, ReminderGuideActivity.class, TargetWeightActivity.class,
				CalendarsssActivity.class, AdviceReplyActivity.class };
		for (int i = 0; i < rows.length; i++) {
			a.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		a.findViewById(R.id.btn_my_manage_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void unitIsStoredAndTheMainScreenConverts() {
		login(60);
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		assertEquals("60.0 " + main.getString(R.string.weight), row(main, 0));
		// Choosing this item stores unit 2, and the already open main screen then shows 60 kg as
		// 60 × 2.2 = 132.0 with the other unit label.
		pick(settings(), R.id.layout_units_display, R.id.item_dialog_gender_woman);
		assertEquals(2, IFitScaleSettings.Unit.getInt("WEIGHT_UNIT", 0));
		assertEquals("132.0 " + main.getString(R.string.weight), row(main, 0));
		assertEquals(main.getString(R.string.jin), ((TextView) main.findViewById(R.id.main_info_item_unit)).getText());
	}

	@Test
	public void languageIsStoredAndOpenAndNextScreensShowIt() {
		login(60);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		// This item stores language 1; the open main screen relabels its row, and a screen opened
		// afterwards uses the same language for its hint.
		pick(settings(), R.id.layout_language_display, R.id.item_dialog_gender_man);
		assertEquals(1, IFitScaleSettings.Language.getInt("LANGUAGE", 0));
		assertEquals("体重", ((TextView) main.get().findViewById(R.id.main_info_item_name)).getText());
		AdviceReplyActivity next = Robolectric.buildActivity(AdviceReplyActivity.class).setup().get();
		assertEquals("请写下您对我们的意见或建议", ((TextView) next.findViewById(R.id.et_fill_advice)).getHint());
	}

	@Test
	public void feedbackGoesToTheCloudOrStaysOnFailure() {
		AdviceReplyActivity a = Robolectric.buildActivity(AdviceReplyActivity.class).setup().get();
		View submit = a.findViewById(R.id.btn_advice_submit);
		TextView text = (TextView) a.findViewById(R.id.et_fill_advice);
		// Submit stays disabled until the text field holds something.
		assertFalse(submit.isEnabled());
		text.setText("More colours please");
		assertTrue(submit.isEnabled());
		// With no signed-in account the submit fails: a failure toast shows and the screen stays
		// open with its text.
		submit.performClick();
		idle();
		assertEquals(a.getString(R.string.advice_submit_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		// After login the same text submits, a success toast shows and the screen closes.
		login();
		submit.performClick();
		idle();
		assertEquals(a.getString(R.string.advice_submit_success), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void logOutAfterConfirmingClearsAndClosesEveryScreen() {
		login();
		ReminderTableManager reminders = (ReminderTableManager) DBManager.getInstance(AC.context).getTableManager("reminderTable");
		Reminder r = new Reminder();
		r.setId("1");
		r.setTime(8 * 3600);
		reminders.insertNewReminder(r);
		// Scheduling through the service gives exactly one alarm, which log-out must remove.
		Robolectric.setupService(SetAlarmService.class).setAlarm(r);
		AlarmManager alarms = (AlarmManager) AC.context.getSystemService(Context.ALARM_SERVICE);
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		IFitScaleSettings.Login.setString("LAST_LOGIN_USER_NAME", "ann@example.com");
		IFitScaleSettings.Login.setString("LAST_LOGIN_PASSWORD", "secret");
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MyManageActivity a = settings();
		a.findViewById(R.id.btn_log_out).performClick();
		// Cancelling the confirmation keeps the settings screen open and leaves the stored data
		// alone.
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		assertFalse(a.isFinishing());
		a.findViewById(R.id.btn_log_out).performClick();
		// Confirming clears the reminder table, cancels the alarm, blanks the saved login name and
		// password, finishes both open screens and opens LoginActivity.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		idle();
		assertEquals(0, reminders.queryAllReminder().size());
		assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
		assertEquals("", IFitScaleSettings.Login.getString("LAST_LOGIN_USER_NAME"));
		assertEquals("", IFitScaleSettings.Login.getString("LAST_LOGIN_PASSWORD"));
		assertTrue(main.isFinishing());
		assertTrue(a.isFinishing());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
