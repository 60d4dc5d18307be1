package com.bradalin.service;

/**
 * Stand-in for the cloud SDK's error (see com.bradalin.cloudservice.AC). Codes of the in-process
 * cloud: 3001 unknown account or wrong password, 3002 account exists, 3003 wrong verification
 * code, 3501 not logged in, 1001 bad request or no such record.
 */
public class ACException extends Exception {
	public static final int NO_ACCOUNT = 3001;
	public static final int ACCOUNT_EXISTS = 3002;
	public static final int WRONG_VERIFY_CODE = 3003;
	public static final int NOT_LOGGED_IN = 3501;
	public static final int BAD_REQUEST = 1001;

	private final int mErrorCode;

	public ACException(int errorCode, String message) {
		super(message);
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
