/*
 * Sends named request messages to one remote cloud service and hands the results back through
 * per-operation listener interfaces. Each public method fills a fresh ACMsg with its own message
 * name and keys, then sends it asynchronously via AC.sendToService, always with the same
 * subdomain, service name and version from Config. In the PayloadCallback, success either parses
 * the response into model lists (MeasureInfo, UserInfo, Reminder, Device) or echoes back the
 * object the caller passed in, and failure forwards the ACException unchanged. Every listener call
 * is guarded by a null check, so a caller may pass null to ignore the outcome. The report methods
 * skip parsing and give the caller's own PayloadCallback straight to the SDK; the only shared
 * state is the lazily created singleton.
 */
package com.norsano.data.network;

import android.bluetooth.BluetoothDevice;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACDeviceActive;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.norsano.constains.Config;
import com.norsano.constains.IFitScaleConstains;
import com.norsano.model.AccountInfo;
import com.norsano.model.Device;
import com.norsano.model.IDataInfo;
import com.norsano.model.MeasureInfo;
import com.norsano.model.Reminder;
import com.norsano.setting.IFitScaleSettings;
import com.norsano.utils.TimeUtils;

import java.util.Date;
import java.util.List;

/**
 * 构造请求包并且请求收发包
 * 异常检测,解析，以及回调
 */
public class NetworkManager {

    /**
     * The single shared instance, held in a static field once getInstance has created it.
     */
    private static NetworkManager mSelf;

    /**
     * The first call creates the instance and every later call returns that same object; the
     * constructor is the implicit default one, so creation has no side effects.
     */
    public static NetworkManager getInstance() {
        if (mSelf == null) {
            mSelf = new NetworkManager();
        }
        return mSelf;
    }

    /**
     * Receives the outcome of getAllLatestMeasureData: the parsed MeasureInfo list on success, or
     * the SDK's ACException on failure.
     */
    public interface IGetAllMeasureDataListener {
        void onQueryAllMeasureDataSuccess(List<MeasureInfo> measureInfos);

        void onQueryAllMeasureDataFailed(ACException e);
    }

    /**
     * Shared by getLatestMeasureData and both getAllMeasureData overloads, so one implementation
     * serves all three queries.
     */
    public interface IGetMeasureDataListener {
        void onQueryMeasureDataSuccess(List<MeasureInfo> measureInfos);

        void onQueryMeasureDataFailed(ACException e);
    }

    /**
     * On success it receives the same UserInfo object passed to updateUserInfoData, not data read
     * back from the response.
     */
    public interface IUpdateUserDataListener {
        void onUpdateUserDataSuccess(AccountInfo.UserInfo userInfo);

        void onUpdateUserDataFailed(ACException e);
    }

    /**
     * On success it receives the caller's own UserInfo, after createUser has written the
     * server-assigned user id into it.
     */
    public interface ICreateUserDataListener {
        void onCreateUserDataSuccess(AccountInfo.UserInfo userInfo);

        void onCreateUserDataFailed(ACException e);
    }


    /**
     * On success it receives the same userId string that was sent, not a value from the response.
     */
    public interface IDeleteUserDataListener {
        void onDeleteUserDataSuccess(String userId);

        void onDeleteUserDataFailed(ACException e);
    }


    /**
     * The success list comes from AccountInfo.UserInfo.parseUserInfoFromACMsg applied to the
     * ListUser response.
     */
    public interface IGetUserListListener {
        void onQueryUserListSuccess(List<AccountInfo.UserInfo> users);

        void onQueryUserListFailed(ACException e);
    }

    /**
     * All three reminder listeners get back on success the Reminder that was sent; the response
     * body is never read.
     */
    public interface ICreateReminderListener {
        void onCreateReminderSuccess(Reminder reminder);

        void onCreateReminderFailed(ACException e);
    }

    public interface IDeleteReminderListener {
        void onDeleteReminderSuccess(Reminder reminder);

        void onDeleteReminderFailed(ACException e);
    }

    public interface IUpdateReminderListener {
        void onUpdateReminderSuccess(Reminder reminder);

