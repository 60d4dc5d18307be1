/*
 * Keeps the latest measurement for the current user and the newest known measurement for each
 * user, fed from shared preferences, server queries and app broadcasts. initData loads stored data
 * and asks the server for each user's data with this object as listener, and
 * onQueryMeasureDataSuccess merges the replies. The receiver registered at construction handles
 * finished measurements, deletions, user changes and matched data. Changes are persisted and
 * announced by broadcasts that carry the MeasureInfo under the key data.
 */
package com.norsano.data.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.bradalin.service.ACException;
import com.norsano.model.AccountInfo;
import com.norsano.model.IDataInfo;
import com.norsano.model.MeasureInfo;

import java.util.HashMap;
import java.util.List;

public class MeasureDataManager implements NetworkManager.IGetMeasureDataListener {
	/**
	 * Cleared by release, so the next getInstance builds a new manager that registers a new
	 * receiver.
	 */
	private static MeasureDataManager mSelf = null;
	private Context mApplicationContext;
	private String mCurrentUserId;
	/**
	 * Holds the current user's latest record; it is null after that record is deleted until a
	 * server reply arrives.
	 */
	private MeasureInfo mLatestMeasureInfo;
	private BroadcastReceiver mBroadcastReceiver;

	private HashMap<String, MeasureInfo> mMeasureInfoHashMap = new HashMap<String, MeasureInfo>();

	private MeasureDataManager(Context context) {
		mApplicationContext = context.getApplicationContext();
		registerBroadcastReceiver();
	}

	public static MeasureDataManager getInstance(Context context) {
		if (mSelf == null) {
			mSelf = new MeasureDataManager(context);
		}
		return mSelf;
	}

	/**
	 * Call after AccountInfo knows the current user and the user list. Local data is applied
	 * first, and server replies later replace it only when newer.
	 */
	public void initData() {
		mCurrentUserId = AccountInfo.getInstance().getCurrentUserId();
		List<AccountInfo.UserInfo> userList = AccountInfo.getInstance().getUserInfoList();
		mLatestMeasureInfo = MeasureInfo.getLatestMeasureInfoFromSharePreference(mCurrentUserId);
		for(AccountInfo.UserInfo userInfo : userList) {
			MeasureInfo measureInfo = MeasureInfo.getLatestMeasureInfoFromSharePreference(userInfo.getUserId());
			if(measureInfo != null) {
				addMeasureToHashMap(measureInfo);
			}
			// 获取服务器上保存的该用户最近一次测量数据.
			NetworkManager.getInstance().getLatestMeasureData(userInfo.getUserId(), 1, this);
		}
	}

	private void addMeasureToHashMap(MeasureInfo measureInfo) {
		MeasureInfo oldMeasureInfo = mMeasureInfoHashMap.get(measureInfo.getUserId());
		//如果原有的数据没有或者原有的数据比现在的数据更老,使用现在的数据
		if((oldMeasureInfo == null) || (oldMeasureInfo.compareTo(measureInfo) < 0)){
			Log.d("miaoyu", "addMearsureToHashMap userid = " + measureInfo.getUserId() + " weight = " + measureInfo.getDataValue(IDataInfo.DataType.weight));
			mMeasureInfoHashMap.put(measureInfo.getUserId(), measureInfo);
		}
	}

	public MeasureInfo getLatestMeasureInfo() {
		return mLatestMeasureInfo;
	}

