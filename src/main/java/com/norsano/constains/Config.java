package com.norsano.constains;

/**
 * Server-side names. Several constants share one value, such as NAME_GET_DEVICE and
 * NAME_SET_GEY_DEVICE_DATA, which are both "GetDevice". Changing one value leaves the other
 * unchanged.
 */
public class Config {
	public static final String MAJORDOAMIN = "YOUR_MAJOR_DOMAIN";
	public static final long MAJORDOMAINID = 0L;

	/**
	 * SUBDOMAIN and SERVICE_NAME hold the same text but are separate constants. Editing one does
	 * not change the other.
	 */
	public static final String SUBDOMAIN = "scale";
	public static final String SERVICE_NAME = "scale";
	
	public static final int serviceVersion = 1;

	/**
	 * Only the string values reach callers, so renaming a constant keeps behaviour but changing
	 * its text does not.
	 */
	public static final String NAME_SET_USERINFO_DATA = "UserInfoData"; 
	public static final String NAME_SET_CREATEUSER_DATA = "CreateUser";
	public static final String NAME_SET_UPDATEUSER_DATA = "UpdateUser";
	public static final String NAME_SET_DELETEUSER_DATA = "DeleteUser";
	// 获取用户列表
	public static final String NAME_GET_USER_LIST = "ListUser";
	// set measure data， params：measure data
	public static final String NAME_SET_MEASURE_DATA = "SetWeightData";
	// get measure data by time
	public static final String NAME_GET_MEASURE_DATA_BY_TIME = "GetWeightData";
	// get measure data by week
	public static final String NAME_GET_MEASURE_DATA_BY_WEEK = "GetWeightDataByWeek";
	// get measure data by day
	public static final String NAME_GET_MEASURE_DATA_BY_DAY = "GetWeightDataByDay";
	// get latest measure data
	public static final String NAME_GET_LATEST_MEASURE_DATA = "GetLastedWeightData";
	// get all latest measure data
	public static final String NAME_GET_ALL_LATEST_MEASURE_DATA = "GetAllLastedWeightData";
	// delete measure data
	public static final String NAME_DELETE_MEASURE_DATA = "DeleteWeightData";
	// add device to account, pairing new device with a account
	public static final String NAME_ADD_DEVICE = "CreateDevice";
	// get all device of a account

	public static final String NAME_GET_DEVICE = "GetDevice";
	// delete a device from a account
	public static final String NAME_DELETE_DEVICE = "DeleteDevice";
	// update a device to a account

	public static final String NAME_UPDATE_DEVICE = "UpdateDevice";
	
	// get setting's device id
	public static final String NAME_SET_GEY_DEVICE_DATA = "GetDevice";
	
	// delete setting's device id
	public static final String NAME_SET_DELETE_DEVICE_DATA = "DeleteDevice";
	
	// update setting's device id
	public static final String NAME_SET_UPDATE_DEVICE_DATA = "UpdateDevice";
	
	// create setting's remind data
	public static final String NAME_SET_CREATE_REMINDER_DATA = "CreateRemind";
	
	// delete setting's remind data
	public static final String NAME_SET_DELETE_REMINDER_DATA = "DeleteRemind";
	
	// update setting's remind data
	public static final String NAME_SET_UPDATE_REMINDER_DATA = "UpdateRemind";
	
	// list remind
	public static final String NAME_GET_ALARMS = "ListRemind";

	
	/**
	 * Server
	 */
	public static final String NAME_GET_VERSION_UPDATE = "checkVersion";
}