        void onUpdateReminderFailed(ACException e);
    }

    /**
     * Sends GetAllLastedWeightData without a uid, so unlike the other measurement queries it is
     * not narrowed to one user; the window runs from a fixed start up to the moment of the call.
     */
    public void getAllLatestMeasureData(IGetAllMeasureDataListener listener) {

        ACMsg requestMsg = new ACMsg();
        requestMsg.setName("GetAllLastedWeightData");
        // The lower bound is a date-only string, while getLatestMeasureData and getAllMeasureData
        // send a date plus time of day.
        requestMsg.put("start_time", "2016-06-01");
        // The upper bound is the current moment formatted by TimeUtils.getTimeByDate, so each
        // call's window ends when it is made.
        requestMsg.put("end_time", TimeUtils.getTimeByDate(new Date()));

        AC.sendToService(Config.SUBDOMAIN, Config.SERVICE_NAME,
                Config.serviceVersion,
                requestMsg,
                new PayloadCallback<ACMsg>() {
                    @Override
                    public void success(ACMsg responseMsg) {
                        // The response is always parsed in DataMode.time, whatever the caller
                        // wants.
                        List<MeasureInfo> data = MeasureInfo.parseMeasureInfoFromACMsg(responseMsg, IDataInfo.DataMode.time);
                        if (listener != null) {
                            listener.onQueryAllMeasureDataSuccess(data);
                        }
                    }

                    @Override
                    public void error(ACException e) {
                        // Failure passes the SDK's exception through untouched; no retry or
                        // wrapping happens here.
                        if (listener != null) {
                            listener.onQueryAllMeasureDataFailed(e);
                        }
                    }
                });
    }

    /**
     * Per-user query sent as GetLastedWeightData; limit goes into the request unchanged, with no
     * check here for zero or negative values.
     */
    public void getLatestMeasureData(String userId, int limit, IGetMeasureDataListener listener) {
        ACMsg requestMsg = new ACMsg();
        requestMsg.setName("GetLastedWeightData");
        requestMsg.put("start_time", "2016-01-01 00:00:00");
        requestMsg.put("end_time", TimeUtils.getTimeByDate(new Date()));
        requestMsg.put("limit", limit);
        // Integer.valueOf throws NumberFormatException for a null or non-decimal userId, or one
        // beyond int range, and it does so before any request is sent, so neither listener method
        // is called.
        requestMsg.put("uid", Integer.valueOf(userId));

        AC.sendToService(Config.SUBDOMAIN, Config.SERVICE_NAME,
                Config.serviceVersion,
                requestMsg,
                new PayloadCallback<ACMsg>() {
                    @Override
                    public void success(ACMsg responseMsg) {
                        List<MeasureInfo> data = MeasureInfo.parseMeasureInfoFromACMsg(responseMsg, IDataInfo.DataMode.time);
                        if (listener != null) {
                            listener.onQueryMeasureDataSuccess(data);
                        }
                    }

                    @Override
                    public void error(ACException e) {
                        if (listener != null) {
                            listener.onQueryMeasureDataFailed(e);
                        }
                    }
                });
    }

    /**
     * Convenience overload whose end time is now, formatted by TimeUtils.getTimeByDate; the fixed
     * start time is the same as in the full overload.
     */
    public void getAllMeasureData(String userId, IDataInfo.DataMode mode, IGetMeasureDataListener listener) {
        getAllMeasureData(userId, mode, TimeUtils.getTimeByDate(new Date()), listener);
    }

