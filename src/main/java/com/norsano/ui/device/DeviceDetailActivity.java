/*
 * Shows one Device passed in the intent, lets the user rename it through a ModifyNameWin popup,
 * and unbinds it after a confirm dialog. Both actions start the loading indicator and call
 * NetworkManager with this activity as the listener. On success the matching callback writes the
 * change to the local "deviceTable", and a successful delete also closes the screen. A failure
 * stops loading and shows a banner for 2000 ms. onCreate must set deviceDetailInfo before
 * prepareView, because prepareView reads it right away.
 */
package com.norsano.ui.device;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradalin.service.ACException;
import com.norsano.R;
import com.norsano.data.db.DBManager;
import com.norsano.data.db.DeviceTableManager;
import com.norsano.data.network.NetworkManager;
import com.norsano.model.Device;
import com.norsano.ui.base.BaseActivity;
import com.norsano.ui.base.BaseTextView;
import com.norsano.ui.base.ButtonImageView;
import com.norsano.ui.base.MyDialog;

/**
 * 设备详情界面
 *
 */
public class DeviceDetailActivity extends BaseActivity implements View.OnClickListener,NetworkManager.IUpdateDeviceListener,NetworkManager.IDeleteDeviceListener{
    /**
     * Intent extra key. DeviceManagerActivity puts the tapped Device under this key, and onCreate
     * reads it back as a Serializable.
     */
    public static final String DEVICE = "device";

    private ButtonImageView backBtn;
    private BaseTextView mDeviceModleText;
    private BaseTextView mDeviceTypeText;
    private BaseTextView mDeviceNameText;
    private BaseTextView cancleEdit;
    private RelativeLayout mDeviceNameRL;
    private Button unBinderBtn;
    private BaseTextView mTitleText, saveEdit;
    /**
     * The device on show. A rename changes its name in place and then sends the whole object to
     * the server.
     */
    private Device deviceDetailInfo;
    /**
     * Kept in a field so that the button listeners in showUnBinderDlg can dismiss it through
     * DeviceDetailActivity.this.dialog, which is assigned before show.
     */
    private MyDialog dialog;

