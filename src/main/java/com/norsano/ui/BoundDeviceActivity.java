/*
 * Drives the device-binding screen by reacting to broadcasts about the Bluetooth scan instead of
 * calling the scan itself. onCreate releases the shared DeviceManager, fetches it again, then
 * registers a receiver that maps four actions to an error dialog, a loading indicator or a tips
 * banner. A newly bound device posts a runnable that leaves after two seconds, going on to
 * MainActivity when the launching intent marks the screen as opened from registration. An already
 * known device only hides the banner again. onDestroy unregisters the receiver and removes both
 * pending runnables so neither fires after the screen is gone.
 */
package com.norsano.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsano.R;
import com.norsano.constains.IFitScaleConstains;
import com.norsano.data.device.DeviceManager;
import com.norsano.ui.base.BaseActivity;
import com.norsano.ui.dialog.SimpleDialog;
import com.norsano.ui.main.MainActivity;

public class BoundDeviceActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView mBack;
	private RelativeLayout mTipsLayout;
	private ImageView mTipsIcon;
	private TextView mTipsText;
	private DeviceManager mDeviceManager;
	/**
	 * Undoes the banner and the overlay colour set in the MSG_CONNECT_DEVICE branch, leaving the
	 * user on this screen.
	 */
	private Runnable mHideTipsRunnable = new Runnable() {

		@Override
		public void run() {
			mTipsLayout.setVisibility(View.GONE);
			setOccupyColor(Color.TRANSPARENT);
		}
	};

	/**
	 * Without the extra, KEY_FROM reads as 0, so only an explicit FROM_REGISTER value leads to
	 * MainActivity. Any other caller just gets this screen finished.
	 */
	private Runnable mBoundDoneRunnable = new Runnable() {

		@Override
		public void run() {
			Intent intent = getIntent();
			// 1: opened right after login
			if(intent.getIntExtra(IFitScaleConstains.KEY_FROM, 0) == IFitScaleConstains.FROM_REGISTER) {
				intent = new Intent(BoundDeviceActivity.this, MainActivity.class);
				startActivity(intent);
			}
			finish();
		}
	};

	private SimpleDialog mErrorDialog;
	private BroadcastReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_bound);

		mBack = (ImageView) findViewById(R.id.btn_device_bound_back);
		mBack.setOnClickListener(this);

		mTipsLayout = (RelativeLayout) findViewById(R.id.layout_device_bound_tips);
		mTipsIcon = (ImageView) findViewById(R.id.device_bound_tips_icon);
		mTipsText = (TextView) findViewById(R.id.device_bound_tips_content);

		mErrorDialog = new SimpleDialog(this);

		// 释放旧的设备管理器并重新创建
		DeviceManager.getInstance(getApplicationContext()).release();
		mDeviceManager = DeviceManager.getInstance(getApplicationContext());

		registerReceiver();

	}

	@Override
	public void onClick(View v) {
		if (v == mBack) {
			Intent intent = new Intent(BoundDeviceActivity.this, MainActivity.class);
			// Opened right after login: on to the main screen, as a finished binding goes.
			if (getIntent().getIntExtra(IFitScaleConstains.KEY_FROM, 0) == IFitScaleConstains.FROM_REGISTER) {
				startActivity(intent);
			}
			// Same as the system back, which releases the manager when opened after login.
			onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 释放所占资源
		try {
			// Context throws IllegalArgumentException when asked to unregister a receiver it does
			// not hold; the empty catch keeps onDestroy from failing in that case.
			unregisterReceiver(mReceiver);
		} catch (IllegalArgumentException e) {

		}
		mErrorDialog.dismiss();
		// Both runnables were posted on mTipsLayout, so they must be removed from that same view
		// to be cancelled.
		mTipsLayout.removeCallbacks(mBoundDoneRunnable);
		mTipsLayout.removeCallbacks(mHideTipsRunnable);
	}

	@Override
	public void onBackPressed() {
		Intent intent = getIntent();
		if(intent.getIntExtra(IFitScaleConstains.KEY_FROM, 0) == IFitScaleConstains.FROM_REGISTER) {
			//释放所占资源
			mDeviceManager.release();
		}
		super.onBackPressed();
	}

	/**
	 * <p>
	 * Description: register broadcast receiver.
	 * </p>
	 */
	private void registerReceiver() {
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent != null) {
					String action = intent.getAction();
					if ("MSG_BLUETOOTH_DISABLE".equals(action)) {
						mErrorDialog.setContent(getString(R.string.bluetooth_disable));
						mErrorDialog.show();
					} else if ("MSG_START_LE_SCAN".equals(action)) {
						mErrorDialog.dismiss();
						startLoading(getString(R.string.scanning));
					} else if ("MSG_NOT_FIND_DEVICE".equals(action)) {
						//关闭扫描提示框
						stopLoading();
						//显示错误提示框
						mErrorDialog.setContent(getString(R.string.no_device));
						mErrorDialog.show();
					} else if ("MSG_CONNECT_DEVICE".equals(action)) {
						stopLoading();
						// A missing extra counts as a new device, so the default is the success
						// banner followed by the delayed exit.
						boolean isNewDevice = intent.getBooleanExtra("isNewDevice", true);
						if (isNewDevice) {
							mTipsIcon.setVisibility(View.VISIBLE);
							mTipsText.setText(R.string.bind_success);
							// The two-second delay leaves the success banner readable before
							// mBoundDoneRunnable finishes the screen.
							mTipsLayout.postDelayed(mBoundDoneRunnable, 2000);
						} else {
							mTipsIcon.setVisibility(View.GONE);
							mTipsText.setText(R.string.bind_already);
							mTipsLayout.postDelayed(mHideTipsRunnable, 2000);
						}
						mTipsLayout.setVisibility(View.VISIBLE);
						setOccupyColor(Color.parseColor("#3f3f3f"));
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("MSG_BLUETOOTH_DISABLE");
		filter.addAction("MSG_START_LE_SCAN");
		filter.addAction("MSG_NOT_FIND_DEVICE");
		filter.addAction("MSG_CONNECT_DEVICE");
		registerReceiver(mReceiver, filter);
	}

}