    /**
     * The mode picks both the server message name and the parse mode, and endTime is sent as
     * given, so its format must match what TimeUtils.getTimeByDate produces.
     */
    public void getAllMeasureData(final String userId, final IDataInfo.DataMode mode, String endTime, final IGetMeasureDataListener listener) {
        ACMsg requestMsg = new ACMsg();
        String queryMsgName = "GetWeightData";
        // Example: mode week sends GetWeightDataByWeek and mode day sends GetWeightDataByDay;
        // time, or any other value including null, matches neither branch and keeps GetWeightData.
        if (mode == IDataInfo.DataMode.day) {
            queryMsgName = "GetWeightDataByDay";
        } else if (mode == IDataInfo.DataMode.week) {
            queryMsgName = "GetWeightDataByWeek";
        }
        requestMsg.setName(queryMsgName);
        requestMsg.put("start_time", "2016-06-01 00:00:00");
        requestMsg.put("end_time", endTime);
        // Same NumberFormatException rule as getLatestMeasureData: a userId that is not a decimal
        // int throws before sending.
        requestMsg.put("uid", Integer.valueOf(userId));

        AC.sendToService(Config.SUBDOMAIN, Config.SERVICE_NAME,
                Config.serviceVersion,
                requestMsg,
                new PayloadCallback<ACMsg>() {
                    @Override
                    public void success(ACMsg responseMsg) {
                        // Parsed with the same mode that chose the message name, so the parser
                        // reads the response of the request it made.
                        List<MeasureInfo> data = MeasureInfo.parseMeasureInfoFromACMsg(responseMsg, mode);
                        if (listener != null) {
                            listener.onQueryMeasureDataSuccess(data);
                        }
                    }

                    @Override
                    public void error(ACException e) {
                        if (listener != null) {
                            listener.onQueryMeasureDataFailed(e);
                        }
                    }
                });
    }


    /**
     * Sends one measurement as SetWeightData. Weight and bone go through their kg getters and the
     * other body metrics through getDataValue by DataType; the caller gets no result back, since
     * the method takes no listener.
     */
    public void uploadMeasureData(MeasureInfo info) {

        ACMsg requestMsg = new ACMsg();
        requestMsg.setName("SetWeightData");
        requestMsg.put("uid", Integer.valueOf(info.getUserId()));
        // The uid and measured_time pair is also the whole payload of deleteMeasureData, so both
        // requests key a record the same way, through getEntireMeasureTime.
        requestMsg.put("measured_time", info.getEntireMeasureTime());
        requestMsg.put("score", info.getScore());
        requestMsg.put("weight", info.getWeightKg());
        requestMsg.put("fat", info.getDataValue(IDataInfo.DataType.fat));
        requestMsg.put("muscle", info.getDataValue(IDataInfo.DataType.muscle));
        requestMsg.put("moisture", info.getDataValue(IDataInfo.DataType.moisture));
        requestMsg.put("bone", info.getBoneKg());
        // The bmr key takes its value from DataType.bm.
        requestMsg.put("bmr", info.getDataValue(IDataInfo.DataType.bm));

        AC.sendToService(Config.SUBDOMAIN, Config.SERVICE_NAME,
                Config.serviceVersion,
                requestMsg,
                new PayloadCallback<ACMsg>() {
                    @Override
                    public void success(ACMsg responseMsg) {

                    }

                    @Override
                    public void error(ACException e) {

                    }
                });
    }

    /**
     * Sends DeleteWeightData with only uid and measured_time; the metric values of info are not
     * sent.
     */
    public void deleteMeasureData(MeasureInfo info) {

        ACMsg requestMsg = new ACMsg();
        requestMsg.setName("DeleteWeightData");
        requestMsg.put("uid", Integer.valueOf(info.getUserId()));
        requestMsg.put("measured_time", info.getEntireMeasureTime());

        AC.sendToService(Config.SUBDOMAIN, Config.SERVICE_NAME,
                Config.serviceVersion,
                requestMsg,
                new PayloadCallback<ACMsg>() {
                    @Override
                    public void success(ACMsg responseMsg) {

                    }

                    @Override
                    public void error(ACException e) {

                    }
                });
    }

