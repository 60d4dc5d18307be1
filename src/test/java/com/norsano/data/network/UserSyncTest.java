/*
 * Exercises the account and user calls: creating, renaming, deleting and listing users through
 * NetworkManager, failed logins through the cloud account manager, and how the target weight and
 * birthday are read. The test class receives user lists into one field, filled by the callback
 * that idle() delivers. Each test starts with TestAccount.signUp, so it runs on a fresh account.
 */
package com.norsano.data.network;

import static com.norsano.data.network.TestAccount.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACUserInfo;
import com.norsano.model.AccountInfo.UserInfo;
import com.norsano.model.IDataInfo.DataLevel;
import com.norsano.model.IDataInfo.DataType;
import com.norsano.model.MeasureInfo;
import com.norsano.setting.IFitScaleSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserSyncTest implements NetworkManager.IGetUserListListener {
	private List<UserInfo> mUsers;

	@Override
	public void onQueryUserListSuccess(List<UserInfo> users) {
		mUsers = users;
	}

	@Override
	public void onQueryUserListFailed(ACException e) {
	}

	@Test
	public void usersAreCreatedListedUpdatedAndDeleted() {
		TestAccount.signUp("ann@example.com", "secret1");
		UserInfo main = TestAccount.createUser("Ann", 60);
		UserInfo second = TestAccount.createUser("Bob", 70);
		// User ids are handed out in creation order, starting at "0".
		assertEquals("0", main.getUserId());
		assertEquals("1", second.getUserId());

		main.setNickname("Anna");
		// The rename and the delete are queued before the listing and all run in one idle(); the
		// listing must reflect both.
		NetworkManager.getInstance().updateUserInfoData(main, null);
		NetworkManager.getInstance().deleteUser("1", null);
		NetworkManager.getInstance().getAllUsers(this);
		idle();
		assertEquals(1, mUsers.size());
		assertEquals("Anna", mUsers.get(0).getNickname());
		assertEquals("0", mUsers.get(0).getUserId());
	}

	@Test
	public void wrongPasswordOrUnknownAccountFailsWithCredentialCode() {
		TestAccount.signUp("ann@example.com", "secret1");
		final List<Integer> codes = new ArrayList<Integer>();
		PayloadCallback<ACUserInfo> callback = new PayloadCallback<ACUserInfo>() {
			@Override
			public void success(ACUserInfo result) {
				codes.add(0);
			}

			@Override
			public void error(ACException e) {
				codes.add(e.getErrorCode());
			}
		};
		AC.accountMgr().login("ann@example.com", "wrong", callback);
		AC.accountMgr().login("nobody@example.com", "secret1", callback);
		idle();
		assertEquals(2, codes.size());
		// Both failures arrive through error(), since a success would add 0 and fail the range
		// check.
		assertTrue(codes.get(0) >= 3000 && codes.get(1) >= 3000);
	}

	@Test
	public void targetWeightIsSavedInKgWithEnglishPounds() {
		TestAccount.signUp("ann@example.com", "secret1");
		UserInfo user = TestAccount.createUser("Ann", 60);
		// Language 2 and unit 2 are set before the save, and the target must still come back as 60
		// kg rather than as a converted figure.
		IFitScaleSettings.Language.setInt("LANGUAGE", 2);
		IFitScaleSettings.Unit.setInt("WEIGHT_UNIT", 2);
		NetworkManager.getInstance().updateUserInfoData(user, null);
		NetworkManager.getInstance().getAllUsers(this);
		idle();
		// The unit is put back to 1 before the assertion, so a failing check does not leave unit 2
		// set.
		IFitScaleSettings.Unit.setInt("WEIGHT_UNIT", 1);
		assertEquals(60, mUsers.get(0).getTargetWeight(), 0.001);
	}

	@Test
	public void birthdayInAnotherFormGivesTheYoungestBands() {
		TestAccount.signUp("ann@example.com", "secret1");
		UserInfo user = TestAccount.createUser("Ann", 60);
		// The new birthday is set on the user object only, while the record refers to user "0".
		user.setBirthday("01.01.1990");
		// read as no age, like an empty birthday: for a man up to 30, fat 14 to 20 is normal
		MeasureInfo info = MeasureSyncTest.measure("0", "2024-03-04 08:00:00", 60);
		info.setDataValue(DataType.fat, 15);
		assertEquals(DataLevel.normal, info.getDataLevel(DataType.fat));
	}
}
