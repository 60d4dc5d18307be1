package com.norsano.data.network;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACUserInfo;
import com.norsano.data.db.DBManager;
import com.norsano.model.AccountInfo;

import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Signs a test account up and in through the cloud SDK calls, as the register screen does. */
public class TestAccount {

	/** The verification code the cloud stand-in last logged for name. */
	public static String loggedCode(String name) {
		String code = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AC.TAG)) {
			if (item.msg.startsWith("verify code for " + name + ": ")) {
				code = item.msg.substring(item.msg.length() - 6);
			}
		}
		return code;
	}

	/** Registers name (unless it exists), logs in and stores the account in AccountInfo with no users; returns the account id. */
	public static String signUp(String name, String password) {
		// singletons outlive a test's Application: start from fresh ones, as a new process does
		MeasureDataManager.getInstance(AC.context).release();
		ReflectionHelpers.setStaticField(DBManager.class, "instance", null);
		AC.accountMgr().sendVerifyCode(name, 3, null);
		idle();
		AC.accountMgr().register(name, "", password, "", loggedCode(name), null);
		final List<ACUserInfo> info = new ArrayList<ACUserInfo>();
		AC.accountMgr().login(name, password, new PayloadCallback<ACUserInfo>() {
			@Override
			public void success(ACUserInfo result) {
				info.add(result);
			}

			@Override
			public void error(ACException e) {
			}
		});
		idle();
		AccountInfo.getInstance().saveAccountInfo(info.get(0));
		AccountInfo.getInstance().saveUserList(new ArrayList<AccountInfo.UserInfo>());
		return AccountInfo.getInstance().getAccountId();
	}

	/** Creates a user (man, 175 cm, born 1990-01-01, target in kg) through NetworkManager and adds it to AccountInfo. */
	public static AccountInfo.UserInfo createUser(String nickname, double targetKg) {
		AccountInfo.UserInfo user = new AccountInfo.UserInfo();
		user.setNickname(nickname);
		user.setGender(AccountInfo.UserInfo.GENDER_MALE);
		user.setHeight(175);
		user.setBirthday("1990-01-01");
		NetworkManager.getInstance().createUser(user, null);
		idle();
		// as the app does: created without a target, which the target screen then updates
		user.setTargetWeight(targetKg);
		NetworkManager.getInstance().updateUserInfoData(user, null);
		idle();
		AccountInfo.getInstance().addUser(user);
		return user;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
