package com.bradalin.cloudservice;

import com.bradalin.service.ACException;
import com.bradalin.service.ACFileInfo;
import com.bradalin.service.ACObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the cloud backend behind AC: its state, in memory. Each account keeps its own
 * users, measurements, reminders, devices and feedback.
 */
class ACCloud {
	static class Account {
		final long id;
		String password;
		long nextUid = 0;
		final List<ACObject> users = new ArrayList<ACObject>();
		final List<ACObject> measurements = new ArrayList<ACObject>();
		final Map<Integer, ACObject> reminders = new LinkedHashMap<Integer, ACObject>();
		final Map<String, ACObject> devices = new LinkedHashMap<String, ACObject>();
		final List<ACObject> feedback = new ArrayList<ACObject>();

		Account(long id, String password) {
			this.id = id;
			this.password = password;
		}
	}

	final Map<String, Account> accounts = new HashMap<String, Account>();
	final Map<String, String> codes = new HashMap<String, String>();
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	final Map<String, String> activated = new HashMap<String, String>();
	Account current;

	Account account() throws ACException {
		if (current == null) {
			throw new ACException(ACException.NOT_LOGGED_IN, "not logged in");
		}
		return current;
	}

	/** Checks and uses up the code last sent to name. */
	void useCode(String name, String code) throws ACException {
		if (code == null || !code.equals(codes.get(name))) {
			throw new ACException(ACException.WRONG_VERIFY_CODE, "wrong verification code");
		}
		codes.remove(name);
	}

	/** Files are named by a URL of their own scheme; nothing is fetched from a host. */
	static String url(ACFileInfo info) {
		return "acfile://" + info.getBucket() + "/" + info.getName();
	}
}
