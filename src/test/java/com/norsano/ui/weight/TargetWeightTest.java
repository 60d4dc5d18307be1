/*
 * Robolectric tests of the target weight screen. A ruler drag sets the target, and back saves it
 * through NetworkManager before closing. The tests also cover a failed save, which shows a toast
 * and keeps the screen open, and a signed-up account with no user, which closes at once. In
 * pounds, whole-pound targets survive opening and closing. They rely on MainScreenTest's login(),
 * idle() and text() helpers; login(60) gives a current weight of 60.0kg.
 */
package com.norsano.ui.weight;

import static com.norsano.ui.main.MainScreenTest.idle;
import static com.norsano.ui.main.MainScreenTest.login;
import static com.norsano.ui.main.MainScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.bradalin.service.ACException;
import com.norsano.R;
import com.norsano.data.network.NetworkManager;
import com.norsano.data.network.TestAccount;
import com.norsano.model.AccountInfo;
import com.norsano.setting.IFitScaleSettings;
import com.norsano.ui.main.MainActivity;
import com.norsano.utils.UIUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class TargetWeightTest {

	/** Drags the ruler by the given number of ticks, slowly (no fling); left raises the value. */
	private static void drag(View ruler, int ticks) {
		// One tick is a 32nd of the screen width; on a 320 px screen w is 10, so three ticks end
		// the drag at 370.
		float w = UIUtils.getScreenWidth() / 32.0f;
		float[] xs = { 400, 390, 400 - ticks * w };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE };
		// Runs one step past xs so the last event is ACTION_UP at the final x position.
		for (int i = 0; i <= xs.length; i++) {
			// Events are 2000 ms apart, which keeps the velocity low so the ruler does not fling.
			MotionEvent e = MotionEvent.obtain(0, i * 2000L, i < xs.length ? actions[i] : MotionEvent.ACTION_UP,
					xs[Math.min(i, xs.length - 1)], 40, 0);
			ruler.dispatchTouchEvent(e);
			e.recycle();
		}
		// Lets the ruler settle on a tick before its value is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void rulerSetsTheTargetAndBackSavesIt() {
		login(60);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		TargetWeightActivity a = Robolectric.buildActivity(TargetWeightActivity.class).setup().get();
		// With no target chosen yet, the screen starts at 55kg.
		assertEquals("55kg", text(a, R.id.mtarget_weight_txt));
		// the blurred background holds the screen itself, not the tint alone
		Bitmap bg = ((BitmapDrawable) a.findViewById(R.id.mTargetWeightLL).getBackground()).getBitmap();
		Set<Integer> colors = new HashSet<Integer>();
		// Every fourth pixel is sampled; more than one colour means the background is not a flat
		// fill.
		for (int y = 0; y < bg.getHeight(); y += 4) {
			for (int x = 0; x < bg.getWidth(); x += 4) {
				colors.add(bg.getPixel(x, y));
			}
		}
		assertTrue(colors.size() > 1);
		assertEquals(a.getString(R.string.weight_current) + "60.0kg", text(a, R.id.mCurWeightTxt));
		assertEquals(a.getString(R.string.weight_normal), text(a, R.id.target_weight_info));
		assertEquals(a.getString(R.string.weight_need_less) + " 38.5 " + a.getString(R.string.kcal), text(a, R.id.target_weight_calorie));
		// Three ticks to the left raise the target from 55 to 58, one kilogram per tick.
		drag(a.findViewById(R.id.target_weight), 3);
		assertEquals("58kg", text(a, R.id.mtarget_weight_txt));
		assertEquals(a.getString(R.string.weight_need_less) + " 15.4 " + a.getString(R.string.kcal), text(a, R.id.target_weight_calorie));

		a.onBackPressed();
		// The save answers through queued callbacks; idle() runs them so the screen can finish.
		idle();
		assertTrue(a.isFinishing());
		// The main screen now shows 60 − 58 = 2.0kg against the new target.
		assertEquals(a.getString(R.string.target_more) + "2.0kg", text(main, R.id.main_body_age));
		// A one-slot array lets the anonymous listener hand the value back to the test.
		final double[] saved = new double[1];
		NetworkManager.getInstance().getAllUsers(new NetworkManager.IGetUserListListener() {
			public void onQueryUserListSuccess(List<AccountInfo.UserInfo> users) {
				saved[0] = users.get(0).getTargetWeight();
			}

			public void onQueryUserListFailed(ACException e) {
			}
		});
		// The listener is called later on the main looper, so idle() must run before saved[0] is
		// checked.
		idle();
		assertEquals(58.0, saved[0], 0.01);
	}

	@Test
	public void failedSaveShowsAToastAndStays() {
		login(60);
		TargetWeightActivity a = Robolectric.buildActivity(TargetWeightActivity.class).setup().get();
		// Deleting user "0" makes the save on back fail; idle() completes the deletion first.
		NetworkManager.getInstance().deleteUser("0", null);
		idle();
		a.onBackPressed();
		idle();
		assertEquals(a.getString(R.string.weight_target_set_error), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void withNoUserTheRulerOpensAndBackCloses() {
		// This account has no user profile, so back closes without waiting on a save and needs no
		// idle().
		TestAccount.signUp("nobody@example.com", "secret");
		TargetWeightActivity a = Robolectric.buildActivity(TargetWeightActivity.class).setup().get();
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void poundsOpenAndBackKeepTheTarget() {
		login(60);
		IFitScaleSettings.Unit.setInt("WEIGHT_UNIT", 2);
		Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		TargetWeightActivity a = Robolectric.buildActivity(TargetWeightActivity.class).setup().get();
		// A 55 kg target is about 121.25 pounds and is shown as 121.
		assertEquals("121" + a.getString(R.string.jin), text(a, R.id.mtarget_weight_txt));
		assertEquals(a.getString(R.string.weight_need_less) + " 39.4 " + a.getString(R.string.kcal), text(a, R.id.target_weight_calorie));
		a.onBackPressed();
		idle();
		assertEquals(55, AccountInfo.getInstance().getCurrentUser().getTargetWeight() / 2.2046, 0.25);

		// 143 / 2.2046 is about 64.86 kg, which displays as 143 pounds.
		AccountInfo.getInstance().getCurrentUser().setTargetWeight(143 / 2.2046);
		// Opening and pressing back twice checks that saving and reopening keep 143 rather than
		// drifting by rounding.
		for (int i = 0; i < 2; i++) {
			a = Robolectric.buildActivity(TargetWeightActivity.class).setup().get();
			assertEquals("143" + a.getString(R.string.jin), text(a, R.id.mtarget_weight_txt));
			a.onBackPressed();
			idle();
		}
	}
}
