package com.norsano.scale;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.norsano.constains.IFitScaleConstains;
import com.norsano.data.device.DeviceManager;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the body-composition scale, a Bluetooth LE device. Under Robolectric's Bluetooth
 * shadows it plays one scale: it advertises service FFCC, accepts the app's GATT connection, takes
 * the app's writes on FFC1 (profile, sync, stop) and answers in the frames set out at the top of
 * DeviceManager: weights on FFC2 when someone steps on, its stored records on FFC3. Weighings made
 * while no app is connected are stored for the user of the last profile written.
 */
public class ScaleStandIn implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
	public static final String ADDRESS = "0C:B2:B7:00:00:01";
	public static final String NAME = "Body Scale";
	// ms between two frames, and to connect
	private static final long GAP = 500, CONNECT = 2000;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final ShadowBluetoothLeScanner mScanner;
	private final ScanResult mAdvert;
	private BluetoothGatt mGatt;
	private BluetoothGattCallback mAppCallback;
	private BluetoothGattCharacteristic mWeight, mRecords;
	private final List<int[]> mStored = new ArrayList<int[]>();
	private int[] mProfile;
	private boolean mOccupied;
	private int mSent;
	private long mNext;

	/**
	 * Switches the phone's Bluetooth on and puts the scale in range.
	 */
	public static ScaleStandIn install() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		((ShadowBluetoothAdapter) Shadow.extract(adapter)).setEnabled(true);
		return new ScaleStandIn(adapter);
	}

	private ScaleStandIn(BluetoothAdapter adapter) {
		BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
		ShadowBluetoothDevice shadow = Shadow.extract(device);
		shadow.setName(NAME);
		shadow.setGattConnectionInterceptor(this);
		// advertising data: flags, 16-bit service list (FFCC), complete local name
		byte[] name = NAME.getBytes();
		byte[] adv = new byte[9 + name.length];
		System.arraycopy(new byte[] { 2, 1, 6, 3, 3, (byte) 0xCC, (byte) 0xFF, (byte) (name.length + 1), 9 }, 0, adv, 0, 9);
		System.arraycopy(name, 0, adv, 9, name.length);
		mScanner = Shadow.extract(adapter.getBluetoothLeScanner());
		mAdvert = new ScanResult(device, ScanRecord.parseFromBytes(adv), -50, SystemClock.elapsedRealtimeNanos());
		wake();
	}

	/**
	 * The scale powers off: it stops advertising and the link drops, as Android reports it.
	 */
	public void powerOff() {
		Set<ScanResult> advertised = ReflectionHelpers.getField(mScanner, "scanResults");
		advertised.remove(mAdvert);
		if (connected()) {
			((ShadowBluetoothGatt) Shadow.extract(mGatt)).notifyDisconnection(ADDRESS);
		}
	}

	/**
	 * Someone touches the scale: it powers on and advertises, so a scan finds it.
	 */
	public void wake() {
		mScanner.addScanResult(mAdvert);
	}

	@Override
	public void onNewGattConnection(BluetoothGatt gatt) {
		final ShadowBluetoothGatt shadow = Shadow.extract(gatt);
		mGatt = gatt;
		mAppCallback = shadow.getGattCallback();
		shadow.setGattCallback(new Link());
		BluetoothGattService service = new BluetoothGattService(uuid(IFitScaleConstains.UUID_FFCC),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(new BluetoothGattCharacteristic(uuid(IFitScaleConstains.UUID_FFC1),
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		mWeight = notifying(service, IFitScaleConstains.UUID_FFC2);
		mRecords = notifying(service, IFitScaleConstains.UUID_FFC3);
		shadow.addDiscoverableService(service);
		shadow.allowCharacteristicNotification(mWeight);
		shadow.allowCharacteristicNotification(mRecords);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				shadow.notifyConnection(ADDRESS);
			}
		}, CONNECT);
	}

	/**
	 * Someone steps on: an unstable weight frame for each value. They stay on (the scale is busy)
	 * until stepOff.
	 */
	public void stepOn(float... kg) {
		mOccupied = true;
		for (float w : kg) {
			weight(0, w);
		}
	}

	/**
	 * The weight settles: a stable frame. With no app connected, it is stored for the user of the
	 * last profile written.
	 */
	public void settle(float kg) {
		if (connected()) {
			weight(1, kg);
		} else if (mProfile != null) {
			store(mProfile[0] << 8 | mProfile[1], Calendar.getInstance(), kg);
		}
	}

	/**
	 * More than the scale can weigh: one unstable frame, then an error frame.
	 */
	public void overload(float kg) {
		stepOn(kg);
		weight(2, 0);
	}

	public void stepOff() {
		mOccupied = false;
		weight(3, 0);
	}

	private void weight(int state, float kg) {
		int w = Math.round(kg * 10);
		send(mWeight, DeviceManager.frame(DeviceManager.WEIGHT, state, w >> 8, w));
	}

	/**
	 * Stores a weighing of user uid taken at time ("yyyy-MM-dd HH:mm:ss").
	 */
	public void addRecord(int uid, String time, float kg) {
		String[] t = time.split("[- :]");
		Calendar c = Calendar.getInstance();
		c.set(Integer.parseInt(t[0]), Integer.parseInt(t[1]) - 1, Integer.parseInt(t[2]), Integer.parseInt(t[3]),
				Integer.parseInt(t[4]), Integer.parseInt(t[5]));
		store(uid, c, kg);
	}

	/**
	 * The last profile the app wrote: uid, gender, age, height; null before any.
	 */
	public int[] getProfile() {
		return mProfile == null ? null : new int[] { mProfile[0] << 8 | mProfile[1], mProfile[2], mProfile[3], mProfile[4] };
	}

	public int getStoredCount() {
		return mStored.size();
	}

	private void store(int uid, Calendar c, float kg) {
		int w = Math.round(kg * 10);
		mStored.add(new int[] { uid >> 8, uid, c.get(Calendar.YEAR) - 2000, c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
				c.get(Calendar.SECOND), w >> 8, w });
	}

	// a frame the app wrote to FFC1
	private void onWrite(byte[] f) {
		int type = f[1];
		if (type == DeviceManager.PROFILE) {
			mProfile = new int[5];
			for (int i = 0; i < 5; i++) {
				mProfile[i] = f[3 + i] & 0xff;
			}
		} else if (type == DeviceManager.SYNC) {
			if (mOccupied) {
				send(mRecords, DeviceManager.frame(DeviceManager.BUSY));
			} else {
				mSent = 0;
				mHandler.postDelayed(mSendRecord, GAP);
			}
		} else if (type == DeviceManager.STOP_SYNC) {
			mHandler.removeCallbacks(mSendRecord);
		}
	}

	// sends the stored records one by one, each deleted once sent, then the end frame
	private final Runnable mSendRecord = new Runnable() {
		@Override
		public void run() {
			if (!connected()) {
				return;
			}
			if (mStored.isEmpty()) {
				deliver(mRecords, DeviceManager.frame(DeviceManager.SYNC_END, mSent));
			} else {
				mSent++;
				deliver(mRecords, DeviceManager.frame(DeviceManager.RECORD, mStored.remove(0)));
				mHandler.postDelayed(this, GAP);
			}
		}
	};

	// frames go out GAP apart, in call order
	private void send(final BluetoothGattCharacteristic chara, final byte[] frame) {
		mNext = Math.max(mNext, SystemClock.uptimeMillis()) + GAP;
		mHandler.postAtTime(new Runnable() {
			@Override
			public void run() {
				if (connected()) {
					deliver(chara, frame);
				}
			}
		}, mNext);
	}

	private void deliver(BluetoothGattCharacteristic chara, byte[] frame) {
		chara.setValue(frame);
		mAppCallback.onCharacteristicChanged(mGatt, chara, frame);
	}

	private boolean connected() {
		return mGatt != null && ((ShadowBluetoothGatt) Shadow.extract(mGatt)).isConnected();
	}

	private static UUID uuid(String uuid) {
		return UUID.fromString(uuid);
	}

	private static BluetoothGattCharacteristic notifying(BluetoothGattService service, String uuid) {
		BluetoothGattCharacteristic chara = new BluetoothGattCharacteristic(uuid(uuid),
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		chara.addDescriptor(new BluetoothGattDescriptor(DeviceManager.CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(chara);
		return chara;
	}

	// the scale's end of the link: sees the app's writes, passes every event on to the app
	private class Link extends BluetoothGattCallback {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			mAppCallback.onConnectionStateChange(gatt, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			mAppCallback.onServicesDiscovered(gatt, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			mAppCallback.onDescriptorWrite(gatt, descriptor, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic chara, int status) {
			onWrite(chara.getValue());
			mAppCallback.onCharacteristicWrite(gatt, chara, status);
		}
	}
}
