package com.bradalin.service;

/**
 * Stand-in for the cloud SDK's user feedback (see com.bradalin.cloudservice.AC): named fields.
 */
public class ACFeedback extends ACObject {
	public void addFeedback(String key, Object value) {
		put(key, value);
	}
}