    /**
     * Sends UpdateUser with the profile fields and the uid parsed from getUserId. target_weight
     * depends on two settings: with WEIGHT_UNIT at UNIT_JIN (also the default when unset), a
     * stored 130 is sent as 130 / 2.2046 ≈ 58.97 when LANGUAGE is LANGUAGE_ENGLISH (also its
     * default), and as 130 / 2.0 = 65.0 for any other language.
     */
    public void updateUserInfoData(final AccountInfo.UserInfo userInfo, final IUpdateUserDataListener listener) {

        ACMsg requestMsg = new ACMsg();
        requestMsg.setName("UpdateUser");
        // A non-numeric or null user id throws NumberFormatException here, before the message is
        // sent.
        requestMsg.put("uid", Integer.valueOf(userInfo.getUserId()));
        requestMsg.put("name", userInfo.getNickname());
        requestMsg.put("gender", userInfo.getGender());
        requestMsg.put("height", userInfo.getHeight());
        requestMsg.put("birth", userInfo.getBirthday());
        requestMsg.put("img_url", userInfo.getPortraitDownloadUrl());

        // with weight unit setting 2 the getter's factor (2.2046 for LANGUAGE 2, else 2) is divided out
        if (IFitScaleConstains.UNIT_JIN == IFitScaleSettings.Unit.getInt("WEIGHT_UNIT", IFitScaleConstains.UNIT_JIN)) {
            // so the server always gets kg. createUser sends target_weight without this
            // scaling, whatever the setting.
            requestMsg.put("target_weight", userInfo.getTargetWeight() / (IFitScaleConstains.LANGUAGE_ENGLISH == IFitScaleSettings.Unit.getInt("LANGUAGE", IFitScaleConstains.LANGUAGE_ENGLISH) ? 2.2046 : 2.0));
        } else {
            // Any WEIGHT_UNIT value other than UNIT_JIN sends getTargetWeight unchanged.
            requestMsg.put("target_weight", userInfo.getTargetWeight());
        }


        AC.sendToService(Config.SUBDOMAIN, Config.SERVICE_NAME,
                Config.serviceVersion,
                requestMsg,
                new PayloadCallback<ACMsg>() {
                    @Override
                    public void success(ACMsg responseMsg) {
                        if (listener != null) {
                            // The listener gets the request's own object; nothing in the response
                            // is read, so any values the server changes are not reflected.
                            listener.onUpdateUserDataSuccess(userInfo);
                        }
                    }

                    @Override
                    public void error(ACException e) {
                        if (listener != null) {
                            listener.onUpdateUserDataFailed(e);
                        }
                    }
                });
    }

    /**
     * Sends CreateUser without a uid; the id exists only after the server answers.
     */
    public void createUser(final AccountInfo.UserInfo userInfo, final ICreateUserDataListener listener) {

        ACMsg requestMsg = new ACMsg();
        requestMsg.setName("CreateUser");
        requestMsg.put("name", userInfo.getNickname());
        requestMsg.put("gender", userInfo.getGender());
        requestMsg.put("height", userInfo.getHeight());
        requestMsg.put("birth", userInfo.getBirthday());
        requestMsg.put("img_url", userInfo.getPortraitDownloadUrl());
        requestMsg.put("target_weight", userInfo.getTargetWeight());

        AC.sendToService(Config.SUBDOMAIN, Config.SERVICE_NAME,
                Config.serviceVersion,
                requestMsg,
                new PayloadCallback<ACMsg>() {
                    @Override
                    public void success(ACMsg responseMsg) {
                        // The server's long user_id is turned into a decimal string and written
                        // into the caller's object before the listener runs, so the object the
                        // listener receives already carries the new id; the methods that later do
                        // Integer.valueOf on that id throw if it exceeds int range.
                        userInfo.setUserId(String.valueOf(responseMsg.getLong("user_id")));
                        if (listener != null) {
                            listener.onCreateUserDataSuccess(userInfo);
                        }
                    }

                    @Override
                    public void error(ACException e) {
                        if (listener != null) {
                            listener.onCreateUserDataFailed(e);
                        }
                    }
                });

    }

    /**
     * Unlike the other user requests, uid is parsed as a Long, so ids beyond int range are
     * accepted here; a non-numeric or null id still throws NumberFormatException before sending.
     */
    public void deleteUser(final String userId, final IDeleteUserDataListener listener) {

        ACMsg requestMsg = new ACMsg();
        requestMsg.setName("DeleteUser");
        requestMsg.put("uid", Long.valueOf(userId));

        AC.sendToService(Config.SUBDOMAIN, Config.SERVICE_NAME,
                Config.serviceVersion,
                requestMsg,
                new PayloadCallback<ACMsg>() {
                    @Override
                    public void success(ACMsg responseMsg) {
                        if (listener != null) {
                            listener.onDeleteUserDataSuccess(userId);
                        }
                    }

                    @Override
                    public void error(ACException e) {
                        if (listener != null) {
                            listener.onDeleteUserDataFailed(e);
                        }
                    }
                });

    }

