/*
 * Draws a horizontal ruler of integer ticks that scrolls under a fixed centre marker and reports
 * which tick sits under it. mOffsetX is the single scroll state: dragging changes it directly, and
 * release starts a fling animation that ends on a tick centre. Each change goes through
 * setOffsetX, which clamps it, redraws and calls setSelected, so the listener hears every frame of
 * a drag or animation, not only the final tick. setData must be called before touches or offset
 * changes, since both read mValues.
 */
package com.norsano.ui.weight;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import com.norsano.utils.UIUtils;

public class TargetWeightView extends View implements Animator.AnimatorListener {
    private Paint mPaint;
    private Paint mTextPaint;
    /**
     * Scroll position in pixels; tick i is centred under the marker when it equals i * mItemWidth
     * + mItemWidth / 2.
     */
    private float mOffsetX;
    private float mItemWidth;
    private int[] mValues;
    /**
     * Set on the first move and cleared in endScroll; while set, new touches are refused.
     */
    private boolean mIsScrolling;
    private ObjectAnimator mObjectAnimator;
    private float mLastTouchX;
    private VelocityTracker mVelocityTracker;
    private ISelectedChangeListener mListener;
    private Paint mSelectedPaint;

    public interface ISelectedChangeListener {
        void onChartSelectedChange(int position);
    }

    public TargetWeightView(Context context) {
        super(context);
        init();
    }

    public TargetWeightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // 32 tick spacings fit across the screen width.
        mItemWidth = UIUtils.getScreenWidth() / 32.0f;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(UIUtils.dip2px(getContext(), 1f));
        mPaint.setColor(Color.parseColor("#99ffffff"));

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.parseColor("#99ffffff"));
        mTextPaint.setTextSize(UIUtils.dip2px(getContext(), 17f));
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSelectedPaint.setStyle(Paint.Style.STROKE);
        mSelectedPaint.setStrokeWidth(UIUtils.dip2px(getContext(), 2f));
        mSelectedPaint.setColor(Color.parseColor("#24ceaa"));
    }

    /**
     * Only indexes past the end are clamped; the offset change triggers the listener.
     */
    public void setData(int[] values, int selectIndex) {
        mValues = values;
        selectIndex = selectIndex >= values.length ? values.length - 1 : selectIndex;
        setOffsetX(selectIndex * mItemWidth + mItemWidth / 2);
    }

    /**
     * Public because the fling animator sets the "OffsetX" property through this setter.
     */
    public void setOffsetX(float offsetX) {
        // Skips redraw and the listener call when the offset is unchanged.
        if (mOffsetX == offsetX) {
            return;
        }
        // Keeps the offset in [0, length * mItemWidth - 1], so setSelected's index stays between 0
        // and length - 1.
        if (offsetX < 0) {
            offsetX = 0;
        } else if (offsetX >= mValues.length * mItemWidth) {
            offsetX = mValues.length * mItemWidth - 1;
        }
        mOffsetX = offsetX;
        setSelected();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mValues == null || mValues.length == 0) {
            return;
        }
        canvas.save();
        canvas.translate(-mOffsetX, 0);
        for (int i = 0; i < mValues.length; i++) {
            // Ticks start at the view's centre, and the canvas is shifted left by mOffsetX, so the
            // tick whose centre equals the offset lands under the marker.
            final float x = getWidth() / 2 + i * mItemWidth + mItemWidth / 2;
            // every fifth tick is long and labelled
            if (mValues[i] % 5 == 0) {
                canvas.drawLine(x, UIUtils.dip2px(getContext(), 10f), x, UIUtils.dip2px(getContext(), 40f), mPaint);
                canvas.drawText(String.valueOf(mValues[i]), x, UIUtils.dip2px(getContext(), 65f), mTextPaint);
            } else {
                canvas.drawLine(x, UIUtils.dip2px(getContext(), 20f), x, UIUtils.dip2px(getContext(), 40f), mPaint);
            }
        }
        canvas.restore();
        // Drawn after restore, so the marker stays fixed while the ticks scroll.
        canvas.drawLine(getWidth() / 2, 0, getWidth() / 2, UIUtils.dip2px(getContext(), 40f), mSelectedPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;
        final int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // Returning false on down refuses the gesture during a scroll or when there is nothing
            // to scroll.
            if (mIsScrolling || mValues == null || mValues.length <= 1) {
                result = false;
            } else {
                mLastTouchX = event.getX();
                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(event);
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            mIsScrolling = true;
            mVelocityTracker.addMovement(event);
            final float diffX = event.getX() - mLastTouchX;
            // Dragging right lowers the offset, moving towards smaller values.
            setOffsetX(mOffsetX - diffX);
            mLastTouchX = event.getX();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mVelocityTracker.addMovement(event);
            onTouchUp();
        }
        return result;
    }

    /**
     * Projects a fling end point with constant deceleration of twice the screen width per second
     * squared. Example: screen 1080 px, velocity 2160 px/s gives 0.5 * 2160² / 2160 = 1080 px, so
     * the offset drops by 1080 before snapping.
     */
    private void onTouchUp() {
        float velocityX = calVelocityX();
        float startOffset = mOffsetX;
        // fling deceleration, snapped to the nearest tick
        float deceleration = velocityX < 0 ? -UIUtils.getScreenWidth() * 2 : UIUtils.getScreenWidth() * 2;
        float targetOffset = startOffset - 0.5f * velocityX * velocityX / deceleration;
        // Out-of-range targets are pinned to the first or last tick centre; others snap to the
        // nearest tick centre.
        if (targetOffset < mItemWidth / 2) {
            targetOffset = mItemWidth / 2;
        } else if (targetOffset > mValues.length * mItemWidth - mItemWidth / 2) {
            targetOffset = mValues.length * mItemWidth - mItemWidth / 2;
        } else {
            int index = Math.round((targetOffset - mItemWidth / 2) / mItemWidth);
            targetOffset = index * mItemWidth + mItemWidth / 2;
        }
        if (targetOffset != startOffset) {
            mObjectAnimator = ObjectAnimator.ofFloat(this, "OffsetX", new float[]{
                    startOffset, targetOffset});
            mObjectAnimator.setInterpolator(new DecelerateInterpolator());
            mObjectAnimator.setDuration(600);
            mObjectAnimator.addListener(this);
            mObjectAnimator.start();
        } else {
            // No animation is needed, so selection and scrolling state are settled at once.
            endScroll();
        }
    }

    /**
     * Velocity in pixels per second, capped at the system's maximum fling speed; it recycles the
     * tracker, so it can run once per gesture.
     */
    private float calVelocityX() {
        mVelocityTracker.computeCurrentVelocity(1000,
                ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity());
        float velocityX = mVelocityTracker.getXVelocity();
        mVelocityTracker.recycle();
        mVelocityTracker = null;
        return velocityX;
    }

    /**
     * Reports the final tick and lets new touches start.
     */
    private void endScroll() {
        setSelected();
        mIsScrolling = false;
        invalidate();
    }

    protected void setSelected() {
        // Inverse of the tick-centre formula: with width 33.75 an offset of 50.625 gives
        // round(33.75 / 33.75) = 1.
        int index = Math.round((mOffsetX - mItemWidth / 2) / mItemWidth);
        if (mListener != null) {
            mListener.onChartSelectedChange(index);
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationEnd(Animator animator) {
        endScroll();
    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }

    @Override
    public void onAnimationStart(Animator animator) {

    }

    public void setSelectedChangeListener(ISelectedChangeListener listener) {
        mListener = listener;
    }
}
