/*
 * Registration screen: the user enters an email or mobile number, requests a verification code,
 * then enters the code and a password. Requesting a code first checks that the username is not
 * taken, then sends the code and starts the code row's countdown. Confirm runs a chain of cloud
 * calls, verifying the code, registering, then logging in, each step starting only when the
 * previous one succeeds, and ends on personal data entry after clearing old profile data and
 * saving the new credentials. Back, the bottom link and the system back key all return to the
 * login screen.
 */
package com.norsano.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACUserInfo;
import com.norsano.R;
import com.norsano.constains.IFitScaleConstains;
import com.norsano.model.AccountInfo;
import com.norsano.setting.IFitScaleSettings;
import com.norsano.ui.personal.PersonalDataActivity;
import com.norsano.utils.UIUtils;

import java.util.regex.Pattern;

public class RegisterActivity extends BaseEditActivity implements View.OnClickListener, TextWatcher, 
        VcodeEditView.ISendVcodeListener {
    
    /**
     * Email rule: letters, digits, underscore, hyphen or dot before @, then dotted labels or a
     * bracketed numeric prefix, ending in 2 to 4 letters or 1 to 3 digits, with an optional
     * closing bracket.
     */
    private static final String mEmailPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
    /**
     * Passwords are 6 to 18 letters or digits and nothing else; Pattern.matches checks the whole
     * string.
     */
    private static final String mPasswordPattern = "[a-zA-Z0-9]{6,18}";
    /**
     * Phone numbers are exactly 11 digits beginning with 1.
     */
    private static final String mPhoneNumPattern = "^[1][0-9]{10}$";
    
    private UsernameEditView mUserNameEdit;
    private PasswordEditView mPasswordEdit;
    private VcodeEditView mVcodeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mLogo.setVisibility(View.GONE);
        mTitle.setText(R.string.register);
        
        mUserNameEdit = new UsernameEditView(this);
        mPasswordEdit = new PasswordEditView(this);
        mVcodeEdit = new VcodeEditView(this);
        
        mUserNameEdit.setTextWatcher(this);
        mVcodeEdit.setTextWatcher(this);
        mVcodeEdit.setSendVcodeListener(this);
        mPasswordEdit.setTextWatcher(this);
        
        mEditLayout.addView(mUserNameEdit);
        mEditLayout.addView(mVcodeEdit);
        mEditLayout.addView(mPasswordEdit);
        
        mConfirm.setText(R.string.register);
        
        mBottomSingleButton.setVisibility(View.VISIBLE);
        UIUtils.setSpannableText(mBottomSingleButton, new String[] {
                getString(R.string.register_has_accourt), getString(R.string.login) }, new int[] {
                        R.style.white_17_60, R.style.white_17 });
    }

    @Override
    public void onClick(View v) {
        if(v == mBack) {
            gotoLogin();
        } else if(v == mBottomSingleButton) {
            gotoLogin();
        } else if(v == mConfirm) {
            hideTips();
            checkVcode();
        }
    }
    
    /**
     * Server-side code check; the one-argument checkVcode below only tests that the field is
     * non-empty.
     */
    private void checkVcode() {
        final String userName = mUserNameEdit.getEditContent();
        final String verifyCode = mVcodeEdit.getEditContent();
        AC.accountMgr().checkVerifyCode(userName, verifyCode, new PayloadCallback<Boolean>() {
            
            @Override
            public void success(Boolean aBoolean) {
                if (aBoolean) {
                   register();
                } else {
                    showErrorTips(R.string.register_invalid_vcode);
                }
            }
            
            @Override
            public void error(ACException exception) {
                showErrorTips(R.string.network_error);
            }
        });
    }
    
    private void register() {

        final String userName = mUserNameEdit.getEditContent();
        final String password = mPasswordEdit.getEditContent();
        final String vcode = mVcodeEdit.getEditContent();
        // The username goes into exactly one of the two slots: an input matching the phone rule,
        // for example 13800000000, is sent as phone with an empty email, anything else as email
        // with an empty phone.
        final String email = isPhoneNum(userName) ? "" : userName;
        final String phone = isPhoneNum(userName) ? userName : "";
        
        AC.accountMgr().register(email, phone, password, "", vcode, new PayloadCallback<ACUserInfo>() {
            @Override
            public void success(ACUserInfo userInfo) {
                // 注册成功
                login(userName, password);
            }

            @Override
            public void error(ACException exception) {
               showErrorTips(R.string.network_error);
            }
        });
    }
    
    protected void login(final String userName,final String password) {

        AC.accountMgr().login(userName, password, new PayloadCallback<ACUserInfo>() {

            @Override
            public void success(ACUserInfo userInfo) {
                // Clears any profile left from a previous account before saving the new one, and,
                // unlike LoginActivity, stores the credentials every time.
                AccountInfo.getInstance().clearUserProfile();
                AccountInfo.getInstance().saveAccountInfo(userInfo);
                IFitScaleSettings.Login.setString("LAST_LOGIN_USER_NAME", userName);
                IFitScaleSettings.Login.setString("LAST_LOGIN_PASSWORD", password);
                IFitScaleSettings.Login.setString("ACCOUNT_ID", "" + userInfo.getUserId());

                editUserInfo();
            }

            @Override
            public void error(ACException exception) {
                showErrorTips(R.string.network_error);
            }
        });
    }

    private boolean checkVcode(String vcode) {
        return !TextUtils.isEmpty(vcode);
    }

    private boolean checkUserName(String userName) {
        return !TextUtils.isEmpty(userName)
                && (Pattern.matches(mEmailPattern, userName) || Pattern.matches(mPhoneNumPattern,
                        userName));
    }

    private boolean isPhoneNum(String userName) {
        // Empty or null input is never a phone number.
        return (TextUtils.isEmpty(userName)) ? false : Pattern.matches(mPhoneNumPattern,userName);
    }

    private boolean checkPassword(String password) {
        return !TextUtils.isEmpty(password) && Pattern.matches(mPasswordPattern, password);
    }

    private void gotoLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("from", this.getClass().getName());
        startActivity(intent);
        finish();
    }


    protected void editUserInfo() {
        Intent intent = new Intent(RegisterActivity.this, PersonalDataActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(IFitScaleConstains.KEY_FROM, IFitScaleConstains.FROM_REGISTER);
        startActivity(intent);
        finish();
    }
    
    /**
     * System back goes through gotoLogin, which opens the login screen and finishes this one,
     * instead of only finishing.
     */
    @Override
    public void onBackPressed() {
        gotoLogin();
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
        String vcode = mVcodeEdit.getEditContent();

        // While the code row reports a countdown, its send button is left alone, so typing cannot
        // re-enable it before the countdown ends.
        if (!mVcodeEdit.isCountingDown()) {
            mVcodeEdit.setSendButtonEnable(checkUserName(userName));
        }
        // Confirm needs a valid email or phone, a 6 to 18 character alphanumeric password and a
        // non-empty code.
        mConfirm.setEnabled(checkUserName(userName) && checkPassword(password)
                && checkVcode(vcode));
    }

    @Override
    public void requestSendVcode() {
        checkUsernameExist();
    }
    
    private void checkUsernameExist() {
        final String userName = mUserNameEdit.getEditContent();

        AC.accountMgr().checkExist(userName, new PayloadCallback<Boolean>() {

            @Override
            public void success(Boolean isExist) {
                // An existing username stops the flow with a banner, and no code is sent.
                if (!isExist) {
                    sendVcode();
                } else {
                    showErrorTips(R.string.register_username_exist);
                }
            }

            @Override
            public void error(ACException exception) {
                showErrorTips(R.string.network_error);
            }
        });
    }
    
    private void sendVcode() {
        String username = mUserNameEdit.getEditContent();

        // The countdown starts only after the server confirms the code was sent; a failure shows a
        // banner instead.
        AC.accountMgr().sendVerifyCode(username, 3, new VoidCallback() {

            @Override
            public void success() {
                mVcodeEdit.startCountDown();
                showSuccessTips(R.string.register_send_vcode_success);
            }

            @Override
            public void error(ACException exception) {
                showErrorTips(R.string.register_send_vcode_failed);
            }
        });
    }
}