    /**
     * ListUser carries no parameters, so the server decides which users to return.
     */
    public void getAllUsers(final IGetUserListListener listener) {

        ACMsg requestMsg = new ACMsg();
        requestMsg.setName("ListUser");

        AC.sendToService(Config.SUBDOMAIN, Config.SERVICE_NAME,
                Config.serviceVersion,
                requestMsg,
                new PayloadCallback<ACMsg>() {
                    @Override
                    public void success(ACMsg responseMsg) {
                        if (listener != null) {
                            listener.onQueryUserListSuccess(AccountInfo.UserInfo.parseUserInfoFromACMsg(responseMsg));
                        }
                    }

                    @Override
                    public void error(ACException e) {
                        if (listener != null) {
                            listener.onQueryUserListFailed(e);
                        }
                    }
                });

    }


    /**
     * Sends the five reminder fields, with id parsed to an Integer; a non-numeric or null id
     * throws NumberFormatException before sending.
     */
    public void createReminder(final Reminder reminder, final ICreateReminderListener listener) {

        ACMsg requestMsg = new ACMsg();
        requestMsg.setName("CreateRemind");
        requestMsg.put("id", Integer.valueOf(reminder.id));
        requestMsg.put("open", reminder.open);
        requestMsg.put("weekMask", reminder.weekMask);
        requestMsg.put("time", reminder.time);
        requestMsg.put("note", reminder.note);

        AC.sendToService(Config.SUBDOMAIN, Config.SERVICE_NAME,
                Config.serviceVersion,
                requestMsg,
                new PayloadCallback<ACMsg>() {
                    @Override
                    public void success(ACMsg responseMsg) {
                        if (listener != null) {
                            listener.onCreateReminderSuccess(reminder);
                        }
                    }

                    @Override
                    public void error(ACException e) {
                        if (listener != null) {
                            listener.onCreateReminderFailed(e);
                        }
                    }
                });
    }


    /**
     * Only the parsed id is sent to identify the reminder; the listener gets back the whole
     * Reminder object.
     */
    public void deleteReminder(final Reminder reminder, final IDeleteReminderListener listener) {

        ACMsg requestMsg = new ACMsg();
        requestMsg.setName("DeleteRemind");
        requestMsg.put("id", Integer.valueOf(reminder.id));

        AC.sendToService(Config.SUBDOMAIN, Config.SERVICE_NAME,
                Config.serviceVersion,
                requestMsg,
                new PayloadCallback<ACMsg>() {
                    @Override
                    public void success(ACMsg responseMsg) {
                        if (listener != null) {
                            listener.onDeleteReminderSuccess(reminder);
                        }
                    }

                    @Override
                    public void error(ACException e) {
                        if (listener != null) {
                            listener.onDeleteReminderFailed(e);
                        }
                    }
                });
    }


    /**
     * Sends the same five fields as createReminder; only the message name differs.
     */
    public void updateReminder(final Reminder reminder, final IUpdateReminderListener listener) {

        ACMsg requestMsg = new ACMsg();
        requestMsg.setName("UpdateRemind");
        requestMsg.put("id", Integer.valueOf(reminder.id));
        requestMsg.put("open", reminder.open);
        requestMsg.put("weekMask", reminder.weekMask);
        requestMsg.put("time", reminder.time);
        requestMsg.put("note", reminder.note);

        AC.sendToService(Config.SUBDOMAIN, Config.SERVICE_NAME,
                Config.serviceVersion,
                requestMsg,
                new PayloadCallback<ACMsg>() {
                    @Override
                    public void success(ACMsg responseMsg) {
                        if (listener != null) {
                            listener.onUpdateReminderSuccess(reminder);
                        }
                    }

                    @Override
                    public void error(ACException e) {
                        if (listener != null) {
                            listener.onUpdateReminderFailed(e);
                        }
                    }
                });
    }


