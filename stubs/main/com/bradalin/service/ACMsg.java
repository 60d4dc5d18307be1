package com.bradalin.service;

/**
 * Stand-in for the cloud SDK's service message (see com.bradalin.cloudservice.AC): a named
 * ACObject. toString() is the fields as JSON, without the name.
 */
public class ACMsg extends ACObject {
	private String mName;

	public void setName(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}
}
