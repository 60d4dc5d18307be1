/*
 * Base screen for the login-style forms: onCreate inflates a shared layout holding a title bar,
 * logo, a container for input rows, a confirm button and two bottom-button variants, caches each
 * view in a field and sends every button's clicks to this activity's onClick, which subclasses
 * supply. Subclasses call super.onCreate first, then show or hide the parts they need and add
 * their rows to mEditLayout. Confirm starts disabled, so subclasses enable it from their own input
 * checks. showSuccessTips and showErrorTips raise a coloured banner that hides itself after two
 * seconds, and hideTips clears it at once.
 */
package com.norsano.ui.login;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsano.R;
import com.norsano.ui.base.BaseActivity;

/**
 * Declares View.OnClickListener without implementing onClick, so every concrete subclass must
 * supply it; the five buttons registered in onCreate all report to that one method.
 */
public abstract class BaseEditActivity extends BaseActivity implements View.OnClickListener{

    protected RelativeLayout mTitleLayout;
    protected TextView mTitle;
    protected ImageView mBack;
    protected ImageView mLogo;
    protected LinearLayout mEditLayout;
    protected TextView mConfirm;
    protected TextView mBottomSingleButton;
    protected RelativeLayout mBottomButtonsLayout;
    protected TextView mBottomLeftButton;
    protected TextView mBottomRightButton;
    /**
     * The tip views stay private, so subclasses reach them only through the show and hide methods
     * below.
     */
    private RelativeLayout mTipsLayout;
    private TextView mTips;
    private ImageView mTipsIcon;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.setContentView(R.layout.activity_base_edit);
        setBackgroundColor(Color.parseColor("#2a2a2a"));
        
        mTitleLayout = (RelativeLayout) this.findViewById(R.id.edit_base_title_layout);
        mTitle = (TextView) this.findViewById(R.id.edit_base_title);
        mBack = (ImageView) this.findViewById(R.id.edit_base_back);
        mTipsLayout = (RelativeLayout) this.findViewById(R.id.edit_base_tips_layout);
        mTips = (TextView) this.findViewById(R.id.edit_base_tips_content);
        mTipsIcon = (ImageView) this.findViewById(R.id.edit_base_tips_icon);
        mLogo = (ImageView) this.findViewById(R.id.edit_base_logo);
        mEditLayout = (LinearLayout) this.findViewById(R.id.edit_base_edit_layout);
        mConfirm = (TextView) this.findViewById(R.id.edit_base_confirm);
        
        mBottomSingleButton = (TextView) this.findViewById(R.id.edit_base_buttom_single);
        mBottomButtonsLayout = (RelativeLayout) this.findViewById(R.id.edit_base_buttom_layout);
        mBottomLeftButton = (TextView) this.findViewById(R.id.edit_base_buttom_left);
        mBottomRightButton = (TextView) this.findViewById(R.id.edit_base_buttom_right);
        
        mBack.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
        
        mBottomSingleButton.setOnClickListener(this);
        mBottomLeftButton.setOnClickListener(this);
        mBottomRightButton.setOnClickListener(this);
        
        mConfirm.setEnabled(false);
    }
    
    protected void showSuccessTips(int content) {
        mTipsLayout.setVisibility(View.VISIBLE);
        mTipsLayout.setBackgroundColor(Color.parseColor("#3f3f3f"));
        mTipsIcon.setImageResource(R.drawable.login_success_icon);
        mTips.setText(content);
        this.setOccupyColor(Color.parseColor("#3f3f3f"));

        // The pending hide runs on the view's message queue after 2000 ms and also resets to
        // transparent the occupy colour set just above.
        mTipsLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                mTipsLayout.setVisibility(View.GONE);
                BaseEditActivity.this.setOccupyColor(Color.TRANSPARENT);
            }
        }, 2000);
    }
    
    protected void showErrorTips(int content) {
        mTipsLayout.setVisibility(View.VISIBLE);
        mTipsLayout.setBackgroundColor(Color.parseColor("#a33f3f"));
        mTipsIcon.setImageResource(R.drawable.login_failed_icon);
        mTips.setText(content);
        this.setOccupyColor(Color.parseColor("#a33f3f"));

        mTipsLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                mTipsLayout.setVisibility(View.GONE);
                BaseEditActivity.this.setOccupyColor(Color.TRANSPARENT);
            }
        }, 2000);
    }
    
    /**
     * Hides the banner at once without touching the occupy colour; subclasses call it whenever the
     * user edits input or presses confirm.
     */
    protected void hideTips() {
        mTipsLayout.setVisibility(View.GONE);
    }
}
