package com.norsano.utils;

import android.view.animation.Interpolator;

public class SmoothInterpolator implements Interpolator{

	/**
	 * Maps 0 to 0 and 1 to 1, rising fastest at the start.
	 */
	@Override
	public float getInterpolation(float x) {
		// Ease-out along a quarter circle
		return (float) Math.sqrt(1-(x-1)*(x-1));
	}

}
