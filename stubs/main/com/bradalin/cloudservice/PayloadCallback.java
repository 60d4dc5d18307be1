package com.bradalin.cloudservice;

import com.bradalin.service.ACException;

/**
 * Stand-in for the cloud SDK's callback with a result (see AC). Called on the main looper.
 */
public abstract class PayloadCallback<T> {
	public abstract void success(T result);

	public abstract void error(ACException e);
}
