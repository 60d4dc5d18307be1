/*
 * Shows a list of stored devices, headed by a placeholder entry, so the user can pick one for a
 * reminder. loadContentView builds the title bar and list, fills the list from the device table
 * and lays a blurred copy of the anchor view behind the content. A row tap records the chosen name
 * and switches the right title button between "保存" and "下一步". The right button then reports the
 * name through IAddReminderSetting and, for "下一步", asks OnShowSyncRing to show the next step.
 * setDeviceName has to be called before the content is built, because the title setup calls equals
 * on deviceName.
 */
package com.norsano.ui.reminder.window;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.norsano.R;
import com.norsano.data.db.DBManager;
import com.norsano.data.db.DeviceTableManager;
import com.norsano.model.Device;
import com.norsano.ui.base.BaseTextView;
import com.norsano.ui.base.ButtonImageView;
import com.norsano.ui.base.CommonPopupWindow;
import com.norsano.ui.reminder.IAddReminderSetting;
import com.norsano.ui.reminder.window.adapter.SyncScaleAdapter;
import com.norsano.utils.FastBlurUtil;
import com.norsano.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class SysncScalePopupWindow extends CommonPopupWindow implements AdapterView.OnItemClickListener, View.OnClickListener{
	private Context context; 
	private LinearLayout mContentView;
	private RelativeLayout mTitleView;
	private ButtonImageView mLeftImg;
	
	private ListView mScaleListView;
	private IAddReminderSetting reminderSetting;
	private SyncScaleAdapter mAdapter;
	private BaseTextView mTitleLeft,mTitleMiddle, mTitleRight;
	/**
	 * The device name passed in through setDeviceName; it decides the first label of the right
	 * button and which row is checked at first.
	 */
	private String deviceName;
	private View parent;
	private List<Device> syncScaleList = new ArrayList<Device>();
	/**
	 * The name of the row picked most recently; it starts equal to deviceName and is what the
	 * right button reports.
	 */
	private String selectDeviceName;
	
	public SysncScalePopupWindow(Context context, View parent) {
		super(context, parent);
		this.context = context;
		this.parent = parent;
	}

	@Override
	public View loadContentView () {
		mContentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.popup_sync_scale, null);
		
		mTitleView = (RelativeLayout) mContentView.findViewById(R.id.sync_scale_title);
		mTitleView.setBackgroundColor(Color.parseColor("#33FFFFFF"));
		
		mLeftImg = (ButtonImageView) mContentView.findViewById(R.id.base_btn_back);
		mLeftImg.setVisibility(View.GONE);
		
		mScaleListView = (ListView) mContentView.findViewById(R.id.reminder_sync_device_list);
		mScaleListView.setSelector(R.drawable.list_item_bg_selector);
		mScaleListView.setOnItemClickListener(this);
		

		mTitleLeft = (BaseTextView) mContentView.findViewById(R.id.base_left_text);
		mTitleLeft.setVisibility(View.VISIBLE);
		
		
		if (deviceName.equals("无")) {
			mTitleMiddle = (BaseTextView) mContentView.findViewById(R.id.base_titile);
			mTitleMiddle.setText("选择秤");
			mTitleMiddle.setVisibility(View.VISIBLE);
			mTitleRight = (BaseTextView) mContentView.findViewById(R.id.base_right_text);
			mTitleRight.setVisibility(View.VISIBLE);
		} else {
			mTitleLeft = (BaseTextView) mContentView.findViewById(R.id.base_left_text);
			mTitleLeft.setVisibility(View.VISIBLE);
			mTitleMiddle = (BaseTextView) mContentView.findViewById(R.id.base_titile);
			mTitleMiddle.setText("选择秤");
			mTitleMiddle.setVisibility(View.VISIBLE);
			mTitleRight = (BaseTextView) mContentView.findViewById(R.id.base_right_text);
			mTitleRight.setVisibility(View.VISIBLE);
		}
		// The right button starts as "保存" when the current device is the placeholder "无" and as
		// "下一步" otherwise; onRightClick later branches on this text.
		if (deviceName.equals("无")) {
			mTitleLeft.setText("取消");
			mTitleRight.setText("保存");
		}else {
			mTitleLeft.setText("取消");
			mTitleRight.setText("下一步");
		}
		mTitleLeft.setOnClickListener(this);
		mTitleRight.setOnClickListener(this);
		prepareConstData();
		blur(parent);
		return mContentView;
	}
	
	/**
	 * Loads every device from the device table and inserts a placeholder named "无" at index 0, so
	 * list position 0 always means no device and position n means the (n-1)th stored device.
	 */
	private void prepareConstData () {
		DeviceTableManager manager = (DeviceTableManager) DBManager.getInstance(context).getTableManager("deviceTable");
		syncScaleList = manager.queryAllDevice();
		Device device = new Device();
		device.name = "无";
		syncScaleList.add(0, device);
		if (syncScaleList != null && syncScaleList.size() > 0) {
			mAdapter = new SyncScaleAdapter(syncScaleList, deviceName);
			mScaleListView.setAdapter(mAdapter);
		}
	}
	

	public void setReminderSetting(IAddReminderSetting reminderSetting) {
		this.reminderSetting = reminderSetting;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Rebuilding the adapter with the new name is what moves the check mark, since the adapter
		// marks the row whose name equals the name it was given.
		selectDeviceName = syncScaleList.get(position).getName();
		// Picking the placeholder at position 0 turns the button back into "保存"; any real device
		// turns it into "下一步".
		if (position != 0) {
			mTitleRight.setText("下一步");
		}else {
			mTitleRight.setText("保存");
		}
		mAdapter = new SyncScaleAdapter(syncScaleList, selectDeviceName);
		mScaleListView.setAdapter(mAdapter);
	}
	
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
		this.selectDeviceName = deviceName;
	}

	@Override
	public void onClick(View v) {
		if (v == mTitleLeft) {
			onLeftClick();
		}else if (v == mTitleRight) {
			onRightClick();
		}
	}
	
	private void onLeftClick() {
		dismiss();
	}

	/**
	 * The button's current text acts as the state: "保存" reports the selection and closes, and any
	 * other text also reports it and then hands over to the next step.
	 */
	private void onRightClick() {
		if(mTitleRight.getText().toString().equals("保存")) {
			if (reminderSetting != null) {
				reminderSetting.complementSetting(selectDeviceName);
			}
			dismiss();
		}else {
			// The popup is dismissed before the listener opens the next step.
			dismiss();
			if (reminderSetting != null) {
				reminderSetting.complementSetting(selectDeviceName);			
			}
			if (showSyncRing != null) {
				showSyncRing.showSyncRing();
			}
		}
	}
	
	private OnShowSyncRing showSyncRing;
	public interface OnShowSyncRing {
		void showSyncRing();
	}
	public void setOnShowSyncRing(OnShowSyncRing showSyncRing) {
		this.showSyncRing = showSyncRing;
	}
	
	
	/**
	 * Draws the anchor's bottom part into a bitmap sized like the content, then blurs it and uses
	 * it as the popup background.
	 */
	private void blur(View anchor) {
		anchor.buildDrawingCache();
		Bitmap bmp = anchor.getDrawingCache();
		// Width is fixed at screen width and height is capped at screen height, so
		// getMeasuredHeight gives the height the content will really take.
		mContentView.measure(View.MeasureSpec.makeMeasureSpec(UIUtils.getScreenWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(UIUtils.getScreenHeight(), View.MeasureSpec.AT_MOST));
		int width = UIUtils.getScreenWidth();
		int height = mContentView.getMeasuredHeight();
		Bitmap overlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(overlay);
		canvas.drawColor(Color.parseColor("#2a2a2a"));
		// The anchor is drawn so its bottom edge meets the overlay's bottom edge: with an overlay
		// 600 px tall and a 1920 px anchor, y is 600 - 1920 = -1320, so only the anchor's bottom
		// 600 px show.
		canvas.drawBitmap(bmp, 0, height - bmp.getHeight(), null);
		bmp.recycle();
		// ADD mode brightens each pixel slightly by the tint instead of painting over it.
		canvas.drawColor(Color.parseColor("#1affffff"), PorterDuff.Mode.ADD);

		overlay = FastBlurUtil.createBlurBitmapSync(overlay);
		setBackgroundDrawable(new BitmapDrawable(context.getResources(), overlay));
		anchor.destroyDrawingCache();
	}
}