    /**
     * Registers a device by its address and name, both read through getters; the method takes no
     * listener, so the caller gets no outcome.
     */
    public void addDevice(Device device) {

        ACMsg requestMsg = new ACMsg();
        requestMsg.setName("CreateDevice");
        requestMsg.put("deviceAddr", device.getAddress());
        requestMsg.put("deviceName", device.getName());

        AC.sendToService(Config.SUBDOMAIN, Config.SERVICE_NAME,
                Config.serviceVersion,
                requestMsg,
                new PayloadCallback<ACMsg>() {
                    @Override
                    public void success(ACMsg responseMsg) {

                    }

                    @Override
                    public void error(ACException e) {

                    }
                });
    }

    /**
     * Activation uses the SDK's device manager rather than sendToService. A null device makes the
     * call a no-op, and otherwise the Bluetooth address is paired with a fixed version string.
     */
    public void activateDevice(BluetoothDevice device) {
        if (device != null) {
            ACDeviceActive deviceActive = new ACDeviceActive(device.getAddress(), "1-0-0");
            AC.deviceMgr().activateDevice(Config.SUBDOMAIN, deviceActive, new VoidCallback() {
                @Override
                public void success() {

                }

                @Override
                public void error(ACException e) {

                }
            });
        }
    }

    /**
     * On success it receives the Device that was passed to deleteDevice.
     */
    public interface IDeleteDeviceListener {
        void onDeleteDeviceSuccess(Device device);

        void onDeleteDeviceFailed(ACException e);
    }

    /**
     * The device is identified only by its address field; its name is not sent.
     */
    public void deleteDevice(final Device device, final IDeleteDeviceListener listener) {

        ACMsg requestMsg = new ACMsg();
        requestMsg.setName("DeleteDevice");
        requestMsg.put("deviceAddr", device.address);

        AC.sendToService(Config.SUBDOMAIN, Config.SERVICE_NAME,
                Config.serviceVersion,
                requestMsg,
                new PayloadCallback<ACMsg>() {
                    @Override
                    public void success(ACMsg responseMsg) {
                        if (listener != null) {
                            listener.onDeleteDeviceSuccess(device);
                        }
                    }

                    @Override
                    public void error(ACException e) {
                        if (listener != null) {
                            listener.onDeleteDeviceFailed(e);
                        }

                    }
                });

    }

    public interface IUpdateDeviceListener {
        void onUpdateDeviceSuccess(Device device);

        void onUpdateDeviceFailed(ACException e);
    }

    /**
     * Sends the device's address together with its current name field, then echoes the same Device
     * back on success.
     */
    public void updateDevice(final Device device, final IUpdateDeviceListener listener) {

        ACMsg requestMsg = new ACMsg();
        requestMsg.setName("UpdateDevice");
        requestMsg.put("deviceAddr", device.address);
        requestMsg.put("deviceName", device.name);

        AC.sendToService(Config.SUBDOMAIN, Config.SERVICE_NAME,
                Config.serviceVersion,
                requestMsg,
                new PayloadCallback<ACMsg>() {
                    @Override
                    public void success(ACMsg responseMsg) {
                        if (listener != null) {
                            listener.onUpdateDeviceSuccess(device);
                        }
                    }

                    @Override
                    public void error(ACException e) {
                        if (listener != null) {
                            listener.onUpdateDeviceFailed(e);
                        }

                    }
                });

    }

    public interface IGetDeviceListener {
        void onGetDeviceSuccess(List<Device> devices);

        void onGetDeviceFailed(ACException e);
    }

