package com.bradalin.service;

/**
 * Stand-in for the cloud SDK's account info (see com.bradalin.cloudservice.AC): the account id.
 */
public class ACUserInfo {
	private final long mUserId;

	public ACUserInfo(long userId) {
		mUserId = userId;
	}

	public long getUserId() {
		return mUserId;
	}
}
