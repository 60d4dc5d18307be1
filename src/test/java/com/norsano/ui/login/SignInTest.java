/*
 * Tests registration, login and password reset on the shared edit layout, whose rows hold the
 * name, code and password fields. The helpers fill a row by index, read the tip line and click
 * with an idle afterwards. sendCode types the name, taps the send-code button and returns the code
 * logged for that name. A valid confirm saves the name and password as the last login and opens
 * the profile screen, or the main screen once the account has a user. Failures show their reason
 * in the tip line and start no screen.
 */
package com.norsano.ui.login;

import static com.norsano.data.network.TestAccount.idle;
import static com.norsano.data.network.TestAccount.loggedCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsano.R;
import com.norsano.data.network.TestAccount;
import com.norsano.setting.IFitScaleSettings;
import com.norsano.ui.main.MainActivity;
import com.norsano.ui.personal.PersonalDataActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	/** The text field of the index-th row (name, code, password; name, password on login). */
	static TextView field(Activity a, int index) {
		// Rows are the children of edit_base_edit_layout; an index past the end makes getChildAt
		// return null, and the findViewById call then throws.
		ViewGroup rows = (ViewGroup) a.findViewById(R.id.edit_base_edit_layout);
		return (TextView) rows.getChildAt(index).findViewById(R.id.edit_item_edit);
	}

	static String tip(Activity a) {
		return ((TextView) a.findViewById(R.id.edit_base_tips_content)).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/** Types the name and asks for a code: the code that the cloud logged, or null. */
	static String sendCode(Activity a, String name) {
		field(a, 0).setText(name);
		click(a, R.id.edit_item_right_text);
		// If no new code was sent, the earlier logged code is returned unchanged, which the
		// taken-name case relies on.
		return loggedCode(name);
	}

	static String next(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void registerThenFirstProfile() {
		RegisterActivity a = Robolectric.setupActivity(RegisterActivity.class);
		TextView send = (TextView) a.findViewById(R.id.edit_item_right_text);
		// Send stays disabled until a name is typed.
		assertFalse(send.isEnabled());
		field(a, 1).setText(sendCode(a, "ann@example.com"));
		assertEquals(a.getString(R.string.register_send_vcode_success), tip(a));
		// After sending, the button counts down from 60s and stays disabled; after 60 s of idle
		// time it offers a resend and is enabled again.
		assertEquals("60s", send.getText().toString());
		assertFalse(send.isEnabled());
		field(a, 2).setText("secret1");
		click(a, R.id.edit_base_confirm);

		Intent profile = shadowOf(a).getNextStartedActivity();
		assertEquals(PersonalDataActivity.class.getName(), profile.getComponent().getClassName());
		// The profile screen must get "from" = 1, and the typed name and password must be saved as
		// the last login.
		assertEquals(1, profile.getIntExtra("from", 0));
		assertEquals("ann@example.com", IFitScaleSettings.Login.getString("LAST_LOGIN_USER_NAME"));
		assertEquals("secret1", IFitScaleSettings.Login.getString("LAST_LOGIN_PASSWORD"));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(a.getString(R.string.resend_vcode), send.getText().toString());
		assertTrue(send.isEnabled());
	}

	@Test
	public void registerRefusesTakenNameWrongCodeAndBadPassword() {
		TestAccount.signUp("13800000001", "secret1");
		RegisterActivity a = Robolectric.setupActivity(RegisterActivity.class);
		// A taken name gets no new code, so the logged code stays what it was before.
		String before = loggedCode("13800000001");
		assertEquals(before, sendCode(a, "13800000001"));
		assertEquals(a.getString(R.string.register_username_exist), tip(a));

		String code = sendCode(a, "13800000002");
		// A five-character password, or one with a space, keeps confirm disabled even with a valid
		// code; "secret1" is accepted.
		field(a, 2).setText("12345");
		field(a, 1).setText(code);
		assertFalse(a.findViewById(R.id.edit_base_confirm).isEnabled());
		field(a, 2).setText("secret 1");
		assertFalse(a.findViewById(R.id.edit_base_confirm).isEnabled());
		field(a, 2).setText("secret1");
		// Picks a six-digit code that is certain to differ from the real one, so confirm fails
		// with the invalid-code tip and starts nothing.
		field(a, 1).setText(code.equals("000000") ? "111111" : "000000");
		click(a, R.id.edit_base_confirm);
		assertEquals(a.getString(R.string.register_invalid_vcode), tip(a));
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void loginFillsTheLastUserAndGoesOnByTheUsers() {
		TestAccount.signUp("bob@example.com", "secret1");
		// The saved name and a wrong saved password prefill the form, and the first confirm must
		// fail.
		IFitScaleSettings.Login.setString("LAST_LOGIN_USER_NAME", "bob@example.com");
		IFitScaleSettings.Login.setString("LAST_LOGIN_PASSWORD", "wrong12");
		LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
		assertEquals("bob@example.com", field(a, 0).getText().toString());
		assertEquals("wrong12", field(a, 1).getText().toString());
		click(a, R.id.edit_base_confirm);
		assertEquals(a.getString(R.string.wrong_username_or_password), tip(a));

		field(a, 1).setText("secret1");
		click(a, R.id.edit_base_confirm);
		// An account without users goes to the profile screen; once a user exists, the saved
		// credentials on a new login screen lead to the main screen.
		assertEquals(PersonalDataActivity.class.getName(), next(a));
		assertEquals("secret1", IFitScaleSettings.Login.getString("LAST_LOGIN_PASSWORD"));

		TestAccount.createUser("Bob", 80);
		a = Robolectric.setupActivity(LoginActivity.class);
		click(a, R.id.edit_base_confirm);
		assertEquals(MainActivity.class.getName(), next(a));
	}

	@Test
	public void resetPasswordThenTheNewOneLogsIn() {
		TestAccount.signUp("cat@example.com", "oldpass1");
		ResetPasswordActivity a = Robolectric.setupActivity(ResetPasswordActivity.class);
		field(a, 1).setText(sendCode(a, "cat@example.com"));
		field(a, 2).setText("newpass1");
		click(a, R.id.edit_base_confirm);
		assertEquals(a.getString(R.string.reset_password_success), tip(a));
		// Two seconds after the success tip, the reset screen finishes itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(a.isFinishing());

		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		field(login, 0).setText("cat@example.com");
		field(login, 1).setText("newpass1");
		click(login, R.id.edit_base_confirm);
		assertEquals(PersonalDataActivity.class.getName(), next(login));
	}

	@Test
	public void resetRefusesWrongCodeUnknownNameAndBadPassword() {
		TestAccount.signUp("dan@example.com", "oldpass1");
		ResetPasswordActivity a = Robolectric.setupActivity(ResetPasswordActivity.class);
		String code = sendCode(a, "dan@example.com");
		field(a, 1).setText(code);
		// "short" has five characters and keeps confirm disabled.
		field(a, 2).setText("short");
		assertFalse(a.findViewById(R.id.edit_base_confirm).isEnabled());
		field(a, 2).setText("newpass1");
		field(a, 1).setText(code.equals("000000") ? "111111" : "000000");
		click(a, R.id.edit_base_confirm);
		assertEquals(a.getString(R.string.register_invalid_vcode), tip(a));

		a = Robolectric.setupActivity(ResetPasswordActivity.class);
		// For an unknown name, whatever code was logged (possibly null) is typed in; confirm then
		// reports that the name does not exist and the screen stays open.
		field(a, 1).setText(sendCode(a, "nobody@example.com"));
		field(a, 2).setText("newpass1");
		click(a, R.id.edit_base_confirm);
		assertEquals(a.getString(R.string.reset_password_username_not_exist), tip(a));
		assertFalse(a.isFinishing());
	}
}
