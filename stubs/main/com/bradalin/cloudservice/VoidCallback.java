package com.bradalin.cloudservice;

import com.bradalin.service.ACException;

/**
 * Stand-in for the cloud SDK's callback without a result (see AC). Called on the main looper.
 */
public abstract class VoidCallback {
	public abstract void success();

	public abstract void error(ACException e);
}
