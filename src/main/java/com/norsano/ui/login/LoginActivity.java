/*
 * Sign-in screen built on the shared edit form: it prefills the last saved username and password,
 * enables the login button only while both are non-empty, and on confirm logs in through the cloud
 * account manager. A successful login saves the account, fetches the user list through
 * NetworkManager and then chooses the next screen in the list callback: personal data entry when
 * the account has no users, otherwise the main screen, after first fetching latest measurement
 * data from the server when neither a local device nor a locally stored measurement exists.
 * Failures show an error banner and keep the user here.
 */
package com.norsano.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACUserInfo;
import com.norsano.R;
import com.norsano.constains.IFitScaleConstains;
import com.norsano.data.db.DBManager;
import com.norsano.data.db.DeviceTableManager;
import com.norsano.data.network.NetworkManager;
import com.norsano.model.AccountInfo;
import com.norsano.model.Device;
import com.norsano.model.MeasureInfo;
import com.norsano.setting.IFitScaleSettings;
import com.norsano.ui.BoundDeviceActivity;
import com.norsano.ui.main.MainActivity;
import com.norsano.ui.personal.PersonalDataActivity;
import com.norsano.utils.UIUtils;

import java.io.File;
import java.util.List;

public class LoginActivity extends BaseEditActivity implements View.OnClickListener, TextWatcher, 
        NetworkManager.IGetUserListListener, NetworkManager.IGetAllMeasureDataListener {
    
    private UsernameEditView mUserNameEdit;
    private PasswordEditView mPasswordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mTitleLayout.setVisibility(View.GONE);
        mLogo.setVisibility(View.VISIBLE);
        
        mUserNameEdit = new UsernameEditView(this);
        mPasswordEdit = new PasswordEditView(this);
        
        // Watchers are attached before the prefill below, so each setEditContent call already runs
        // afterTextChanged: after the username alone confirm stays disabled, and after the
        // password it becomes enabled.
        mUserNameEdit.setTextWatcher(this);
        mPasswordEdit.setTextWatcher(this);
        
        mEditLayout.addView(mUserNameEdit);
        mEditLayout.addView(mPasswordEdit);
        
        mConfirm.setText(R.string.login);
        
        mBottomButtonsLayout.setVisibility(View.VISIBLE);
        mBottomLeftButton.setText(R.string.forget_password);
        mBottomRightButton.setText(R.string.user_register);
        
        // Places the input rows under the now visible logo with a 48 dp top margin converted to
        // pixels.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mEditLayout.getLayoutParams();
        lp.addRule(RelativeLayout.BELOW, R.id.edit_base_logo);
        lp.topMargin= UIUtils.dip2px(this, 48);
        mEditLayout.setLayoutParams(lp);
        
        boolean empty;
        String userName = IFitScaleSettings.Login.getString("LAST_LOGIN_USER_NAME");
        String password = IFitScaleSettings.Login.getString("LAST_LOGIN_PASSWORD");
        // Prefill happens only when both values were saved; one without the other leaves both
        // fields empty.
        empty = TextUtils.isEmpty(userName) || TextUtils.isEmpty(password);
        
        if(!empty) {
            mUserNameEdit.setEditContent(userName);
            mPasswordEdit.setEditContent(password);
            
            // Moves each cursor to the end of the prefilled text.
            mUserNameEdit.getEditText().setSelection(userName.length());
            mPasswordEdit.getEditText().setSelection(password.length());
        }
    }
    
    @Override
    protected void handleLogOff() {
    }
    
    @Override
    public void onClick(View v) {
        // Back is not handled here because the title bar holding it is hidden in onCreate.
        if(v == mConfirm) {
            hideTips();
            login();
        } else if(v == mBottomLeftButton) {
            // Login stays on the stack under the reset screen, unlike the register path, which
            // finishes it.
            Intent intent = new Intent(this, ResetPasswordActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else if(v == mBottomRightButton) {
            Intent intent = new Intent(this,  RegisterActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
    }
    
    private void login() {

        final String userName = mUserNameEdit.getEditContent();

        final String password = mPasswordEdit.getEditContent();

        AC.accountMgr().login(userName, password, new PayloadCallback<ACUserInfo>() {

            @Override
            public void success(ACUserInfo accountInfo) {
                AccountInfo.getInstance().saveAccountInfo(accountInfo);
                // Stored credentials and ACCOUNT_ID are rewritten only when the username or
                // password differs from what was saved, so a repeat login with the same values
                // keeps the saved ACCOUNT_ID untouched.
                if (!userName.equals(IFitScaleSettings.Login.getString("LAST_LOGIN_USER_NAME"))
                        || !password.equals(IFitScaleSettings.Login.getString("LAST_LOGIN_PASSWORD"))) {
                    IFitScaleSettings.Login.setString("LAST_LOGIN_USER_NAME",userName);
                    IFitScaleSettings.Login.setString("LAST_LOGIN_PASSWORD",password);
                    IFitScaleSettings.Login.setString("ACCOUNT_ID",""+accountInfo.getUserId());
                }
                // Continues in onQueryUserListSuccess or onQueryUserListFailed, since this
                // activity is the listener passed to NetworkManager.
                getUserList();
            }

            @Override
            public void error(ACException exception) {
                // Error codes of 3000 and above are reported as wrong credentials; any lower code,
                // for example 1000, is reported as a network error.
                if (exception.getErrorCode() >= 3000) {
                    showErrorTips(R.string.wrong_username_or_password);
                } else {
                    showErrorTips(R.string.network_error);
                }
            }
        });
    }
    
    private void getUserList() {
        NetworkManager.getInstance().getAllUsers(this);
    }

    protected void gotoMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    private boolean checkUserName(String userName) {
        return !TextUtils.isEmpty(userName);
    }

    private boolean checkPassword(String password) {
        return !TextUtils.isEmpty(password);
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        hideTips();
        String userName = mUserNameEdit.getEditContent();
        String password = mPasswordEdit.getEditContent();

        mConfirm.setEnabled(checkUserName(userName) && checkPassword(password));
    }

    @Override
    public void onQueryUserListSuccess(List<AccountInfo.UserInfo> userList) {
        // A null or empty list means the account has no users yet, so it goes to personal data
        // entry; the main screen is reached only when the list has at least one user.
        if (userList != null && userList.size() > 0) {
            AccountInfo.getInstance().saveUserList(userList);
            checkHeadPortrait(userList);
            // Local devices come from the database table named deviceTable; any stored device is
            // enough to open the main screen without fetching measurements.
            List<Device> devices = ((DeviceTableManager)DBManager.getInstance(this)
                    .getTableManager("deviceTable")).queryAllDevice();
            if (null != devices && devices.size() > 0) {
                gotoMain();
            } else {
                if (hasLocalData(userList)) {
                    gotoMain();
                } else {
                    //从服务器获取测量数据
                    NetworkManager.getInstance().getAllLatestMeasureData(this);
                }
            }
        } else {
            editUserInfo();
        }
    }

    /**
     * Returns true at the first user whose latest measurement is found in shared preferences, and
     * false for an empty list or when none has one.
     */
    private boolean hasLocalData(List<AccountInfo.UserInfo> userList) {
        for(AccountInfo.UserInfo userInfo: userList) {
            MeasureInfo measureInfo = MeasureInfo.getLatestMeasureInfoFromSharePreference(userInfo.getUserId());
            if (null != measureInfo) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onQueryUserListFailed(ACException exception) {
        // The login itself succeeded, but the user stays on this screen with the network error
        // banner.
        showErrorTips(R.string.network_error);
    }


    private void editUserInfo() {
        Intent intent = new Intent(LoginActivity.this, PersonalDataActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(IFitScaleConstains.KEY_FROM, IFitScaleConstains.FROM_REGISTER);
        startActivity(intent);
        finish();
        return;
    }

    private void boundDevice() {
        Intent intent = new Intent(LoginActivity.this, BoundDeviceActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(IFitScaleConstains.KEY_FROM, IFitScaleConstains.FROM_REGISTER);
        startActivity(intent);
        finish();
        return;
    }
    
    @Override
    public void onQueryAllMeasureDataSuccess(List<MeasureInfo> measureInfo) {
        if (null != measureInfo && measureInfo.size() > 0) {
            gotoMain();
        } else {
            gotoMain();
        }
    }

    @Override
    public void onQueryAllMeasureDataFailed(ACException exception) {
        // A failed measurement fetch still opens the main screen rather than showing an error.
        gotoMain();
    }

    /**
     * For each user, deletes any existing portrait file and starts a download when the user has a
     * portrait URL; users without one end up with no local file. Downloads run asynchronously and
     * are not waited for, so navigation may happen before they finish, and failures are only
     * logged.
     */
    private void checkHeadPortrait(List<AccountInfo.UserInfo> userList) {
        for (AccountInfo.UserInfo userinfo : userList) {
            // The file name joins the portrait directory, account id, user id and portrait name
            // with no separator between them.
            File portrait = new File(IFitScaleConstains.PORTRAIT_PATH+AccountInfo.getInstance().getAccountId()+userinfo.getUserId()+IFitScaleConstains.PORTRAIT_NAME);
            if(portrait.exists()) {
                portrait.delete();
            }

            String url = null;
            if (!TextUtils.isEmpty(userinfo.getPortraitDownloadUrl())) {
                url = userinfo.getPortraitDownloadUrl();
                AC.fileMgr().downloadFile(portrait, url, 0, null, new VoidCallback(){
                    @Override
                    public void success() {
                    }

                    @Override
                    public void error(ACException exception) {
                        Log.e("xiaoyu","LoginActivity------downloadPortrait error errorcode = "+exception.getErrorCode()+" message = "+exception.getMessage());
                    }
                });
            }
        }
    }
}
