/*
 * Finds a body-fat scale over Bluetooth LE, connects to it, and turns its frames into broadcasts.
 * Every scan result, GATT callback and timer becomes a message on one main-looper Handler, so
 * handleMessage drives the whole flow in order. The scan leads to onFound, which picks one scale
 * and connects. Service discovery enables notifications and sends the profile, then frames from
 * the scale go through onFrame. Writes share one queue because only one GATT operation may be
 * outstanding at a time. In auto-connect mode a lost link or a scan that finds nothing starts a
 * new scan after a pause.
 */
package com.norsano.data.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;

import com.norsano.constains.IFitScaleConstains;
import com.norsano.data.db.DBManager;
import com.norsano.data.db.DeviceTableManager;
import com.norsano.data.network.NetworkManager;
import com.norsano.model.AccountInfo;
import com.norsano.model.Device;
import com.norsano.model.IDataInfo.DataType;
import com.norsano.model.MeasureInfo;
import com.norsano.utils.SecondGetData;
import com.norsano.utils.TimeUtils;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.UUID;

/**
 * 与体脂秤的蓝牙 LE 连接：扫描、绑定、实时称重、离线数据同步。结果以广播发出。
 *
 * Frames on service FFCC, all bytes unsigned, numbers of two bytes big-endian:
 *   0xCA, type, n, n payload bytes, xor of type, n and the payload
 * App to scale, written to FFC1:
 *   0x10 profile  uid (2), gender (1 man, 2 woman), age (years), height (cm)
 *   0x20 sync     send the stored records
 *   0x21 stop     stop sending them
 * Scale to app, notified on FFC2 (weighing):
 *   0x01 weight   state (0 unstable, 1 stable, 2 error, 3 stepped off), weight (2, 0.1 kg)
 * Scale to app, notified on FFC3 (stored records):
 *   0x02 record   uid (2), year - 2000, month, day, hour, minute, second, weight (2, 0.1 kg)
 *   0x03 end      number of records sent
 *   0x04 busy     someone is on the scale, no records now
 */
public class DeviceManager implements Handler.Callback {
	/**
	 * Frame bytes are stored signed, so onFrame masks the head with 0xff before comparing it to
	 * this value.
	 */
	public static final int HEAD = 0xCA;
	/**
	 * Command types sent to the scale; frame(SYNC) yields CA 20 00 20, the last byte being 0x20
	 * xor 0x00.
	 */
	public static final int PROFILE = 0x10, SYNC = 0x20, STOP_SYNC = 0x21;
	/**
	 * Types of frames coming from the scale; onFrame switches on the raw signed byte, which
	 * matches these because each is below 0x80.
	 */
	public static final int WEIGHT = 0x01, RECORD = 0x02, SYNC_END = 0x03, BUSY = 0x04;
	/**
	 * Standard Client Characteristic Configuration descriptor; writing ENABLE_NOTIFICATION_VALUE
	 * to it on FFC2 and FFC3 makes the scale send notifications.
	 */
	public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	// 扫描时长
	private static final long SCAN_PERIOD = 10000;
	// 自动连接时两次扫描之间的间隔
	private static final long SCAN_PAUSE = 5000;
	/**
	 * Each callback, timer and scan result becomes one of these messages, so handleMessage
	 * processes all of them on the main thread in arrival order.
	 */
	private static final int MSG_SCAN = 1, MSG_SCAN_TIMEOUT = 2, MSG_FOUND = 3, MSG_STATE = 4,
			MSG_SERVICES = 5, MSG_WRITTEN = 6, MSG_FRAME = 7;

	/**
	 * True while a scale is connected and set up.
	 */
	public static boolean TAG_SCALE = false;

	/**
	 * Cleared by release, so the next getInstance builds a fresh manager that starts scanning
	 * again.
	 */
	private static DeviceManager mSelf;
	private Context mContext;
	private Handler mHandler;
	private BluetoothAdapter mAdapter;
	private BluetoothLeScanner mScanner;
	private BluetoothGatt mGatt;
	/**
	 * FFC1, set during service discovery; writeNext puts outgoing frames into it.
	 */
	private BluetoothGattCharacteristic mWriteChara;
	// 只连接已绑定的秤
	private boolean mAutoConnect;
	// 自动连接自行重新扫描时，找不到秤不再广播
	private boolean mRescan;
	/**
	 * Whether the scale just connected was missing from the device table; sent as isNewDevice with
	 * MSG_CONNECT_DEVICE.
	 */
	private boolean mNewDevice;
	/**
	 * True from the first unstable weight frame until that weighing ends, so MSG_MEASURE_START
	 * goes out once and a step-off only cancels a weighing that began.
	 */
	private boolean mMeasuring;
	/**
	 * A sync was asked for while no scale was ready; onServicesDiscovered sends it once setup is
	 * done.
	 */
	private boolean mSyncPending;
	// 已收到的离线数据条数，-1 表示没有在同步
	private int mRecordCount = -1;
	/**
	 * True while a GATT write is outstanding; cleared by MSG_WRITTEN, after which the next queued
	 * write goes out.
	 */
	private boolean mWriting;
	/**
	 * Pending writes in order, each a BluetoothGattDescriptor or a byte[] frame for FFC1.
	 */
	private LinkedList<Object> mQueue = new LinkedList<Object>();

