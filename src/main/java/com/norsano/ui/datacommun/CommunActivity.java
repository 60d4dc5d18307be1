/*
 * Runs the offline sync that pulls stored records from the scale, driven by broadcast actions. The
 * receiver is registered in onCreate before the confirmation dialog opens, and the sync is started
 * only when the user confirms. Each incoming action either switches between the spinning loading
 * panel and one of three error panels, or delivers one record. A record is kept, as its string
 * form, only if it belongs to a known user and is valid; each kept record is also rebroadcast
 * within the app. On the finish action, or on cancel with records kept, the list goes to
 * DataCommunActivity, and onDestroy cancels the sync and unregisters the receiver.
 */
package com.norsano.ui.datacommun;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsano.R;
import com.norsano.data.device.DeviceManager;
import com.norsano.model.AccountInfo;
import com.norsano.model.MeasureInfo;
import com.norsano.ui.base.BaseActivity;
import com.norsano.ui.dialog.ComplexDialog;

import java.util.ArrayList;

/**
 * 活动描述：离线数据同步，从秤端获取历史数据
 */
public class CommunActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBack;
    private View mLoadingLayout;
    private ImageView mLoadingImg;
    private TextView mLoadingText;
    private TextView mLoadingCancel;
    private LinearLayout mErrorLayout;
    private TextView mErrorTitle;
    private TextView mErrorDescription;
    private ImageView mErrorImage;

    private RotateAnimation mAnimation;
    private BroadcastReceiver mReceiver;
    /**
     * Keeps the toString() form of each accepted record in arrival order; its size decides whether
     * cancel closes the screen or hands the records on.
     */
    private ArrayList<String> mCommunDataList = new ArrayList<>();
    //提示dialog
    private ComplexDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commun);
        setBackgroundColor(Color.parseColor("#2a2a2a"));

        findViews();
        // Registering here, before the dialog can start the sync, means every broadcast sent after
        // the user confirms has a receiver.
        registerReceiver();

        // Nothing is requested from the device until the confirm button is pressed; the cancel
        // button closes the screen.
        showConfirmDialog();
    }

    private void showConfirmDialog() {
        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                finish();
            }
        };
        View.OnClickListener sureListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                DeviceManager.getInstance(getApplicationContext()).communData();
                showLoading();
            }
        };
        String title = getString(R.string.commun_sync);
        String content = getString(R.string.commun_details);
        String leftStr = getString(R.string.cancel);
        String rightStr = getString(R.string.sure);
        mDialog = ComplexDialog.createDialog(this, title, content, cancelListener, leftStr, sureListener, rightStr);
        mDialog.show();
    }

    private void findViews() {
        mBack = (ImageView) findViewById(R.id.commun_back);
        //loading
        mLoadingLayout = findViewById(R.id.commun_loading_layout);
        mLoadingImg = (ImageView) findViewById(R.id.commun_loading);
        mLoadingText = (TextView) findViewById(R.id.commun_loading_text);
        mLoadingCancel = (TextView) findViewById(R.id.commun_cancel);

        //failed
        mErrorLayout = (LinearLayout) findViewById(R.id.commun_error_layout);
        mErrorTitle = (TextView) findViewById(R.id.commun_error_title);
        mErrorDescription = (TextView) findViewById(R.id.commun_error_discription);
        mErrorImage = (ImageView) findViewById(R.id.commun_error_img);

        mBack.setOnClickListener(this);
        mLoadingCancel.setOnClickListener(this);
    }

    private void showLoading() {
        mLoadingLayout.setVisibility(View.VISIBLE);
        mLoadingCancel.setVisibility(View.VISIBLE);
        mLoadingText.setText(R.string.is_commun);
        mErrorLayout.setVisibility(View.GONE);

        // Created once and kept, so later calls, such as a connect broadcast after an error, only
        // restart the same animation.
        if (mAnimation == null) {
            // The pivot at 0.5 of its own width and height makes the image spin about its centre,
            // one full linear turn every 800 ms, repeating until clearAnimation().
            mAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            mAnimation.setInterpolator(new LinearInterpolator());
            mAnimation.setRepeatCount(Animation.INFINITE);
            mAnimation.setDuration(800);
        }
        mLoadingImg.startAnimation(mAnimation);
    }

    private void showNoData() {
        mLoadingLayout.setVisibility(View.GONE);
        mLoadingCancel.setVisibility(View.GONE);
        // Stops the endless spin started by showLoading, since the loading image is being hidden.
        mLoadingImg.clearAnimation();

        mErrorLayout.setVisibility(View.VISIBLE);
        // Hiding the error image is what isNoData() uses to tell this panel apart from the general
        // error panel.
        mErrorImage.setVisibility(View.GONE);
        mErrorTitle.setText(R.string.no_commun_data);
        mErrorDescription.setText(R.string.commun_hint);
    }

    private void showBusyError() {
        mLoadingLayout.setVisibility(View.GONE);
        mLoadingCancel.setVisibility(View.GONE);
        mLoadingImg.clearAnimation();

        mErrorLayout.setVisibility(View.VISIBLE);
        // Like the no-data panel this hides the image, so isNoData() also returns true while the
        // busy message is shown.
        mErrorImage.setVisibility(View.GONE);
        mErrorTitle.setText(R.string.commun_fail);
        mErrorDescription.setText(R.string.commun_busy);
    }

    private void showError() {
        mLoadingLayout.setVisibility(View.GONE);
        mLoadingCancel.setVisibility(View.GONE);
        mLoadingImg.clearAnimation();

        mErrorLayout.setVisibility(View.VISIBLE);
        // The image is shown only for this general error (bluetooth off or device not found),
        // which makes isNoData() return false here.
        mErrorImage.setVisibility(View.VISIBLE);
        mErrorTitle.setText(R.string.commun_fail);
        mErrorDescription.setText(R.string.commun_detail);
    }

    private boolean isNoData() {
        // True after showNoData or showBusyError, false after showError or while loading, because
        // only the image visibility differs between the panels.
        return mErrorLayout.getVisibility() == View.VISIBLE && mErrorImage.getVisibility() == View.GONE;
    }

    private void registerReceiver() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Null intents are ignored.
                if (intent == null)
                    return;
                final String action = intent.getAction();
                if ("MSG_BLUETOOTH_DISABLE".equals(action)) {
                    showError();
                } else if ("MSG_NOT_FIND_DEVICE".equals(action)) {
                    showError();
                } else if ("MSG_DEVICE_BUSY".equals(action)) {
                    showBusyError();
                } else if ("MSG_CONNECT_DEVICE".equals(action)) {
                    // After a general error a new connect broadcast restarts the loading panel.
                    // After the no-data or busy panel the message stays on screen.
                    if (!isNoData()) {
                        showLoading();
                    }
                } else if ("MSG_GET_COMMUN_DATA".equals(action)) {
                    //解析同步临时的数据
                    MeasureInfo tmpInfo = (MeasureInfo) intent.getSerializableExtra("data");
                    //临时用户数据或者无效数据，不添加
                    if (AccountInfo.getInstance().getUserIndex(tmpInfo.getUserId()) == -1 || !tmpInfo.isValidData()) {
                        return;
                    }
                    // The string form is what DataCommunActivity later turns back into a
                    // MeasureInfo through its String constructor.
                    mCommunDataList.add(tmpInfo.toString());
                    //广播解析到的单个数据
                    broadcastNewData(tmpInfo);
                } else if ("MSG_DATA_COMMUN_FINISH".equals(action)) {
                    communSuccess();
                } else if ("MSG_DATA_COMMUN_NO_DATA".equals(action)) {
                    showNoData();
                } else if ("MSG_MEASURE_CANCEL".equals(action)) {
                    //should not do here.
                }

            }
        };

        IntentFilter filter = new IntentFilter();
        // Priority only affects the order in which receivers get ordered broadcasts; here it puts
        // this receiver first.
        filter.setPriority(Integer.MAX_VALUE);
        filter.addAction("MSG_BLUETOOTH_DISABLE");
        filter.addAction("MSG_CONNECT_DEVICE");
        filter.addAction("MSG_DEVICE_BUSY");
        filter.addAction("MSG_NOT_FIND_DEVICE");
        filter.addAction("MSG_GET_COMMUN_DATA");
        filter.addAction("MSG_DATA_COMMUN_FINISH");
        filter.addAction("MSG_DATA_COMMUN_NO_DATA");
        filter.addAction("MSG_MEASURE_CANCEL");
        // From API 33 the receiver is registered as not exported, so other apps cannot deliver
        // these actions to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
    }

    /**
     * Runs on the finish broadcast, or on cancel once at least one record was kept. The next
     * screen gets whatever the list holds at that moment. A finishing screen has already handed
     * its list on or was cancelled, so it opens no second one.
     */
    protected void communSuccess() {
        if (isFinishing()) {
            return;
        }
        final Intent intent = new Intent(this, DataCommunActivity.class);
        // The list is passed as it stands; a finish broadcast with no kept records opens the next
        // screen with an empty list.
        intent.putStringArrayListExtra("data", mCommunDataList);
        startActivity(intent);
        finish();
    }

    private void broadcastNewData(MeasureInfo measureInfo) {
        Intent intent = new Intent("MSG_MATCHED_COMMUN_DATA");
        // Limiting the intent to this package keeps the rebroadcast record from reaching other
        // apps.
        intent.setPackage(getPackageName());
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", measureInfo);
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, including right after communSuccess hands off, so no sync
        // outlives this screen.
        DeviceManager.getInstance(getApplicationContext()).cancelCommun();
        try {
            // Throws IllegalArgumentException if the receiver is not registered; that case is
            // swallowed so onDestroy still goes on to the dialog.
            unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            // ignore
        }
        // Dismissing here avoids leaving the dialog window attached to a destroyed activity.
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mBack) {
            onBackPressed();
        } else if (v == mLoadingCancel) {
            // Cancel keeps what was already received: with, say, three records kept, the next
            // screen opens with those three; with none, the screen just closes.
            if (mCommunDataList.size() == 0) {
                finish();
            } else {
                communSuccess();
            }
        }
    }
}
