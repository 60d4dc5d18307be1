/*
 * Main screen that shows the latest measurement record and keeps it up to date from local
 * broadcasts sent by the device, data, account and settings components. onCreate binds the views,
 * schedules reminders, registers the receiver and then loads and shows the latest record. A
 * finished measurement is shown straight away in one case. In the other case it goes through a
 * Handler message sent 10 or 2000 ms later, and the receiver and handler coordinate through
 * mPendingInfo and the static sNoDisplayPending and sLastWeight. onDestroy unregisters the
 * receiver, releases the managers and drops pending callbacks and messages.
 */
package com.norsano.ui.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalin.service.ACException;
import com.norsano.R;
import com.norsano.data.db.DBManager;
import com.norsano.data.db.ReminderTableManager;
import com.norsano.data.device.DeviceManager;
import com.norsano.data.network.MeasureDataManager;
import com.norsano.data.network.NetworkManager;
import com.norsano.model.AccountInfo;
import com.norsano.model.MeasureInfo;
import com.norsano.model.Reminder;
import com.norsano.ui.base.BaseActivity;
import com.norsano.ui.reminder.service.SetAlarmService;

import java.util.List;

/**
 * Implements IGetAlarmsListener so checkReminder can pass itself to NetworkManager.getAlarms and
 * get the server's reminders back in onQueryAlarmsSuccess or onQueryAlarmsFailed.
 */
public class MainActivity extends BaseActivity implements NetworkManager.IGetAlarmsListener{
	private final static String TAG = MainActivity.class.getSimpleName();
	
	private MainContentView mContentView;
	/**
	 * Record currently shown; initData makes it non-null, and onGetNewData replaces it so unit or
	 * target broadcasts can redraw the same record.
	 */
	private MeasureInfo mInfo;
	private BroadcastReceiver mReceiver;
	
	/**
	 * Temporary tip line, hidden again by mHideTipsRunnable.
	 */
	private TextView mTips;
	/**
	 * Overlay that shows the live weight, the measuring state or an error.
	 */
	private MainMeasureView mMeasuringView;

