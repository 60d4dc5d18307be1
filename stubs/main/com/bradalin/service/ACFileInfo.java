package com.bradalin.service;

import java.io.File;

/**
 * Stand-in for the cloud SDK's file descriptor (see com.bradalin.cloudservice.AC): a file name in
 * a bucket, and for uploads the local file.
 */
public class ACFileInfo {
	private final String mBucket;
	private final String mName;
	private File mFile;

	public ACFileInfo(String bucket, String name) {
		mBucket = bucket;
		mName = name;
	}

	public void setFile(File file) {
		mFile = file;
	}

	public File getFile() {
		return mFile;
	}

	public String getBucket() {
		return mBucket;
	}

	public String getName() {
		return mName;
	}
}
