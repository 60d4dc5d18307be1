/*
 * Robolectric tests of the personal data screen opened after sign-up. Each profile row is filled
 * through its popup window, and a portrait goes from the album through the square crop. Saving
 * creates main user "0" and moves on to device binding. Other tests check that closing the gender
 * or birthday popups without saving leaves the value as it was, and that the back button logs out.
 * popup clicks a row and returns the newest popup Robolectric recorded, so helpers built on it
 * must act on one popup before opening the next.
 */
package com.norsano.ui.personal;

import static com.norsano.data.network.TestAccount.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.norsano.R;
import com.norsano.constains.IFitScaleConstains;
import com.norsano.data.network.TestAccount;
import com.norsano.model.AccountInfo;
import com.norsano.setting.IFitScaleSettings;
import com.norsano.setting.ImageCropActivity;
import com.norsano.ui.BoundDeviceActivity;
import com.norsano.ui.base.EditTextWithDel;
import com.norsano.ui.login.LoginActivity;
import com.norsano.ui.reminder.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	public static PersonalDataActivity open(Intent intent) {
		// setup() runs the activity through create, start and resume, and idle() then lets pending
		// work finish before the test reads any view.
		PersonalDataActivity a = Robolectric.buildActivity(PersonalDataActivity.class, intent).setup().get();
		idle();
		return a;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens the popup of a profile row and returns its content. */
	static View popup(Activity a, int row) {
		// Returns whatever popup was recorded last, so a row that opens none would hand back the
		// previous popup.
		a.findViewById(row).performClick();
		return shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
	}

	/**
	 * Saves a nickname through the row's popup; an empty name is refused with a toast and the row
	 * stays "not filled", as the first test shows.
	 */
	public static void nickname(Activity a, String name) {
		View popup = popup(a, R.id.layout_nickName);
		((EditTextWithDel) popup.findViewById(R.id.modify_nickName_edit)).setText(name);
		popup.findViewById(R.id.saveEdit).performClick();
	}

	/** Fills nickname, gender (female), birthday and height (the dialogs' defaults). */
	public static void fill(Activity a, String name) {
		nickname(a, name);
		popup(a, R.id.layout_gender).findViewById(R.id.item_dialog_gender_woman).performClick();
		popup(a, R.id.layout_birthday).findViewById(R.id.dialog_birthday_save).performClick();
		popup(a, R.id.layout_height).findViewById(R.id.dialog_target_height_save).performClick();
	}

	/**
	 * Writes a blank w×h ARGB_8888 PNG into the cache dir as name.png; PNG is lossless, so the
	 * quality argument has no effect.
	 */
	public static File png(String name, int w, int h) throws IOException {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	@Test
	public void firstProfileCreatesTheMainUserAndOpensBinding() throws IOException {
		String account = TestAccount.signUp("ida@example.com", "secret1");
		PersonalDataActivity a = open(new Intent(RuntimeEnvironment.getApplication(), PersonalDataActivity.class)
				.putExtra("from", IFitScaleConstains.FROM_REGISTER));
		View next = a.findViewById(R.id.btn_nextStep);
		assertEquals(View.VISIBLE, next.getVisibility());
		// An empty nickname must leave the row unfilled; the next step button is only enabled once
		// all four rows hold a value.
		nickname(a, "");
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		assertEquals(a.getString(R.string.not_filled), text(a, R.id.tv_nackName));
		fill(a, "Ida");
		assertEquals("Ida " + a.getString(R.string.gender_woman) + " 1980-01-01 160cm", text(a, R.id.tv_nackName) + " "
				+ text(a, R.id.tv_gender) + " " + text(a, R.id.tv_birthday) + " " + text(a, R.id.tv_height));
		assertTrue(next.isEnabled());

		// a portrait from the album, through the square crop
		a.findViewById(R.id.layout_head_portriat).performClick();
		// Choosing the album starts ACTION_PICK; returning the file URI of an 80×60 image makes
		// the screen start the crop activity.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_photo_album).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("photo", 80, 60))));
		Intent cropIntent = shadowOf(a).getNextStartedActivity();
		ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, cropIntent).setup().get();
		// Cropping the 80×60 image gives a 60×60 square, the side of the shorter edge.
		crop.findViewById(R.id.crop_image_pick).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		Bitmap square = BitmapFactory.decodeFile(IFitScaleConstains.PORTRAIT_PATH + IFitScaleConstains.TEMP_PORTRAIT_NAME);
		assertEquals(60, square.getWidth());
		assertEquals(60, square.getHeight());
		// The crop result carries no data; the square is already in the temporary portrait file
		// read above.
		shadowOf(a).receiveResult(cropIntent, Activity.RESULT_OK, null);
		idle();

		// Next saves main user "0" with an uploaded portrait URL and a local portrait file named
		// account + "0" + PORTRAIT_NAME, then starts binding.
		next.performClick();
		idle();
		Intent bind = shadowOf(a).getNextStartedActivity();
		assertEquals(BoundDeviceActivity.class.getName(), bind.getComponent().getClassName());
		AccountInfo.UserInfo main = AccountInfo.getInstance().getUserInfoById("0");
		assertEquals("Ida", main.getNickname());
		assertEquals(AccountInfo.UserInfo.GENDER_FEMALE, main.getGender());
		assertFalse(main.getPortraitDownloadUrl().isEmpty());
		assertTrue(new File(IFitScaleConstains.PORTRAIT_PATH + account + "0" + IFitScaleConstains.PORTRAIT_NAME).exists());
	}

	/** Scrolls a wheel of the open popup to item index and lets it settle. */
	static void pick(View popup, int wheelId, int index) {
		// Treats each item as one fifth of the wheel's height, so the scroll offset for index i is
		// i × height / 5.
		WheelView wheel = (WheelView) popup.findViewById(wheelId);
		// Idling first lets the popup lay out, so the wheel's height is known before the offset is
		// computed from it.
		idle();
		wheel.scrollTo(0, index * wheel.getHeight() / 5);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	@Test
	public void genderPopupClosedWithoutAChoiceLeavesTheGenderUnfilled() {
		TestAccount.signUp("max@example.com", "secret1");
		PersonalDataActivity a = open(new Intent(RuntimeEnvironment.getApplication(), PersonalDataActivity.class)
				.putExtra("from", IFitScaleConstains.FROM_REGISTER));
		nickname(a, "Max");
		popup(a, R.id.layout_birthday).findViewById(R.id.dialog_birthday_save).performClick();
		popup(a, R.id.layout_height).findViewById(R.id.dialog_target_height_save).performClick();
		// Opening the gender popup and dismissing it without a choice must keep gender unfilled
		// and the next button disabled.
		popup(a, R.id.layout_gender);
		shadowOf(a.getApplication()).getLatestPopupWindow().dismiss();
		assertEquals(a.getString(R.string.not_filled), text(a, R.id.tv_gender));
		assertFalse(a.findViewById(R.id.btn_nextStep).isEnabled());
		popup(a, R.id.layout_gender).findViewById(R.id.item_dialog_gender_man).performClick();
		assertEquals(a.getString(R.string.gender_man), text(a, R.id.tv_gender));
		assertTrue(a.findViewById(R.id.btn_nextStep).isEnabled());
	}

	@Test
	public void birthdayPopupReopensOnTheSavedDay() {
		TestAccount.signUp("leap@example.com", "secret1");
		PersonalDataActivity a = open(new Intent(RuntimeEnvironment.getApplication(), PersonalDataActivity.class)
				.putExtra("from", IFitScaleConstains.FROM_REGISTER));
		View popup = popup(a, R.id.layout_birthday);
		// Month index 1 and day index 28 on the default year 1980 give 1980-02-29.
		pick(popup, R.id.add_birthday_month, 1);
		pick(popup, R.id.add_birthday_day, 28);
		popup.findViewById(R.id.dialog_birthday_save).performClick();
		assertEquals("1980-02-29", text(a, R.id.tv_birthday));
		// looking at 1981, which has no 29 February, and leaving it
		popup = popup(a, R.id.layout_birthday);
		pick(popup, R.id.add_birthday_year, 71);
		// Cancel must throw away the year change, so reopening and saving still gives the 29th
		// rather than a day fitted to 1981.
		popup.findViewById(R.id.dialog_birthday_cancle).performClick();
		popup(a, R.id.layout_birthday).findViewById(R.id.dialog_birthday_save).performClick();
		assertEquals("1980-02-29", text(a, R.id.tv_birthday));
	}

	@Test
	public void backOffersToLeaveAndLogsOut() {
		TestAccount.signUp("jo@example.com", "secret1");
		// Stored credentials let the test see that logging out clears the saved password to "".
		IFitScaleSettings.Login.setString("LAST_LOGIN_USER_NAME", "jo@example.com");
		IFitScaleSettings.Login.setString("LAST_LOGIN_PASSWORD", "secret1");
		PersonalDataActivity a = open(new Intent(RuntimeEnvironment.getApplication(), PersonalDataActivity.class)
				.putExtra("from", IFitScaleConstains.FROM_REGISTER));
		a.findViewById(R.id.btn_personal_data_back).performClick();
		// Confirming the leave dialog logs out, starts LoginActivity and finishes this screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		idle();
		assertEquals("", IFitScaleSettings.Login.getString("LAST_LOGIN_PASSWORD"));
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
