/*
 * Binds devices to list rows, showing each name, a check mark on the row whose name equals the
 * given device name, and a divider under every row but the last. Rows are reused through a view
 * holder kept in the view's tag. The adapter keeps the caller's list itself, so changes to that
 * list show up on the next redraw.
 */
package com.norsano.ui.reminder.window.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.norsano.R;
import com.norsano.model.Device;
import com.norsano.ui.base.BaseTextView;
import com.norsano.ui.base.ButtonImageView;

import java.util.ArrayList;
import java.util.List;

public class SyncScaleAdapter extends BaseAdapter{

	private List<Device> syncScaleList = new ArrayList<Device>();
	private String deviceName;
	public SyncScaleAdapter(List<Device> syncScaleList, String deviceName) {
		this.syncScaleList = syncScaleList;
		this.deviceName = deviceName;
	}
	@Override
	public int getCount() {
		return syncScaleList.size();
	}

	@Override
	public Object getItem(int position) {
		return syncScaleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		ViewHolder holder = null;
		// A new row is inflated only when no recycled view is offered; otherwise its cached holder
		// is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.sync_scale_list_item, null);
			holder = new ViewHolder();
			holder.scaleName = (BaseTextView) convertView.findViewById(R.id.sync_scale_name);
			holder.mScaleImg = (ButtonImageView) convertView.findViewById(R.id.sync_scale_img);
			holder.mScaleNameRl = (RelativeLayout) convertView.findViewById(R.id.sync_scale_rl);
			holder.mDividerLine = convertView.findViewById(R.id.mDividerLine);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.scaleName.setText(syncScaleList.get(position).name);
		// A recycled row may still carry the old state, so the check mark and divider are set
		// explicitly both ways.
		if (syncScaleList.get(position).name.equals(deviceName)) {
			holder.mScaleImg.setVisibility(View.VISIBLE);
		}else {
			holder.mScaleImg.setVisibility(View.INVISIBLE);
		}
		// Only the last row, at size - 1, hides its divider.
		if(position == syncScaleList.size()-1) {
			holder.mDividerLine.setVisibility(View.GONE);
		}else {
			holder.mDividerLine.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	static class ViewHolder {
		public BaseTextView scaleName;
		public ButtonImageView mScaleImg;
		public RelativeLayout mScaleNameRl;
		public View mDividerLine;
	}
}
