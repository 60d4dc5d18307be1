/*
 * Keeps, as a lazily created singleton, the signed-in account id and an in-memory list of UserInfo
 * profiles looked up by userId. The current user's id is saved in preferences under a key prefixed
 * by the account id. The account id must therefore be set, through saveAccountInfo or
 * setAccountId, before the current user is saved or read. UserInfo holds one profile parsed from a
 * cloud message and converts its stored kilogram target weight to the unit and language chosen in
 * the settings.
 */
package com.norsano.model;

import android.util.Log;

import com.bradalin.cloudservice.AC;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACUserInfo;
import com.bradalin.utils.PreferencesUtils;
import com.norsano.constains.IFitScaleConstains;
import com.norsano.setting.IFitScaleSettings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AccountInfo {

    private static AccountInfo mSelf;

    private String accountId = "";

    /**
     * Profiles in insertion order; addUser keeps userId unique, and every lookup goes through
     * getUserIndex.
     */
    private List<UserInfo> mUserInfos = new ArrayList<AccountInfo.UserInfo>();

    /**
     * Returned by getUserNameById when no profile matches the id.
     */
    public static final String USER_NAME_UNKNOWN = "访客";

    /**
     * Creates the single instance on the first call; later calls return that same object.
     */
    public static AccountInfo getInstance() {
        if (mSelf == null) {
            mSelf = new AccountInfo();
        }

        return mSelf;
    }

    public void saveAccountInfo(ACUserInfo info) {
        accountId = String.valueOf(info.getUserId());
        Log.e("dev_log", "saveAccountInfo accountId = " + accountId);
    }

    public void saveUserList(List<AccountInfo.UserInfo> list) {
        // Stores the given list itself, not a copy, so later addUser, updateUser or deleteUser
        // calls also change the caller's list.
        mUserInfos = list;
    }

    public void clearUserProfile() {
        mUserInfos.clear();
    }

    public void saveCurrentUser(String uid) {
        // The key is accountId followed by "currentUser", so each account remembers its own
        // current user.
        PreferencesUtils.putString(AC.context, accountId + "currentUser", uid);
    }

    public String getCurrentUserId() {
        // Falls back to "0" when nothing was saved, which is the id isMainUser treats as the main
        // user.
        return PreferencesUtils.getString(AC.context, accountId + "currentUser", "0");
    }

    public UserInfo getCurrentUser() {
        String uid = PreferencesUtils.getString(AC.context, accountId + "currentUser", "0");
        int index = getUserIndex(uid);
        // Null when the saved id, or the "0" default, is not in the loaded list.
        return index == -1 ? null : mUserInfos.get(index);
    }

    public void addUser(UserInfo user) {
        // A user whose userId is already listed is not added, so the first profile with that id is
        // kept.
        if(getUserIndex(user.userId) == -1) {
            mUserInfos.add(user);
        }
    }

    public void updateUser(UserInfo user) {
        int index = getUserIndex(user.userId);
        if(index >= 0) {
            // Removing and reinserting at the same index keeps the list order; an unknown userId
            // is ignored.
            mUserInfos.remove(index);
            mUserInfos.add(index, user);
        }
    }

    public void deleteUser(UserInfo user) {
        int index = getUserIndex(user.userId);
        if(index >= 0) {
            mUserInfos.remove(index);
        }
    }

    public List<UserInfo> getUserInfoList() {
        // Shallow copy: the returned list can be changed freely, but its UserInfo objects are the
        // stored ones.
        return new ArrayList<AccountInfo.UserInfo>(mUserInfos);
    }

    public String getUserNameById(String id) {
        int index = getUserIndex(id);
        return index >= 0 ? mUserInfos.get(index).nickname : USER_NAME_UNKNOWN;
    }

    public String getAccountId() {
        return accountId;
    }

    public UserInfo getUserInfoById(String id) {
        int index = getUserIndex(id);
        return index >= 0 ? mUserInfos.get(index) : null;
    }

    /**
     * Linear search for the first profile whose userId equals uid. Returns -1 when none matches or
     * the list is null, and every caller checks for -1 before indexing.
     */
    public int getUserIndex(String uid) {
        if (mUserInfos != null) {
            for (int i = 0; i < mUserInfos.size(); i++) {
                if (mUserInfos.get(i).userId.equals(uid)) {
                    return i;
                }
            }
        }

        return -1;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public static class UserInfo implements Serializable {
        private static final long serialVersionUID = 1524990549527556332L;

        public static final int GENDER_MALE = 1;
        public static final int GENDER_FEMALE = 2;

        private String userId;
        private String nickname;
        private int height;
        private int gender;
        private String birthday;
        private String portraitDownloadUrl = "";
        private double targetWeight;

        public UserInfo() {
        }

        /**
         * Copies every field; the Strings are shared, which is harmless because they are
         * immutable.
         */
        public UserInfo(UserInfo other) {
            this.userId = other.userId;
            this.nickname = other.nickname;
            this.height = other.height;
            this.gender = other.gender;
            this.birthday = other.birthday;
            this.portraitDownloadUrl = other.portraitDownloadUrl;
            this.targetWeight = other.targetWeight;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getGender() {
            return gender;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getPortraitDownloadUrl() {
            return portraitDownloadUrl;
        }

        public void setPortraitDownloadUrl(String portraitDownloadUrl) {
            this.portraitDownloadUrl = portraitDownloadUrl;
        }

        public double getTargetWeight() {
            // Both settings have defaults, so unset preferences count as jin and English.
            int unit = IFitScaleSettings.Unit.getInt("WEIGHT_UNIT", IFitScaleConstains.UNIT_JIN);
            int language = IFitScaleSettings.Unit.getInt("LANGUAGE", IFitScaleConstains.LANGUAGE_ENGLISH);
            // Only the jin unit setting converts. With English, 60 kg becomes 132.276; with other
            // languages it becomes 120. Any other unit returns kilograms unchanged.
            if (IFitScaleConstains.UNIT_JIN == unit) {
                if (IFitScaleConstains.LANGUAGE_ENGLISH == language) {
                    return targetWeight * 2.2046; //公斤转为磅
                }
                return targetWeight * 2.0; //公斤转为斤
            }
            return targetWeight;
        }

        /**
         * The stored target in kilograms, whatever the unit setting.
         */
        public double getTargetWeightKg() {
            return targetWeight;
        }

        public void setTargetWeight(double targetWeight) {
            this.targetWeight = targetWeight;
        }

        /**
         * The main user has id "0", the same value getCurrentUserId falls back to.
         */
        public boolean isMainUser() {
            return "0".equals(userId);
        }

        public static boolean isMainUser(String uid) {
            return "0".equals(uid);
        }

        /**
         * Returns null, not an empty list, when the message has no "userList" or it is empty. The
         * uid is read as a long and kept as a string to match the ids AccountInfo looks up.
         * target_weight is kept as received and treated as kilograms by getTargetWeightKg.
         */
        public static List<UserInfo> parseUserInfoFromACMsg(ACMsg msg) {
            List<UserInfo> list = null;
            List<ACObject> uList = msg.getList("userList");
            if (uList != null && uList.size() > 0) {
                list = new ArrayList<>(uList.size());
                for (ACObject obj : uList) {
                    UserInfo user = new UserInfo();
                    user.userId = String.valueOf(obj.getLong("uid"));
                    user.portraitDownloadUrl = obj.getString("img_url");
                    user.nickname = obj.getString("name");
                    user.birthday = obj.getString("birth");
                    user.gender = obj.getInt("gender");
                    user.height = obj.getInt("height");
                    user.targetWeight = obj.getDouble("target_weight");
                    list.add(user);
                }
            }
            return list;
        }
    }
}
