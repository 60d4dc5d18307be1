package com.bradalin.service;

/**
 * Stand-in for the cloud SDK's device activation request (see com.bradalin.cloudservice.AC): the
 * device's physical id (its Bluetooth address here) and its firmware version.
 */
public class ACDeviceActive {
	private final String mPhysicalDeviceId;
	private final String mVersion;

	public ACDeviceActive(String physicalDeviceId, String version) {
		mPhysicalDeviceId = physicalDeviceId;
		mVersion = version;
	}

	public String getPhysicalDeviceId() {
		return mPhysicalDeviceId;
	}

	public String getVersion() {
		return mVersion;
	}
}
