/*
 * Shared constants for the app: storage paths under the external storage directory, Bluetooth UUID
 * strings, weight unit codes, activity request codes, an intent key with its values, language
 * codes and event message names. The path fields are computed once, when the class is first
 * loaded, from the external storage path at that moment. They are static but not final, so
 * reassigning APP_PATH later does not change the paths already built from it.
 */
package com.norsano.constains;

import android.os.Environment;

import java.io.File;

public class IFitScaleConstains {

	/**
	 * application files
	 */
	public static String APP_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator + "ifitscale" + File.separator;
	// 用户头像保存目录，文件名为 accountId+userId+PORTRAIT_NAME
	public static String PORTRAIT_PATH = APP_PATH + "image" + File.separator;
	/**
	 * Suffix of each portrait file name, as in 73headPortrait.jpg (account 7, user 3). SplashActivity
	 * downloads a portrait only when this exact file is absent.
	 */
	public static String PORTRAIT_NAME = "headPortrait.jpg";
	/**
	 * This name differs from PORTRAIT_NAME, so a file with this name never satisfies
	 * SplashActivity's check for an existing portrait.
	 */
	public static String TEMP_PORTRAIT_NAME = "headPortrait_temp.jpg";
	/**
	 * PHOTO_PATH is a complete file path in the same image directory as the portraits.
	 * PORTRAIT_PATH and DOWNLOAD_PATH end in a separator and are directories that file names are
	 * appended to.
	 */
	public static String PHOTO_PATH = APP_PATH + "image" + File.separator + "photo.jpg";
	public static String DOWNLOAD_PATH = APP_PATH + "download" + File.separator;
	/**
	 * field setting
	 */
	// bluetooth service and chara uuid
	public static final String UUID_FFC1 = "0000ffc1-0000-1000-8000-00805f9b34fb";
	public static final String UUID_FFC2 = "0000ffc2-0000-1000-8000-00805f9b34fb";
	public static final String UUID_FFC3 = "0000ffc3-0000-1000-8000-00805f9b34fb";
	public static final String UUID_FFCC = "0000ffcc-0000-1000-8000-00805f9b34fb";
	// unit
	public static final int UNIT_KG = 1;
	/**
	 * Units are coded 1 and 2, so 0 matches neither unit.
	 */
	public static final int UNIT_JIN = 2;
	
	/**
	 * request code
	 */
	public static final int REQUEST_CAMERA = 0x00000002;
	/**
	 * Request codes 2 to 4 are distinct, so an activity result can be told apart as camera, album
	 * or crop; no code 1 is defined here.
	 */
	public static final int REQUEST_ALBUM = 0x00000003;
	public static final int REQUEST_CROP_IMAGE = 0x00000004;
	
	/**
	 * intent key
	 */
	public static final String KEY_FROM = "from";
	
	/**
	 * value
	 */
	// 从注删跳转来
	public static final int FROM_REGISTER = 0x00000001;
	// 从账户去创建用户
	public static final int FROM_ACCOUNT_CREATE = 0x00000002;
	// 从更多-》账户去保存用户
	public static final int FROM_ACCOUNT_SAVE = 0x00000003;

	/**
	 * language type
	 */
	public static final int LANGUAGE_CHINESE = 1;
	/**
	 * The language codes share values with UNIT_KG and UNIT_JIN, so an int alone does not show
	 * which set it belongs to.
	 */
	public static final int LANGUAGE_ENGLISH = 2;
	
	/**
	 * event bus msg code
	 */
	public static final String MSG_START_LE_SCAN = "MSG_START_LE_SCAN"; 
	/**
	 * Each message value equals its constant's name, so a received string can be compared with the
	 * constant or logged as is.
	 */
	public static final String MSG_FIND_DEVICE = "MSG_FIND_DEVICE";
	public static final String MSG_CONNECT_DEVICE = "MSG_CONNECT_DEVICE";
	public static final String MSG_MEASURE_START = "MSG_MEASURE_START";
	public static final String MSG_MEASURE_FINISH = "MSG_MEASURE_FINISH";
	public static final String MSG_MEASURE_CANCEL = "MSG_MEASURE_CANCEL";
	public static final String MSG_MEASURE_ERROR = "MSG_MEASURE_ERROR";
	public static final String MSG_MEASURE_UNSTABLE = "MSG_MEASURE_UNSTABLE";
	public static final String MSG_TARGET_WEIGHT_CHANGE = "MSG_TARGET_WEIGHT_CHANGE";
	public static final String MSG_BLUETOOTH_DISABLE = "MSG_BLUETOOTH_DISABLE";
	public static final String MSG_PORTRAIT_CHANGE = "MSG_PORTRAIT_CHANGE";
	public static final String MSG_WEIGHT_UNIT_CHANGE = "MSG_WEIGHT_UNIT_CHANGE";
	public static final String MSG_GET_NEW_MEASURE_DATA_FROM_SERVER = "MSG_GET_NEW_MEASURE_DATA_FROM_SERVER";
	public static final String MSG_INIT_DONE = "MSG_INIT_DONE";
	public static final String MSG_MEASURE_DATA_DELETE = "MSG_MEASURE_DATA_DELETE";
	public static final String MSG_LOG_OFF = "MSG_LOG_OFF";
	public static final String MSG_LANGUAGE_CHANGE = "MSG_LANGUAGE_CHANGE";
	// 数据通讯提示
	public static final String MSG_NOT_FIND_DEVICE = "MSG_NOT_FIND_DEVICE";
	public static final String MSG_DEVICE_BUSY = "MSG_DEVICE_BUSY";
	public static final String MSG_MATCHED_COMMUN_DATA = "MSG_MATCHED_COMMUN_DATA";
	public static final String MSG_GET_COMMUN_DATA = "MSG_GET_COMMUN_DATA";
	public static final String MSG_DATA_COMMUN_FINISH = "MSG_DATA_COMMUN_FINISH";
	// user change
	public static final String MSG_USER_CHANGE = "MSG_USER_CHANGE";
	// user info change
	public static final String MSG_USER_INFO_CHANGE = "MSG_USER_INFO_CHANGE";
	// user delete
	public static final String MSG_USER_DELETE = "MSG_USER_DELETE";
	// user add
	public static final String MSG_USER_ADD = "MSG_USER_ADD";
	// data communication no data
	public static final String MSG_DATA_COMMUN_NO_DATA = "MSG_DATA_COMMUN_NO_DATA";
	
}
