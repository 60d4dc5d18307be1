/*
 * Input row for a verification code, with a send button beside it. The button starts disabled
 * until the owner enables it. A press is only forwarded to the ISendVcodeListener, which calls
 * startCountDown() once a code is sent. During the countdown the button shows the remaining
 * seconds and stays disabled, and isCountingDown() lets the owner avoid re-enabling it. When the
 * timer ends the button shows the resend text and is enabled again.
 */
package com.norsano.ui.login;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsano.R;
import com.norsano.ui.base.BaseEditText;

public class VcodeEditView extends LinearLayout implements View.OnClickListener {
    /**
     * Countdown length in seconds; the timer below runs COUNTDOWN * 1000 ms and ticks every 1000
     * ms.
     */
    private static final int COUNTDOWN = 60;
    private BaseEditText mEditText;
    private TextView mSend;

    private boolean mIsCountDown;
    private CountDownTimer mCountDownTimer;

    private ISendVcodeListener mListener;

    public VcodeEditView(Context context) {
        super(context);
        initViews();
        initCountDownTimer();
    }

    public VcodeEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        initCountDownTimer();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.vcode_edit_item, this, true);
        mEditText = (BaseEditText) findViewById(R.id.edit_item_edit);
        mEditText.setHint(getResources().getString(R.string.vcode_hint));
        mEditText.setHintTextColor(Color.parseColor("#66ffffff"));

        mSend = (TextView) findViewById(R.id.edit_item_right_text);
        mSend.setVisibility(VISIBLE);
        mSend.setText(R.string.send_vcode);
        mSend.setOnClickListener(this);
        mSend.setEnabled(false);
    }

    private void initCountDownTimer() {
        mCountDownTimer = new CountDownTimer(COUNTDOWN * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the remainder, so 59870 ms left shows "59s".
                int second = (int) (millisUntilFinished / 1000);
                mSend.setText(second + "s");
            }

            @Override
            public void onFinish() {
                mSend.setText(R.string.resend_vcode);
                mSend.setEnabled(true);
                // Clearing the flag hands control of the button back to the owner's text watcher.
                mIsCountDown = false;
            }
        };

    }

    public String getEditContent() {
        return mEditText.getText().toString();
    }

    @Override
    public void onClick(View v) {
        if (v == mSend) {
            // Without a listener a press does nothing.
            if (mListener != null) {
                mListener.requestSendVcode();
            }
        }
    }

    public void startCountDown() {
        // Shows the full count at once, before the timer's first tick.
        mSend.setText(COUNTDOWN + "s");
        mSend.setEnabled(false);
        mIsCountDown = true;
        mCountDownTimer.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The screen is gone: the timer no longer holds this view or its activity.
        mCountDownTimer.cancel();
    }

    public void setSendButtonEnable(boolean enable){
        mSend.setEnabled(enable);
    }

    /**
     * True from startCountDown() until onFinish(); cancelling the timer on detach leaves the flag
     * as it is.
     */
    public boolean isCountingDown(){
        return mIsCountDown;
    }

    public void setTextWatcher(TextWatcher textWatcher) {
        mEditText.addTextChangedListener(textWatcher);
    }

    public void setSendVcodeListener(ISendVcodeListener l) {
        mListener = l;
    }

    public interface ISendVcodeListener {
        public void requestSendVcode();
    }
}