    private RelativeLayout mTipsLayout;
    private TextView mTips;
    private ImageView mTipsIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_manager_device_detail);

        // Must come before prepareView, which reads the name, type and model from this object.
        deviceDetailInfo = (Device) getIntent().getSerializableExtra(DEVICE);

        prepareView();
    }

    private void prepareView() {
        backBtn = (ButtonImageView) findViewById(R.id.base_btn_back);
        mTitleText = (BaseTextView) findViewById(R.id.base_titile);
        mTitleText.setText(deviceDetailInfo.getName());
        backBtn.setOnClickListener(this);
        mDeviceModleText = (BaseTextView) findViewById(R.id.device_detail_device_model);
        mDeviceTypeText = (BaseTextView) findViewById(R.id.device_detail_device_type);
        mDeviceNameText = (BaseTextView) findViewById(R.id.device_detail_device_name);
        mDeviceNameRL = (RelativeLayout) findViewById(R.id.device_detail_device_name_RL);
        unBinderBtn = (Button) findViewById(R.id.device_manager_unbindBtn);
        unBinderBtn.setOnClickListener(this);
        // A null type or the value "5" gets a fixed label. Any other type keeps whatever text the
        // layout already has.
        if (deviceDetailInfo.getType() == null || deviceDetailInfo.getType().equals("5")) {
            mDeviceTypeText.setText("智能体脂秤");
        }

        // A missing model falls back to a fixed model string.
        if (deviceDetailInfo.getModel() != null) {
            mDeviceModleText.setText(deviceDetailInfo.getModel());
        } else {
            mDeviceModleText.setText("iF940BV");
        }
        mDeviceNameText.setText(deviceDetailInfo.getName());
        // Tapping the name row opens the rename popup through onClick.
        mDeviceNameRL.setOnClickListener(this);

        mTipsLayout = (RelativeLayout)findViewById(R.id.layout_my_device_detail_tips);
        mTips = (TextView)findViewById(R.id.my_device_detail_tips_content);
        mTipsIcon = (ImageView) findViewById(R.id.my_device_detail_tips_icon);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.base_btn_back:
                finish();
                break;
            case R.id.device_detail_device_name_RL:
                showModifyWin();
                break;
            case R.id.device_manager_unbindBtn:
                showUnBinderDlg();
                break;
            default:
                break;
        }
    }

    private void showModifyWin() {
        // The device_detail_info view is passed as the anchor. ModifyNameWin draws a snapshot of
        // it and blurs it as the popup background.
        ModifyNameWin modify = new ModifyNameWin(DeviceDetailActivity.this, findViewById(R.id.device_detail_info));
        // The popup is preloaded from the shown text, which prepareView filled from
        // deviceDetailInfo.
        modify.setDeviceName(mDeviceNameText.getText().toString());
        modify.setModifyName(new IModifyName() {

            @Override
            public void complementSetting(String result) {
                // Screen and object are updated at save time, before the server replies.
                // onUpdateDeviceSuccess then stores what the server returns.
                mDeviceNameText.setText(result);
                deviceDetailInfo.setName(result);
                startLoading("");
                NetworkManager.getInstance().updateDevice(deviceDetailInfo, DeviceDetailActivity.this);
            }
        });
        modify.show();
    }

    private void showUnBinderDlg() {
        MyDialog.Builder builder = new MyDialog.Builder(DeviceDetailActivity.this);
        // Custom dialog body: only the title is used, and the message view is hidden.
        View view = LayoutInflater.from(DeviceDetailActivity.this).inflate(R.layout.common_dialog_view, null);
        TextView mTitle = (TextView) view.findViewById(R.id.title);
        TextView mMessage = (TextView) view.findViewById(R.id.message);
        mTitle.setText(R.string.device_manager_unbind_dialog_title_txt);
        mMessage.setVisibility(View.GONE);
        builder.setContentView(view);
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startLoading("");
                // The request is sent before the dialog closes. The outcome arrives later in
                // onDeleteDeviceSuccess or onDeleteDeviceFailed.
                NetworkManager.getInstance().deleteDevice(deviceDetailInfo, DeviceDetailActivity.this);
                DeviceDetailActivity.this.dialog.dismiss();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DeviceDetailActivity.this.dialog.dismiss();
            }
        });
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void onUpdateDeviceSuccess(Device device) {
        DeviceTableManager deviceTableManager = (DeviceTableManager) DBManager.getInstance(
                getApplicationContext()).getTableManager("deviceTable");
        // The local row is written from the Device the server returned, not from deviceDetailInfo.
        deviceTableManager.updateDevice(device);
        stopLoading();
    }

    @Override
    public void onUpdateDeviceFailed(ACException e) {
        stopLoading();
        showErrorTip(R.string.network_error);
    }

    @Override
    public void onDeleteDeviceSuccess(Device device) {
        DeviceTableManager deviceTableManager = (DeviceTableManager) DBManager.getInstance(
                getApplicationContext()).getTableManager("deviceTable");
        deviceTableManager.deleteDevice(deviceDetailInfo);
        stopLoading();
        // Closing returns to DeviceManagerActivity, whose onResume reloads its list from the same
        // table.
        finish();
    }

    @Override
    public void onDeleteDeviceFailed(ACException e) {
        stopLoading();
        showErrorTip(R.string.network_error);
    }


    /**
     * Shows the error banner with the given string resource. The same color goes to the banner and
     * to setOccupyColor.
     */
    private void showErrorTip(int contentId){
        mTipsLayout.setVisibility(View.VISIBLE);
        mTipsLayout.setBackgroundColor(Color.parseColor("#a33f3f"));
        mTipsIcon.setImageResource(R.drawable.login_failed_icon);
        mTips.setText(contentId);
        setOccupyColor(Color.parseColor("#a33f3f"));

        // Posted on the banner view to hide it again after 2000 ms and reset the occupy color to
        // transparent. If a second error arrives in that time, the first scheduled hide still
        // fires.
        mTipsLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTipsLayout.setVisibility(View.GONE);
                setOccupyColor(Color.TRANSPARENT);
            }
        }, 2000);
    }

}
