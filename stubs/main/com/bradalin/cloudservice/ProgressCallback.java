package com.bradalin.cloudservice;

/**
 * Stand-in for the cloud SDK's transfer progress callback (see AC): percent done, 0 to 100.
 */
public abstract class ProgressCallback {
	public abstract void progress(double percent);
}