	@Override 
	public void onQueryMeasureDataSuccess(List<MeasureInfo> dataList) {
		// Only the first element is used; a null or empty list leaves all state unchanged.
		if (dataList == null || dataList.size() <= 0) {
			return;
		}
		MeasureInfo info = dataList.get(0);
		// Only a newer reply for the current user replaces the latest record, which is then
		// persisted and broadcast as MSG_GET_NEW_MEASURE_DATA_FROM_SERVER.
		if(info.getUserId().equals(mCurrentUserId)) {
			if((mLatestMeasureInfo == null) || (mLatestMeasureInfo.compareTo(info) < 0)){
				mLatestMeasureInfo = info;
				MeasureInfo.saveMeasureInfoToSharePreference(mLatestMeasureInfo);
				broadcastNewMeasureInfo();
			}
		}
		// A newer reply for any user updates the map, and the preference write happens only on
		// that replacement.
		if((mMeasureInfoHashMap.get(info.getUserId()) == null) || (mMeasureInfoHashMap.get(info.getUserId()).compareTo(info) < 0)) {
			addMeasureToHashMap(info);
			MeasureInfo.saveMeasureInfoToSharePreference(info);
		}
	}

	/**
	 * Failures are ignored, so a record cleared by a deletion stays null until a later query
	 * succeeds.
	 */
	@Override
	public void onQueryMeasureDataFailed(ACException e) {
	}

	public void changeUser() {
		mCurrentUserId = AccountInfo.getInstance().getCurrentUserId();
		mLatestMeasureInfo = mMeasureInfoHashMap.get(mCurrentUserId);

		//如果缓存中没有mCurrentUserId对应的mMeasureInfoHashMap数据,把userId设置为mCurrentUserId
		if (mLatestMeasureInfo == null) {
			// An empty MeasureInfo carrying only the user id keeps the broadcast payload non-null
			// for a user with no data.
			mLatestMeasureInfo = new MeasureInfo();
			mLatestMeasureInfo.setUserId(AccountInfo.getInstance().getCurrentUserId());
		}
		Intent intent = new Intent("MSG_USER_CHANGE");
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", mLatestMeasureInfo);
		intent.putExtras(bundle);
		mApplicationContext.sendBroadcast(intent);

	}