    /**
     * GetDevice carries no parameters; the response is turned into a list by
     * Device.parseDevicesFromACMsg.
     */
    public void getDevice(final IGetDeviceListener listener) {

        ACMsg requestMsg = new ACMsg();
        requestMsg.setName("GetDevice");

        AC.sendToService(Config.SUBDOMAIN, Config.SERVICE_NAME,
                Config.serviceVersion,
                requestMsg,
                new PayloadCallback<ACMsg>() {
                    @Override
                    public void success(ACMsg responseMsg) {
                        if (listener != null) {
                            listener.onGetDeviceSuccess(Device.parseDevicesFromACMsg(responseMsg));
                        }
                    }

                    @Override
                    public void error(ACException e) {
                        if (listener != null) {
                            listener.onGetDeviceFailed(e);
                        }

                    }
                });
    }

    /**
     * Delivers the reminders that getAlarms fetches with ListRemind.
     */
    public interface IGetAlarmsListener {
        void onQueryAlarmsSuccess(List<Reminder> reminders);

        void onQueryAlarmsFailed(ACException e);
    }

    /**
     * Reminders are parsed by Reminder.parseRemindersFromACMsg before they reach the listener.
     */
    public void getAlarms(final IGetAlarmsListener listener) {

        ACMsg requestMsg = new ACMsg();
        requestMsg.setName("ListRemind");

        AC.sendToService(Config.SUBDOMAIN, Config.SERVICE_NAME,
                Config.serviceVersion,
                requestMsg,
                new PayloadCallback<ACMsg>() {
                    @Override
                    public void success(ACMsg responseMsg) {
                        if (listener != null) {
                            listener.onQueryAlarmsSuccess(Reminder.parseRemindersFromACMsg(responseMsg));
                        }
                    }

                    @Override
                    public void error(ACException e) {
                        if (listener != null) {
                            listener.onQueryAlarmsFailed(e);
                        }

                    }
                });
    }


    /**
     * Unlike the query methods above, the report methods hand the caller's PayloadCallback
     * straight to the SDK, so parsing the response and handling errors fall to the caller.
     */
    public void getMeasurementReport(String userId, String measured_time, PayloadCallback<ACMsg> callback) {

        ACMsg requestMsg = new ACMsg();
        requestMsg.setName("MeasurementReport");
        // uid is put in as the string given, with no numeric parse, so a non-numeric id raises no
        // exception on this side.
        requestMsg.put("uid", userId);
        requestMsg.put("measured_time", measured_time);

        AC.sendToService(Config.SUBDOMAIN, Config.SERVICE_NAME,
                Config.serviceVersion, requestMsg, callback);
    }

    /**
     * StageReport takes the range under the camel-case keys startTime and endTime, not the
     * start_time and end_time used by the measurement queries.
     */
    public void getPhaseReport(String userId, String start, String end, PayloadCallback<ACMsg> callback) {

        ACMsg requestMsg = new ACMsg();
        requestMsg.setName("StageReport");
        requestMsg.put("uid", userId);
        requestMsg.put("startTime", start);
        requestMsg.put("endTime", end);
        AC.sendToService(Config.SUBDOMAIN, Config.SERVICE_NAME,
                Config.serviceVersion, requestMsg, callback);
    }


    /**
     * Same uid and range payload as getPhaseReport, sent under the message name Calendar.
     */
    public void getPhaseDate(String userId, String start, String end, PayloadCallback<ACMsg> callback) {

        ACMsg requestMsg = new ACMsg();
        requestMsg.setName("Calendar");
        requestMsg.put("uid", userId);
        requestMsg.put("startTime", start);
        requestMsg.put("endTime", end);
        AC.sendToService(Config.SUBDOMAIN, Config.SERVICE_NAME,
                Config.serviceVersion, requestMsg, callback);
    }

    /**
     * Same payload again, sent under the message name HealthChar; like the other report calls, it
     * builds no model objects.
     */
    public void getPhaseChart(String userId, String start, String end, PayloadCallback<ACMsg> callback) {

        ACMsg requestMsg = new ACMsg();
        requestMsg.setName("HealthChar");
        requestMsg.put("uid", userId);
        requestMsg.put("startTime", start);
        requestMsg.put("endTime", end);
        AC.sendToService(Config.SUBDOMAIN, Config.SERVICE_NAME,
                Config.serviceVersion, requestMsg, callback);
    }

}