	private ScanCallback mScanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			// Posting the device keeps all handling in handleMessage; results still queued after a
			// scale is picked are dropped in onFound because mScanner is then null.
			mHandler.obtainMessage(MSG_FOUND, result.getDevice()).sendToTarget();
		}
	};

	// 蓝牙关闭时提示，打开后继续寻找秤
	private BroadcastReceiver mStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
			// Both turning on and turning off restart the search: when off, startScan only
			// broadcasts MSG_BLUETOOTH_DISABLE; when on, it scans again. Nothing happens unless
			// autoConnect was called.
			if (mAutoConnect && (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF)) {
				disconnect();
				// Removes a pending delayed scan so only one scan starts now.
				mHandler.removeMessages(MSG_SCAN);
				mHandler.sendEmptyMessage(MSG_SCAN);
			}
		}
	};

	private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// newState travels in arg1 and the gatt in obj, so handleMessage can ignore callbacks
			// from a connection that has since been closed.
			mHandler.obtainMessage(MSG_STATE, newState, 0, gatt).sendToTarget();
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			mHandler.obtainMessage(MSG_SERVICES, gatt).sendToTarget();
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			// Descriptor and characteristic writes each complete one queued operation, so both
			// send MSG_WRITTEN whatever the status.
			mHandler.obtainMessage(MSG_WRITTEN, gatt).sendToTarget();
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			mHandler.obtainMessage(MSG_WRITTEN, gatt).sendToTarget();
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			if (gatt == mGatt) {
				// Cloned so the message keeps these bytes even if a later notification replaces
				// the characteristic's value before the handler runs; notifications from an old
				// connection are dropped here.
				mHandler.obtainMessage(MSG_FRAME, characteristic.getValue().clone()).sendToTarget();
			}
		}
	};

	private DeviceManager(Context context) {
		mContext = context;
		// Main looper: handleMessage and every state change below run on the main thread.
		mHandler = new Handler(Looper.getMainLooper(), this);
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mContext.registerReceiver(mStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
		// 创建后开始寻找秤
		mHandler.sendEmptyMessage(MSG_SCAN);
	}

	public static DeviceManager getInstance(Context context) {
		if (mSelf == null) {
			// The application context keeps the singleton from holding on to an Activity.
			mSelf = new DeviceManager(context.getApplicationContext());
		}
		return mSelf;
	}

	/**
	 * 停止扫描，断开连接，下次 getInstance 重新创建
	 */
	public void release() {
		stopScan();
		// Drops pending scans, timeouts and already posted callbacks so nothing runs after
		// release.
		mHandler.removeCallbacksAndMessages(null);
		try {
			// 已经释放过的管理器再次释放时没有注册的接收器
			mContext.unregisterReceiver(mStateReceiver);
		} catch (IllegalArgumentException ignored) {
		}
		disconnect();
		mSelf = null;
	}

	/**
	 * 连接已绑定的秤，直到 release 都在断开或找不到后继续寻找
	 */
	public void autoConnect() {
		mAutoConnect = true;
		// When already connected nothing restarts; the flag only makes later disconnects and
		// failed scans rescan. mRescan false lets the first failed scan broadcast
		// MSG_NOT_FIND_DEVICE.
		if (mGatt == null) {
			mRescan = false;
			mHandler.removeMessages(MSG_SCAN);
			mHandler.sendEmptyMessage(MSG_SCAN);
		}
	}

	/**
	 * 向秤请求离线数据，未连接时先连接
	 */
	public void communData() {
		mSyncPending = true;
		// When not connected, onServicesDiscovered sends the sync once the connection is set up.
		if (TAG_SCALE) {
			sendSync();
		} else {
			autoConnect();
		}
	}

	public void cancelCommun() {
		mSyncPending = false;
		// mRecordCount is 0 or more only between SYNC and its end or busy frame, so STOP_SYNC is
		// sent only while records are expected.
		if (mRecordCount >= 0) {
			mRecordCount = -1;
			write(frame(STOP_SYNC));
		}
	}

	/**
	 * 把当前用户资料写到秤上
	 */
	public void setProfile() {
		AccountInfo.UserInfo user = AccountInfo.getInstance().getCurrentUser();
		if (user == null) {
			return;
		}
		// The user id must be numeric text, or parseInt throws. frame keeps only the low byte of
		// each value, so uid 300 goes out as 0x01, 0x2C.
		int uid = Integer.parseInt(user.getUserId());
		write(frame(PROFILE, uid >> 8, uid, user.getGender(), SecondGetData.getAge(user.getBirthday()),
				user.getHeight()));
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_SCAN:
			startScan();
			break;
		case MSG_SCAN_TIMEOUT:
			stopScan();
			// Only the first timeout after autoConnect, or a timeout outside auto-connect, reports
			// that no scale was found; the automatic retries stay silent.
			if (!mRescan) {
				broadcast(new Intent(IFitScaleConstains.MSG_NOT_FIND_DEVICE));
			}
			// With auto-connect the cycle is 10 s of scanning and a 5 s pause, so a new scan
			// starts every 15 s until a bound scale appears.
			rescan();
			break;
		case MSG_FOUND:
			onFound((BluetoothDevice) msg.obj);
			break;
		case MSG_STATE:
			if (msg.obj == mGatt) {
				if (msg.arg1 == BluetoothProfile.STATE_CONNECTED) {
					// Services are discovered only once the link is up; the reply comes back as
					// MSG_SERVICES.
					mGatt.discoverServices();
				} else if (msg.arg1 == BluetoothProfile.STATE_DISCONNECTED) {
					// A dropped link closes the gatt and, in auto-connect mode, schedules a new
					// scan.
					disconnect();
					rescan();
				}
			}
			break;
		case MSG_SERVICES:
			if (msg.obj == mGatt) {
				onServicesDiscovered();
			}
			break;
		case MSG_WRITTEN:
			if (msg.obj == mGatt) {
				// Completion of one write releases the queue for the next.
				mWriting = false;
				writeNext();
			}
			break;
		case MSG_FRAME:
			onFrame((byte[]) msg.obj);
			break;
		}
		return true;
	}

	private void startScan() {
		// Stops any running scan first so two scans never share the callback.
		stopScan();
		// No timeout is set when Bluetooth is off, so scanning resumes only through the state
		// receiver or another MSG_SCAN.
		if (mAdapter == null || !mAdapter.isEnabled()) {
			broadcast(new Intent(IFitScaleConstains.MSG_BLUETOOTH_DISABLE));
			return;
		}
		broadcast(new Intent(IFitScaleConstains.MSG_START_LE_SCAN));
		// The timeout is set before the scan starts; stopScan removes it when a scale is picked.
		mHandler.sendEmptyMessageDelayed(MSG_SCAN_TIMEOUT, SCAN_PERIOD);
		mScanner = mAdapter.getBluetoothLeScanner();
		// Only devices advertising the FFCC service are reported.
		ScanFilter filter = new ScanFilter.Builder()
				.setServiceUuid(ParcelUuid.fromString(IFitScaleConstains.UUID_FFCC)).build();
		mScanner.startScan(Collections.singletonList(filter), new ScanSettings.Builder().build(), mScanCallback);
	}

	private void rescan() {
		if (mAutoConnect) {
			mRescan = true;
			mHandler.sendEmptyMessageDelayed(MSG_SCAN, SCAN_PAUSE);
		}
	}

	private void stopScan() {
		mHandler.removeMessages(MSG_SCAN_TIMEOUT);
		if (mScanner != null) {
			mScanner.stopScan(mScanCallback);
			mScanner = null;
		}
	}

	private void onFound(BluetoothDevice device) {
		Device bound = new Device();
		bound.address = device.getAddress();
		bound.name = device.getName();
		bound.model = device.getName();
		bound.type = "5";
		// checkExists against the device table decides whether this scale counts as new.
		boolean isNew = !getDeviceTable().checkExists(bound);
		// 扫描已停止，或自动连接时遇到未绑定的秤
		if (mScanner == null || (mAutoConnect && isNew)) {
			return;
		}
		// Stopping the scan nulls mScanner, so only the first accepted result of a scan connects.
		stopScan();
		mNewDevice = isNew;
		// A new scale is stored locally and passed to NetworkManager to add and activate before
		// the connection starts.
		if (isNew) {
			getDeviceTable().insertNewDevice(bound);
			NetworkManager.getInstance().addDevice(bound);
			NetworkManager.getInstance().activateDevice(device);
		}
		// Direct connection (autoConnect false); the outcome arrives as MSG_STATE.
		mGatt = device.connectGatt(mContext, false, mGattCallback);
	}

	private void onServicesDiscovered() {
		// Setup expects service FFCC with FFC1 to FFC3 and a CCCD on FFC2 and FFC3.
		BluetoothGattService service = mGatt.getService(UUID.fromString(IFitScaleConstains.UUID_FFCC));
		mWriteChara = service.getCharacteristic(UUID.fromString(IFitScaleConstains.UUID_FFC1));
		// FFC2 carries weighing frames and FFC3 stored records; each needs both the local
		// notification flag and the descriptor write.
		for (String uuid : new String[] { IFitScaleConstains.UUID_FFC2, IFitScaleConstains.UUID_FFC3 }) {
			BluetoothGattCharacteristic chara = service.getCharacteristic(UUID.fromString(uuid));
			mGatt.setCharacteristicNotification(chara, true);
			BluetoothGattDescriptor descriptor = chara.getDescriptor(CCCD);
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			// Queued: the second descriptor, the profile and the sync each wait for the previous
			// write, so notifications are on before the scale is asked to send anything.
			write(descriptor);
		}
		// Set once the writes are queued, not when they finish.
		TAG_SCALE = true;
		setProfile();
		Intent intent = new Intent(IFitScaleConstains.MSG_CONNECT_DEVICE);
		intent.putExtra("isNewDevice", mNewDevice);
		broadcast(intent);
		if (mSyncPending) {
			sendSync();
		}
	}

	private void disconnect() {
		TAG_SCALE = false;
		mMeasuring = false;
		mWriting = false;
		mQueue.clear();
		if (mGatt != null) {
			// close releases the client; with mGatt null, messages still queued for the old gatt
			// fail the identity checks in handleMessage.
			mGatt.disconnect();
			mGatt.close();
			mGatt = null;
		}
	}

	private void sendSync() {
		mSyncPending = false;
		// 0 marks a sync in progress; RECORD frames count up from here.
		mRecordCount = 0;
		write(frame(SYNC));
	}

	/**
	 * Writes go out one at a time: a descriptor, or a frame for FFC1.
	 */
	private void write(Object op) {
		// Without a connection the operation is dropped, not kept for later.
		if (mGatt != null) {
			mQueue.add(op);
			// If a write is outstanding, this one waits for MSG_WRITTEN.
			if (!mWriting) {
				writeNext();
			}
		}
	}

	private void writeNext() {
		Object op = mQueue.poll();
		// An empty queue clears mWriting so the next write() sends at once.
		mWriting = op != null;
		if (op instanceof BluetoothGattDescriptor) {
			mGatt.writeDescriptor((BluetoothGattDescriptor) op);
		} else if (op != null) {
			mWriteChara.setValue((byte[]) op);
			mGatt.writeCharacteristic(mWriteChara);
		}
	}

	public static byte[] frame(int type, int... payload) {
		// Head, type, n and checksum plus the payload: PROFILE with five values gives 9 bytes.
		byte[] frame = new byte[payload.length + 4];
		frame[0] = (byte) HEAD;
		frame[1] = (byte) type;
		frame[2] = (byte) payload.length;
		for (int i = 0; i < payload.length; i++) {
			// The byte cast keeps the low 8 bits of each value: 300 becomes 0x2C.
			frame[i + 3] = (byte) payload[i];
		}
		frame[frame.length - 1] = checksum(frame);
		return frame;
	}

	private static byte checksum(byte[] frame) {
		byte xor = 0;
		// Skips the head at index 0 and the checksum slot at the end: for CA 01 03 00 01 F4, the
		// checksum is 01^03^00^01^F4 = F7.
		for (int i = 1; i < frame.length - 1; i++) {
			xor ^= frame[i];
		}
		return xor;
	}

	/**
	 * Handles one frame from the scale; frames with a wrong head, length or checksum are dropped.
	 */
	void onFrame(byte[] f) {
		// Length must equal n + 4, so a weight frame with n = 3 is 7 bytes and a record with n =
		// 10 is 14. The checksum is recomputed over the received bytes and compared with the last
		// byte.
		if (f.length < 4 || (f[0] & 0xff) != HEAD || f.length != (f[2] & 0xff) + 4 || f[f.length - 1] != checksum(f)) {
			return;
		}
		switch (f[1]) {
		case WEIGHT:
			// Bytes 4 and 5 hold tenths of a kilogram: 0x01F4 = 500 gives 50.0 kg.
			float weight = u16(f, 4) / 10f;
			// State byte: 0 unstable, 1 stable, 2 error, any other value stepped off.
			if (f[3] == 0) {
				if (!mMeasuring) {
					mMeasuring = true;
					broadcast(new Intent(IFitScaleConstains.MSG_MEASURE_START));
				}
				broadcast(new Intent(IFitScaleConstains.MSG_MEASURE_UNSTABLE).putExtra("weight", weight));
			} else if (f[3] == 1) {
				mMeasuring = false;
				// A stable weight is stored for the current user at the phone's time.
				MeasureInfo info = createInfo(AccountInfo.getInstance().getCurrentUserId(),
						TimeUtils.getTimeByDate(new Date()), weight);
				broadcast(new Intent(IFitScaleConstains.MSG_MEASURE_FINISH).putExtra("data", info));
			} else if (f[3] == 2) {
				mMeasuring = false;
				broadcast(new Intent(IFitScaleConstains.MSG_MEASURE_ERROR));
			} else if (mMeasuring) {
				mMeasuring = false;
				broadcast(new Intent(IFitScaleConstains.MSG_MEASURE_CANCEL));
			}
			break;
		case RECORD:
			// Bytes 5 to 10 are year minus 2000, month, day, hour, minute and second, formatted as
			// yyyy-MM-dd HH:mm:ss.
			String time = String.format("%04d-%02d-%02d %02d:%02d:%02d", 2000 + f[5], f[6], f[7], f[8], f[9], f[10]);
			mRecordCount++;
			broadcast(new Intent(IFitScaleConstains.MSG_GET_COMMUN_DATA)
					.putExtra("data", createInfo(String.valueOf(u16(f, 3)), time, u16(f, 11) / 10f)));
			break;
		case SYNC_END:
			// The outcome uses the app's own count of RECORD frames, not the count in the payload;
			// a SYNC_END with no records, or outside a sync, reports no data.
			broadcast(new Intent(mRecordCount > 0 ? IFitScaleConstains.MSG_DATA_COMMUN_FINISH
					: IFitScaleConstains.MSG_DATA_COMMUN_NO_DATA));
			mRecordCount = -1;
			break;
		case BUSY:
			// A busy scale ends the sync attempt without data.
			mRecordCount = -1;
			broadcast(new Intent(IFitScaleConstains.MSG_DEVICE_BUSY));
			break;
		}
	}

	private static int u16(byte[] f, int i) {
		// Big-endian: f[i] is the high byte, and masking removes sign extension so 0xF4 reads as
		// 244.
		return ((f[i] & 0xff) << 8) | (f[i + 1] & 0xff);
	}

	/**
	 * 根据体重和该用户的身高、年龄、性别计算各项数据（SecondGetData 的性别：0 男 1 女）
	 */
	private static MeasureInfo createInfo(String userId, String time, float weight) {
		// Weight is always set; the derived values need the user's profile, so an unknown id
		// yields a weight-only record.
		MeasureInfo info = new MeasureInfo();
		info.setUserId(userId);
		info.setMeasureTime(time);
		info.setDataValue(DataType.weight, weight);
		AccountInfo.UserInfo user = AccountInfo.getInstance().getUserInfoById(userId);
		if (user != null) {
			float height = user.getHeight();
			int age = SecondGetData.getAge(user.getBirthday());
			// Any gender other than GENDER_FEMALE maps to 0.
			int sex = user.getGender() == AccountInfo.UserInfo.GENDER_FEMALE ? 1 : 0;
			info.setDataValue(DataType.fat, SecondGetData.getBf(weight, height, age, sex));
			// Ratios become percentages: 0.45 is stored as 45.
			info.setDataValue(DataType.muscle, SecondGetData.getMmRatio(weight, height, age, sex) * 100);
			info.setDataValue(DataType.moisture, SecondGetData.getTbwRatio(weight, height, age, sex) * 100);
			info.setDataValue(DataType.bone, SecondGetData.getBone(weight, height, age, sex));
			info.setDataValue(DataType.bm, SecondGetData.getBmr(weight, height, age, sex));
			info.setDataValue(DataType.bmi, SecondGetData.getBmi(weight, height));
		}
		return info;
	}

	private DeviceTableManager getDeviceTable() {
		// Fetched through DBManager under the name deviceTable on each call.
		return (DeviceTableManager) DBManager.getInstance(mContext).getTableManager("deviceTable");
	}

	private void broadcast(Intent intent) {
		// The package is set so only this app's receivers get the intent.
		intent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent);
	}
}
