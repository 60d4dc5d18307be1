/*
 * Empty-state screen with a title, a back button and an add button. The add button opens
 * BoundDeviceActivity and closes this screen, so returning from binding skips it.
 */
package com.norsano.ui.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.norsano.R;
import com.norsano.ui.BoundDeviceActivity;
import com.norsano.ui.base.BaseActivity;
import com.norsano.ui.base.BaseTextView;
import com.norsano.ui.base.ButtonImageView;

/**
 * 设备界面
 *
 */
public class DeviceManagerGuideActivity extends BaseActivity implements View.OnClickListener {

    private ButtonImageView backBtn;
    private ImageView addDeviceBtn;
    private BaseTextView mTitleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_manage_guide);

        backBtn = (ButtonImageView) findViewById(R.id.base_btn_back);
        mTitleText = (BaseTextView) findViewById(R.id.base_titile);
        mTitleText.setText(R.string.device_manage);
        addDeviceBtn = (ImageView) findViewById(R.id.base_right_btn);
        addDeviceBtn.setBackgroundResource(R.drawable.add);
        addDeviceBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
        addDeviceBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_btn_back:
                finish();
                break;
            // The listener sits on the image itself, whereas DeviceManagerActivity listens on the
            // surrounding layout.
            case R.id.base_right_btn:
                Intent intent = new Intent(this, BoundDeviceActivity.class);
                startActivity(intent);
                // Finishing here takes this screen off the back stack.
                finish();
                break;

            default:
                break;
        }
    }

}
