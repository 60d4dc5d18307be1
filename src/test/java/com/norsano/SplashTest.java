/*
 * Robolectric tests for the splash screen's bubble animation and where its two buttons lead. tap
 * builds a fresh SplashActivity, clicks a button, idles, checks the splash is finishing and
 * returns the class name of the activity it started. With saved credentials the splash logs in by
 * itself and the next screen depends on the account's state; a wrong saved password leads to
 * LoginActivity.
 */
package com.norsano;

import static com.norsano.data.network.TestAccount.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.norsano.constains.IFitScaleConstains;
import com.norsano.data.network.TestAccount;
import com.norsano.model.AccountInfo;
import com.norsano.setting.IFitScaleSettings;
import com.norsano.ui.account.AccountManageTest;
import com.norsano.ui.login.LoginActivity;
import com.norsano.ui.login.RegisterActivity;
import com.norsano.ui.main.MainActivity;
import com.norsano.ui.personal.PersonalDataActivity;
import com.norsano.utils.ButtonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	/** Taps a splash button and returns the screen that the splash opens. */
	private static String tap(int id) {
		ButtonUtils.isFastDoubleClick(0);
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		splash.findViewById(id).performClick();
		idle();
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void bubblesPlayThenFirstUseRegistersAndLoginLogsIn() {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).create();
		ViewGroup bubbles = (ViewGroup) splash.get().findViewById(R.id.bubble_container);
		// Twelve bubble views exist right after create; after 1.5 s of looper time with the
		// activity visible, all of them have been removed.
		assertEquals(12, bubbles.getChildCount());
		splash.start().resume().visible();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(0, bubbles.getChildCount());

		assertEquals(RegisterActivity.class.getName(), tap(R.id.first));
		assertEquals(LoginActivity.class.getName(), tap(R.id.login));
	}

	@Test
	public void savedCredentialsLogInByThemselves() throws Exception {
		TestAccount.signUp("eve@example.com", "secret1");
		IFitScaleSettings.Login.setString("LAST_LOGIN_USER_NAME", "eve@example.com");
		IFitScaleSettings.Login.setString("LAST_LOGIN_PASSWORD", "secret1");
		// The account has no user created yet, and first then opens PersonalDataActivity.
		assertEquals(PersonalDataActivity.class.getName(), tap(R.id.first));

		AccountManageTest.userWithPortrait("Eve");
		// Once a user with a portrait exists, login reaches MainActivity and the user's name is
		// loaded under uid "0".
		assertEquals(MainActivity.class.getName(), tap(R.id.login));
		assertEquals("Eve", AccountInfo.getInstance().getUserNameById("0"));
		// the portrait is fetched under the name the other screens read
		assertTrue(new File(IFitScaleConstains.PORTRAIT_PATH + AccountInfo.getInstance().getAccountId() + "0"
				+ IFitScaleConstains.PORTRAIT_NAME).exists());

		// Replacing the saved password makes the automatic login fail, which sends the tap to
		// LoginActivity.
		IFitScaleSettings.Login.setString("LAST_LOGIN_PASSWORD", "wrong12");
		assertEquals(LoginActivity.class.getName(), tap(R.id.login));
	}
}
