/*
 * Checks AccountManageActivity, which lists the account's users and opens PersonalDataActivity to
 * create, edit, select or delete one. The helpers create users in the cloud, read the cloud user
 * list, render a list row and tap a row. The list's adapter is expected to pick up changes made on
 * the profile screen without being rebuilt. The cloud list and AccountInfo's current user are
 * checked alongside it.
 */
package com.norsano.ui.account;

import static com.norsano.data.network.TestAccount.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACFileInfo;
import com.norsano.R;
import com.norsano.constains.IFitScaleConstains;
import com.norsano.data.network.NetworkManager;
import com.norsano.data.network.TestAccount;
import com.norsano.model.AccountInfo;
import com.norsano.model.AccountInfo.UserInfo;
import com.norsano.setting.IFitScaleSettings;
import com.norsano.ui.personal.PersonalDataActivity;
import com.norsano.ui.personal.ProfileTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountManageTest {

	/** Creates a user whose portrait (8 x 8) lies in the cloud, as the profile screen leaves it. */
	public static UserInfo userWithPortrait(String name) throws Exception {
		// The picture is stored under the account id with the user's name as file name; the upload
		// and the URL request are both served by the single idle() below.
		ACFileInfo file = new ACFileInfo(AccountInfo.getInstance().getAccountId(), name);
		file.setFile(ProfileTest.png(name, 8, 8));
		AC.fileMgr().uploadFile(file, null, null);
		final UserInfo user = new UserInfo();
		AC.fileMgr().getDownloadUrl(file, 0, new PayloadCallback<String>() {
			public void success(String url) {
				user.setPortraitDownloadUrl(url);
			}

			public void error(ACException e) {
			}
		});
		idle();
		user.setNickname(name);
		user.setGender(UserInfo.GENDER_MALE);
		user.setHeight(170);
		user.setBirthday("1990-01-01");
		// Unlike TestAccount.createUser, no target weight is set, so this user is created without
		// one.
		NetworkManager.getInstance().createUser(user, null);
		idle();
		AccountInfo.getInstance().addUser(user);
		return user;
	}

	static List<UserInfo> cloudUsers() {
		final List<UserInfo> users = new ArrayList<UserInfo>();
		NetworkManager.getInstance().getAllUsers(new NetworkManager.IGetUserListListener() {
			public void onQueryUserListSuccess(List<UserInfo> list) {
				users.addAll(list);
			}

			public void onQueryUserListFailed(ACException e) {
			}
		});
		idle();
		return users;
	}

	static String name(ListView list, int position) {
		// Builds a fresh row view for the position from the adapter instead of reading a child
		// already on screen.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.accountManage_nickname)).getText().toString();
	}

	static Intent tap(AccountManageActivity a, int position) {
		((ListView) a.findViewById(R.id.account_list)).performItemClick(null, position, position);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void listsUsersAddsOneAndSavesEditsKeepingTheTarget() throws Exception {
		String account = TestAccount.signUp("kim@example.com", "secret1");
		IFitScaleSettings.Unit.setInt("WEIGHT_UNIT", 1);
		UserInfo kim = userWithPortrait("Kim");
		TestAccount.createUser("Lou", 70);
		// the portrait as log-in leaves it, under the one file name
		File portrait = new File(IFitScaleConstains.PORTRAIT_PATH + account + "0" + IFitScaleConstains.PORTRAIT_NAME);
		Files.copy(ProfileTest.png("Kim", 8, 8).toPath(), portrait.toPath());

		AccountManageActivity a = Robolectric.setupActivity(AccountManageActivity.class);
		ListView list = (ListView) a.findViewById(R.id.account_list);
		assertEquals("Kim Lou", name(list, 0) + " " + name(list, 1));
		ImageView shown = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.img_accountManage_portrait);
		// Kim's row shows the 8-pixel-wide picture.
		assertEquals(8, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());

		a.findViewById(R.id.layout_account_manage_add).performClick();
		Intent add = shadowOf(a).getNextStartedActivity();
		// The add button opens the profile screen in create mode.
		assertEquals(IFitScaleConstains.FROM_ACCOUNT_CREATE, add.getIntExtra("from", 0));
		PersonalDataActivity p = ProfileTest.open(add);
		ProfileTest.fill(p, "Max");
		p.findViewById(R.id.btn_user_create).performClick();
		idle();
		assertTrue(p.isFinishing());
		// The already open list's adapter shows Max as the third row.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Max", name(list, 2));

		// the main user's portrait shows in the edit screen too
		p = ProfileTest.open(tap(a, 0));
		ImageView mine = (ImageView) p.findViewById(R.id.img_head_portriat);
		assertEquals(kim.getNickname(), ((TextView) p.findViewById(R.id.tv_nackName)).getText().toString());
		assertTrue(((BitmapDrawable) mine.getDrawable()).getBitmap().getWidth() < 48);

		Intent edit = tap(a, 1);
		// A row other than the main user's opens in save mode.
		assertEquals(IFitScaleConstains.FROM_ACCOUNT_SAVE, edit.getIntExtra("from", 0));
		p = ProfileTest.open(edit);
		ProfileTest.nickname(p, "Lucy");
		p.findViewById(R.id.btn_user_save).performClick();
		idle();
		assertEquals("Lucy", name(list, 1));
		UserInfo lucy = cloudUsers().get(1);
		assertEquals("Lucy", lucy.getNickname());
		// The 70 kg target that createUser set survives the save from the edit screen.
		assertEquals(70, lucy.getTargetWeight(), 0.01);
	}

	@Test
	public void makesAUserCurrentAndDeletesOneButTheMain() throws Exception {
		TestAccount.signUp("ned@example.com", "secret1");
		TestAccount.createUser("Ned", 80);
		TestAccount.createUser("Ola", 60);
		AccountManageActivity a = Robolectric.setupActivity(AccountManageActivity.class);
		ListView list = (ListView) a.findViewById(R.id.account_list);

		PersonalDataActivity p = ProfileTest.open(tap(a, 0));
		// The main user in row 0 cannot be deleted, because its delete button is hidden.
		assertEquals(View.GONE, p.findViewById(R.id.btn_user_delete).getVisibility());
		p = ProfileTest.open(tap(a, 1));
		p.findViewById(R.id.btn_user_current).performClick();
		idle();
		assertEquals("1", AccountInfo.getInstance().getCurrentUserId());
		boolean changed = false;
		// Any single broadcast with the user-change action is enough, since the loop ORs over
		// every sent intent.
		for (Intent sent : shadowOf(p.getApplication()).getBroadcastIntents()) {
			changed |= IFitScaleConstains.MSG_USER_CHANGE.equals(sent.getAction());
		}
		assertTrue(changed);

		p = ProfileTest.open(tap(a, 1));
		// Deleting the now current user after confirming leaves one user in the cloud and in the
		// list, and makes "0" current again.
		p.findViewById(R.id.btn_user_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		idle();
		assertTrue(p.isFinishing());
		assertEquals(1, cloudUsers().size());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("0", AccountInfo.getInstance().getCurrentUserId());
	}
}