	/**
	 * Static, so these values outlive this activity instance. sNoDisplayPending is true when no
	 * delayed display is pending, and sLastWeight is the last weight acted on, 0 at start.
	 */
	public static boolean sNoDisplayPending=true;
	public static  float sLastWeight=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setBackgroundColor(Color.parseColor("#2a2a2a"));
		mContentView = (MainContentView)findViewById(R.id.main_content_view);
		mTips = (TextView) findViewById(R.id.main_tips);
		mMeasuringView = (MainMeasureView) findViewById(R.id.main_measuring_view);
		// The receiver is registered before initData, so broadcasts sent once autoConnect starts a
		// connection can reach it.
		checkReminder();
		registerReceiver();
		initData();
	}

	private void initData() {
		MeasureDataManager.getInstance(getApplicationContext()).initData();
		DeviceManager.getInstance(getApplicationContext()).autoConnect();
		// With no stored record, an empty MeasureInfo carrying the current user id is shown, so
		// the view still has a user.
		mInfo = MeasureDataManager.getInstance(getApplicationContext()).getLatestMeasureInfo();
		if(mInfo == null) {
			mInfo = new MeasureInfo();
			mInfo.setUserId(AccountInfo.getInstance().getCurrentUserId());

		}
		onGetNewData(mInfo);
	}

	private void onGetNewData(MeasureInfo info) {
		mInfo = info;


		mContentView.setData(mInfo);

		// postInvalidate only queues a redraw of the content view with the new data.
		mContentView.postInvalidate();
	}

	@Override
	public void onBackPressed() {
		// The content view gets the back press first; when it returns false, the default handling
		// runs.
		if(!mContentView.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; it is caught so the releases below still run.
			unregisterReceiver(mReceiver);
		}catch (IllegalArgumentException ignored){}

		DeviceManager.getInstance(getApplicationContext()).release();
		MeasureDataManager.getInstance(this).release();
		// Stops a queued hide-tip callback from running after destroy.
		mTips.removeCallbacks(mHideTipsRunnable);
		// Likewise a pending display; sNoDisplayPending is static, so the next main screen can show
		// results.
		handler.removeMessages(1);
		sNoDisplayPending=true;
	}
	
	private void registerReceiver() {
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent != null) {
					String action = intent.getAction();
					Log.i(TAG, "MainActivity onReceive action = " + action);
					if("MSG_BLUETOOTH_DISABLE".equals(action)) {
						mTips.setText(R.string.bluetooth_disable);
						mTips.setVisibility(View.VISIBLE);
						mTips.removeCallbacks(mHideTipsRunnable);
						// Removing before posting restarts the timer, so the tip stays visible
						// until 3 s after the last such broadcast.
						mTips.postDelayed(mHideTipsRunnable, 3000L);
						Log.e(TAG,action);
					} else if("MSG_MEASURE_START".equals(action)) {
						mMeasuringView.show(MainMeasureView.STATUS.measuring);
					} else if("MSG_MEASURE_UNSTABLE".equals(action)) {
						// A missing extra gives 0.
						float weight = intent.getFloatExtra("weight", 0);
						mMeasuringView.setData(weight);
				} else if ("MSG_MEASURE_FINISH".equals(action)) {
					    MeasureInfo info = (MeasureInfo) intent.getSerializableExtra("data");
					    // Stored before any check, so a delayed handler message always reads the
					    // most recent finish record.
					    mPendingInfo = info;

					    // With TAG_SCALE true and an empty user id, nothing happens. With
					    // TAG_SCALE false, the low-validity check decides. Otherwise the record is
					    // shown or flagged at once.
					    if(TextUtils.isEmpty(info.getUserId())||!DeviceManager.TAG_SCALE){
					        if(!DeviceManager.TAG_SCALE){
					            // At most one delayed display is pending while sNoDisplayPending is false,
					            // and a finish with the same weight as sLastWeight is ignored, so
					            // repeated finish broadcasts for one weighing show the result
					            // once.
					            if(info.isValidDataLow()&&info.getWeightKg()!=sLastWeight){
									if(sNoDisplayPending) {
										sNoDisplayPending=false;
										sLastWeight=info.getWeightKg();
										Message msg = new Message();
										msg.what = 1;
										// Example: a first valid finish of 70.5 kg with
										// sLastWeight 0 clears sNoDisplayPending, stores 70.5 and
										// sends message 1. It is delivered after 2000 ms if the
										// overlay is visible, or after 10 ms if it is gone. A
										// repeated 70.5 finish is ignored.
										if (mMeasuringView.getVisibility() == View.GONE) {
											handler.sendMessageAtTime(msg, SystemClock.uptimeMillis() + 10);
										} else {
											handler.sendMessageAtTime(msg, SystemClock.uptimeMillis() + 2000);
										}
									}
					            }else if(info.getWeightKg()!=sLastWeight){
									// A pending display would show this invalid record and hide the error.
									handler.removeMessages(1);
									sNoDisplayPending=true;
									sLastWeight=info.getWeightKg();
									mMeasuringView.setData(info.getWeightKg());
									mMeasuringView.show(MainMeasureView.STATUS.error);
								}
					        }
					    }else if (info.isValidData()) {
        						// Valid record with TAG_SCALE true and a user id: shown
        						// immediately, with the overlay hidden.
        						Toast.makeText(MainActivity.this,"新数据",Toast.LENGTH_SHORT).show();
        						mMeasuringView.hide();
        						onGetNewData(info);
					    } else {
                             // Invalid record: the overlay shows its weight with the error state.
                             mMeasuringView.setData(info.getWeightKg());
                             mMeasuringView.show(MainMeasureView.STATUS.error);
				        }

				} else if("MSG_MEASURE_CANCEL".equals(action)) {
						mMeasuringView.hide();
					} else if("MSG_MEASURE_ERROR".equals(action)) {
						mMeasuringView.show(MainMeasureView.STATUS.error);
					} else if("MSG_WEIGHT_UNIT_CHANGE".equals(action)) {
						// Same record passed again so the view redraws it with the new unit.
						onGetNewData(mInfo);
					} else if("MSG_GET_NEW_MEASURE_DATA_FROM_SERVER".equals(action)) {
						MeasureInfo info = (MeasureInfo) intent.getSerializableExtra("data");
						// The displayed record is replaced when it compares at or below the one
						// from the server, or is another user's (the current user was deleted).
						if((info.isValidData() && mInfo == null) || mInfo.compareTo(info) <= 0
								|| !info.getUserId().equals(mInfo.getUserId())) {
							onGetNewData(info);
						}
					} else if("MSG_MEASURE_DATA_DELETE".equals(action)) {
						MeasureInfo deleteInfo = (MeasureInfo)intent.getSerializableExtra("data");
						// When the deleted record is the one shown, the screen falls back to an
						// empty record for the current user.
						if(deleteInfo.equals(mInfo)) {
							mInfo = new MeasureInfo();
							mInfo.setUserId(AccountInfo.getInstance().getCurrentUserId());
							onGetNewData(mInfo);
						}
					} else if("MSG_TARGET_WEIGHT_CHANGE".equals(action)) {
						onGetNewData(mInfo);
					} else if("MSG_USER_CHANGE".equals(action)) {
						MeasureInfo info = (MeasureInfo)intent.getSerializableExtra("data");
						onGetNewData(info);
					}
				}
			}
		};
		
		IntentFilter filter = new IntentFilter();
		// Priority only affects the order among receivers of ordered broadcasts.
		filter.setPriority(Integer.MAX_VALUE);
		filter.addAction("MSG_BLUETOOTH_DISABLE");
		filter.addAction("MSG_MEASURE_START");
		filter.addAction("MSG_MEASURE_UNSTABLE");
		filter.addAction("MSG_MEASURE_FINISH");
		filter.addAction("MSG_MEASURE_CANCEL");
		filter.addAction("MSG_MEASURE_ERROR");
		filter.addAction("MSG_GET_NEW_MEASURE_DATA_FROM_SERVER");
		filter.addAction("MSG_MEASURE_DATA_DELETE");
		filter.addAction("MSG_WEIGHT_UNIT_CHANGE");
		filter.addAction("MSG_TARGET_WEIGHT_CHANGE");
		filter.addAction("MSG_USER_CHANGE");
		// From API 33, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of this
		// receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}
	}
	
	private Runnable mHideTipsRunnable = new Runnable() {
		@Override
		public void run() {
			mTips.setVisibility(View.GONE);
		}
	};


	@Override
	public void onQueryAlarmsSuccess(List<Reminder> reminderList) {
		// Replaces the local reminders with the server list. Every stored row is deleted first,
		// then each server reminder is inserted and scheduled; a null or empty list leaves the
		// table empty.
		ReminderTableManager reminderTableManager = (ReminderTableManager)DBManager.
				getInstance(this).getTableManager("reminderTable");

		//先删除数据库中的所有提醒
		List<Reminder> reminderListDb = reminderTableManager.queryAllReminder();
		for (Reminder reminder : reminderListDb){
			reminderTableManager.deleteReminder(reminder);
		}

		if (reminderList != null && reminderList.size() > 0) {
			//add reminder
			for (Reminder reminder : reminderList) {
				reminderTableManager.insertNewReminder(reminder);
				Intent setAlarmService = new Intent(this, SetAlarmService.class);
				setAlarmService.putExtra("Reminder", reminder);
				startService(setAlarmService);
			}
		}
	}

	@Override
	public void onQueryAlarmsFailed(ACException e) {
	}

	/**
	 * The database is the source when it has rows; only an empty or null result asks the server,
	 * whose answer arrives in onQueryAlarmsSuccess.
	 */
	private void checkReminder() {
		//提醒功能
		ReminderTableManager reminderTableManager = (ReminderTableManager)DBManager.
				getInstance(this).getTableManager("reminderTable");
		List<Reminder> reminderList = reminderTableManager.queryAllReminder();
		if (reminderList == null || reminderList.size() == 0) {
			//数据库里没有闹钟，从服务器上取数据
			NetworkManager.getInstance().getAlarms(this);
		} else {//从数据库中取数据
			List<Reminder> reminderListDb = reminderTableManager.queryAllReminder();
			for (Reminder reminder : reminderListDb){
				// Each stored reminder is handed to SetAlarmService to be scheduled again.
				Intent setAlarmService = new Intent(this, SetAlarmService.class);
				setAlarmService.putExtra("Reminder", reminder);
				startService(setAlarmService);
			}
		}
	}
	/**
	 * Created as a field while the activity is built, so messages are handled on the main thread;
	 * only what 1 is used.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case 1:
					sNoDisplayPending=true;
					// This reads mPendingInfo when the message is delivered, so a newer valid finish that
					// arrived during the delay is the one displayed; an invalid one removes the message.
					sLastWeight=mPendingInfo.getWeightKg();
					Toast.makeText(MainActivity.this,"新数据",Toast.LENGTH_SHORT).show();
					mMeasuringView.hide();
					onGetNewData(mPendingInfo);
				break;
			}
		}
	};
	/**
	 * Latest finish record written by the receiver and shown by message 1.
	 */
	MeasureInfo mPendingInfo;
}