	private void broadcastNewMeasureInfo() {
		// With no latest record nothing is sent, so after a user deletion with no entry for user
		// 0, receivers get no notice.
		if (mLatestMeasureInfo != null) {
			Intent intent = new Intent("MSG_GET_NEW_MEASURE_DATA_FROM_SERVER");
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", mLatestMeasureInfo);
			intent.putExtras(bundle);
			mApplicationContext.sendBroadcast(intent);
		}
	}
	private void registerBroadcastReceiver() {
		mBroadcastReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				if(intent == null){
					return;
				}
				String action = intent.getAction(); 
				// A deleted record is matched by equals against the latest record first, then
				// against the map entry of its user; a record matching neither changes nothing.
				if ("MSG_MEASURE_DATA_DELETE".equals(action)){
					MeasureInfo delMeasureInfo = (MeasureInfo)intent.getSerializableExtra("data");
					//如果删除的是最近一条测量数据，获取一次服务器保存的最近的测量数据
					//(先从缓存中移除，服务器返回的较早数据才能替换它)
					if (delMeasureInfo.equals(mLatestMeasureInfo)) {
						mLatestMeasureInfo = null;
						mMeasureInfoHashMap.remove(delMeasureInfo.getUserId());
						MeasureInfo.deleteSharePreferenceMeasure(delMeasureInfo.getUserId());
						// Refetches for mCurrentUserId, while the other branch refetches for the
						// deleted record's own user id.
						NetworkManager.getInstance().getLatestMeasureData(mCurrentUserId, 1, mSelf);
					} else if(delMeasureInfo.equals(mMeasureInfoHashMap.get(delMeasureInfo.getUserId()))) {
						mMeasureInfoHashMap.remove(delMeasureInfo.getUserId());
						MeasureInfo.deleteSharePreferenceMeasure(delMeasureInfo.getUserId());
						NetworkManager.getInstance().getLatestMeasureData(delMeasureInfo.getUserId(), 1, mSelf);
					}
				} else if ("MSG_MEASURE_FINISH".equals(action)) {
					//1.保存测量到的最新一次的数据
					//2.上传当前数据到服务器
					MeasureInfo newMeasureInfo = (MeasureInfo)intent.getSerializableExtra("data");
					if((!TextUtils.isEmpty(newMeasureInfo.getUserId())) && (newMeasureInfo.isValidData())) {
						Log.d("miaoyu", "onReceive MSG_MEASURE_FINISH");
						// Unlike the matched-data branch, this takes the finished measurement as
						// latest without checking that it belongs to the current user or is newer,
						// then saves, merges and uploads it.
						mLatestMeasureInfo = (MeasureInfo)intent.getSerializableExtra("data");
						//保存数据到share preference.
						MeasureInfo.saveMeasureInfoToSharePreference(mLatestMeasureInfo);
						addMeasureToHashMap(mLatestMeasureInfo);
						NetworkManager.getInstance().uploadMeasureData(mLatestMeasureInfo);
					}
				} else if("MSG_USER_INFO_CHANGE".equals(action)){
					recalMeasureDataStandards(intent.getStringExtra("userId"));
				} else if("MSG_USER_DELETE".equals(action)){
					String userId = intent.getStringExtra("userId");
					mMeasureInfoHashMap.remove(userId);
					MeasureInfo.deleteSharePreferenceMeasure(userId);
					// Deleting the current user falls back to user id 0, saved to AccountInfo,
					// whose record may be absent from the map.
					if(userId.equals(mCurrentUserId)) {
						mCurrentUserId = "0";
						AccountInfo.getInstance().saveCurrentUser("0");
						mLatestMeasureInfo = mMeasureInfoHashMap.get("0");
						broadcastNewMeasureInfo();
					}
				} else if("MSG_MATCHED_COMMUN_DATA".equals(action)) {
					MeasureInfo matchedMeasureInfo = (MeasureInfo) intent.getSerializableExtra("data");
					if((!TextUtils.isEmpty(matchedMeasureInfo.getUserId())) && (matchedMeasureInfo.isValidData())) {
						//只有当前用户的数据才会成为其最近一次测量数据
						if(matchedMeasureInfo.getUserId().equals(mCurrentUserId)
								&& ((mLatestMeasureInfo == null) || (matchedMeasureInfo.compareTo(mLatestMeasureInfo) > 0))){
							mLatestMeasureInfo = matchedMeasureInfo;
							MeasureInfo.saveMeasureInfoToSharePreference(mLatestMeasureInfo);
						}
						// Data for other users still enters the map when newer and is uploaded,
						// but never becomes the latest record.
						addMeasureToHashMap(matchedMeasureInfo);
						NetworkManager.getInstance().uploadMeasureData(matchedMeasureInfo);
					}
				}
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction("MSG_MEASURE_DATA_DELETE");
		filter.addAction("MSG_MEASURE_FINISH");
		filter.addAction("MSG_USER_INFO_CHANGE");
		filter.addAction("MSG_USER_DELETE");
		filter.addAction("MSG_MATCHED_COMMUN_DATA");
		mApplicationContext.registerReceiver(mBroadcastReceiver, filter);
	}

	/**
	 * Recomputes standards on the map entry and, when the latest record has the same user, on that
	 * record too; only the latter is broadcast.
	 */
	private void recalMeasureDataStandards(String userId) {
		MeasureInfo measureInfo = mMeasureInfoHashMap.get(userId);
		if (measureInfo != null) {
			measureInfo.reCreateDataStandards();
		}
		if (mLatestMeasureInfo != null && mLatestMeasureInfo.getUserId().equals(userId)) {
			mLatestMeasureInfo.reCreateDataStandards();
			// 广播重新计算后的测量数据
			broadcastNewMeasureInfo();
		}
	}

	public void release() {
		try {	
			// Unregistering an unregistered receiver throws IllegalArgumentException, which is
			// swallowed so release can be called repeatedly.
			mApplicationContext.unregisterReceiver(mBroadcastReceiver);
		} catch (IllegalArgumentException e) {

		}
		mSelf = null;
	}
}
