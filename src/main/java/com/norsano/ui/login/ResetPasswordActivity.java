/*
 * Screen for resetting a forgotten password. Three input rows are added to the layout inherited
 * from BaseEditActivity: user name, verification code and new password. Every edit re-validates
 * the rows locally to enable the send-code and confirm buttons. Confirm starts a chain of three
 * account-manager requests, each started only from the success callback of the one before: code
 * check, user-existence check, then the reset. Any failure stops the chain with an error tip;
 * success shows a tip and closes the screen two seconds later.
 */
package com.norsano.ui.login;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACUserInfo;
import com.norsano.R;
import com.norsano.utils.UIUtils;

import java.util.regex.Pattern;

public class ResetPasswordActivity extends BaseEditActivity implements View.OnClickListener, TextWatcher, VcodeEditView.ISendVcodeListener {
    /**
     * Eleven digits with a leading 1, so "13800000000" passes, while a ten-digit number or one
     * starting with 2 fails.
     */
    private static final String mPhoneNumPattern = "^[1][0-9]{10}$";
    private static final String mEmailPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
    /**
     * Pattern.matches must match the whole string, so even without anchors this means 6 to 18
     * ASCII letters or digits: "abc123" passes, "abc12" (too short) and "abc-123" (hyphen) fail.
     */
    private static final String mPasswordPattern = "[a-zA-Z0-9]{6,18}";

    private UsernameEditView mUserNameEdit;
    private VcodeEditView mVcodeEdit;
    private PasswordEditView mPasswordEdit;

    /**
     * Only carries the delayed finish after a successful reset.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLogo.setVisibility(View.GONE);
        mTitle.setText(R.string.forget_password);

        mUserNameEdit = new UsernameEditView(this);
        mPasswordEdit = new PasswordEditView(this);
        mVcodeEdit = new VcodeEditView(this);

        // One watcher serves all three rows, so any edit reruns afterTextChanged over every field.
        mUserNameEdit.setTextWatcher(this);
        mVcodeEdit.setTextWatcher(this);
        mVcodeEdit.setSendVcodeListener(this);
        mPasswordEdit.setTextWatcher(this);

        mPasswordEdit.setHint(getString(R.string.password_hint));


        mEditLayout.addView(mUserNameEdit);
        mEditLayout.addView(mVcodeEdit);
        mEditLayout.addView(mPasswordEdit);

        mConfirm.setText(R.string.reset_password);


        mBottomSingleButton.setVisibility(View.VISIBLE);

        UIUtils.setSpannableText(mBottomSingleButton,new String[]{getString(R.string.register_has_accourt), getString(R.string.login)},
                new int[]{R.style.white_17_60, R.style.white_17});
    }

    @Override
    public void onClick(View v) {
        if (v == mBack) {
            onBackPressed();
        } else if (v == mConfirm) {
            hideTips();
            checkVcode();
        } else if (v == mBottomSingleButton) {
            onBackPressed();
        }
    }


    /**
     * First step of the confirm chain. A false answer is reported as an invalid code, and a failed
     * request as a network error.
     */
    private void checkVcode() {
        String userName = mUserNameEdit.getEditContent();
        String verifyCode = mVcodeEdit.getEditContent();
        AC.accountMgr().checkVerifyCode(userName, verifyCode, new PayloadCallback<Boolean>() {
            @Override
            public void success(Boolean aBoolean) {
                if (aBoolean) {
                    checkUsernameExist();
                } else {
                    showErrorTips(R.string.register_invalid_vcode);
                }
            }

            @Override
            public void error(ACException e) {
                showErrorTips(R.string.network_error);
            }
        });
    }

    /**
     * Reached only after the server accepted the code. The name is read again here, so text edited
     * while the first request was pending is what gets checked.
     */
    private void checkUsernameExist() {
        String userName = mUserNameEdit.getEditContent();
        AC.accountMgr().checkExist(userName, new PayloadCallback<Boolean>() {
            @Override
            public void success(Boolean aBoolean) {
                if (aBoolean) {
                    resetPassword();
                } else {
                    showErrorTips(R.string.reset_password_username_not_exist);
                }
            }

            @Override
            public void error(ACException e) {
                showErrorTips(R.string.network_error);
            }
        });
    }

    /**
     * Sends the name, new password and code as they stand at this moment; the returned user info
     * is not used.
     */
    private void resetPassword() {
        String userName = mUserNameEdit.getEditContent();
        String password = mPasswordEdit.getEditContent();
        String verifyCode = mVcodeEdit.getEditContent();
        AC.accountMgr().resetPassword(userName, password, verifyCode, new PayloadCallback<ACUserInfo>() {
            @Override
            public void success(ACUserInfo acUserInfo) {
                showSuccessTips(R.string.reset_password_success);
                // The two-second delay lets the success tip be seen before mFinishRunnable closes
                // the screen.
                mHandler.postDelayed(mFinishRunnable,2000);
            }

            @Override
            public void error(ACException e) {
                showErrorTips(R.string.network_error);
            }
        });
    }

    /**
     * Local check only: any non-empty code counts, and the real check is the server call in
     * checkVcode().
     */
    private boolean checkVcode(String vCode) {
        return !TextUtils.isEmpty(vCode);
    }

    /**
     * Accepts an email address or an eleven-digit number starting with 1; empty text returns false
     * before any regex runs.
     */
    private boolean checkUserName(String userName) {
        return !TextUtils.isEmpty(userName) && (Pattern.matches(mEmailPattern, userName) || Pattern.matches(mPhoneNumPattern, userName));
    }

    private boolean checkPassword(String password) {
        return !TextUtils.isEmpty(password) && Pattern.matches(mPasswordPattern, password);
    }

    @Override
    public void requestSendVcode() {
        sendVcode();
    }

    private boolean sendVcode() {
        String username = mUserNameEdit.getEditContent();
        // The countdown starts only once the server reports the code sent, so after a failed
        // request the send button stays usable.
        AC.accountMgr().sendVerifyCode(username, 3, new VoidCallback() {
            @Override
            public void success() {
                Log.d("RegisterActivity", "sendVerifyCode success");
                mVcodeEdit.startCountDown();
                showSuccessTips(R.string.register_send_vcode_success);
            }

            @Override
            public void error(ACException e) {
                showErrorTips(R.string.register_send_vcode_failed);
            }
        });
        return true;
    }


    private Runnable mFinishRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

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
        // While the countdown runs, typing never re-enables the send button; VcodeEditView clears
        // the flag when the countdown ends.
        if(!mVcodeEdit.isCountingDown()){
            mVcodeEdit.setSendButtonEnable(checkUserName(userName));

        }

        // Confirm needs all three local checks to pass; whether the code is right is decided only
        // by the server chain.
        mConfirm.setEnabled(checkUserName(userName) && checkPassword(password) && checkVcode(vcode));
    }
}
