package com.norsano.ui.device;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norsano.R;
import com.norsano.model.Device;

import java.util.List;

/**
 * 设备列表，直接使用调用者的 list
 */
public class DeviceListAdapter extends BaseAdapter {
    private List<Device> mDeviceList;

    public DeviceListAdapter(List<Device> deviceList) {
        mDeviceList = deviceList;
    }

    @Override
    public int getCount() {
        return mDeviceList.size();
    }

    @Override
    public Device getItem(int position) {
        return mDeviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_manage_list_item, parent, false);
        }
        Device device = getItem(position);
        ((TextView) convertView.findViewById(R.id.device_name_txt)).setText(device.getName());
        // 与设备详情相同：没有型号时是 iF940BV，类型为空或 "5" 时是体脂秤
        ((TextView) convertView.findViewById(R.id.device_model_txt)).setText(device.getModel() != null ? device.getModel() : "iF940BV");
        ((TextView) convertView.findViewById(R.id.device_type_txt)).setText(
                device.getType() == null || device.getType().equals("5") ? "智能体脂秤" : device.getType());
        return convertView;
    }
}
