/*
 * Rotates a view about a pivot with a decaying oscillation instead of RotateAnimation's linear
 * sweep. The constructor keeps copies of the rotation range and pivot specs, initialize resolves
 * the pivot to pixels once view and parent sizes are known, and applyTransformation computes each
 * frame's angle from these fields.
 */
package com.norsano.utils;

import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

/**
 * 摇晃动画: 绕支点在 fromDegrees 与 toDegrees 之间来回摆动, 幅度逐渐减小后回到原位
 */
public class ShakeAnimation extends RotateAnimation {

	private float mFromDegrees;
	private float mToDegrees;
	private int mPivotXType;
	private int mPivotYType;
	private float mPivotXValue;
	private float mPivotYValue;
	private float mPivotX;
	private float mPivotY;

	public ShakeAnimation(float fromDegrees, float toDegrees, int pivotXType, float pivotXValue,
			int pivotYType, float pivotYValue) {
		super(fromDegrees, toDegrees, pivotXType, pivotXValue, pivotYType, pivotYValue);
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		mPivotXType = pivotXType;
		mPivotXValue = pivotXValue;
		mPivotYType = pivotYType;
		mPivotYValue = pivotYValue;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// Pivots are resolved here rather than in the constructor because resolveSize needs the
		// view and parent sizes, which only arrive with initialize.
		mPivotX = resolveSize(mPivotXType, mPivotXValue, width, parentWidth);
		mPivotY = resolveSize(mPivotYType, mPivotYValue, height, parentHeight);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// 摆动三个来回
		float swing = (float) Math.sin(interpolatedTime * Math.PI * 6) * (1 - interpolatedTime);
		// At time 1/12 sin is 1 and the damping is 11/12, so the angle is fromDegrees plus 11/12
		// of the range; negative swing lands on the other side, and at time 1 both factors reach
		// 0, leaving the view at fromDegrees.
		float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * swing;
		t.getMatrix().setRotate(degrees, mPivotX, mPivotY);
	}
}
