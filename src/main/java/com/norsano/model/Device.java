/*
 * Serializable record of a scale with public fields and plain accessors. parseDevicesFromACMsg
 * builds such records from a service reply.
 */
package com.norsano.model;

import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 绑定的秤
 */
public class Device implements Serializable {
	private static final long serialVersionUID = 1L;

	public String address;
	public String name;
	public String model;
	public String type;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/** GetDevice 的应答: deviceList 中每项的 deviceAddr 和 deviceName; 没有时为空列表 */
	public static List<Device> parseDevicesFromACMsg(ACMsg resp) {
		List<Device> devices = new ArrayList<Device>();
		List<ACObject> objList = resp.getList("deviceList");
		if (objList != null) {
			for (ACObject obj : objList) {
				Device device = new Device();
				// Only address and name are read, so model and type stay null for devices built
				// here.
				device.address = obj.getString("deviceAddr");
				device.name = obj.getString("deviceName");
				devices.add(device);
			}
		}
		return devices;
	}
}
