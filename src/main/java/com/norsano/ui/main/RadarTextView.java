/*
 * Text view that draws a radar behind its value and unit. When idle it draws one gradient ring.
 * When scanning it draws five thin rings and a sweep wedge, turned by an endless one-second
 * animator. startScan and stopScan switch the state, re-apply the stored text in that state's
 * styles, and set the top margin to 40 dp or 0 dp. Paints are built at the first draw, because
 * their gradients depend on the view's size.
 */
package com.norsano.ui.main;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.norsano.R;
import com.norsano.ui.base.BaseTextView;
import com.norsano.utils.UIUtils;

public class RadarTextView extends BaseTextView
{
    private static enum STATUS
    {
        idle, scanning
    }

    /**
     * Ring radii as fractions of half the view height; the first is the inner ring the sweep
     * leaves out, and the last reaches the edge.
     */
    private static final float[] SCANNING_RING_POSITION = { 0.26f, 0.4f,
            0.58f, 0.78f, 1.0f };
    /**
     * Radius of the single idle ring; a 400 px tall view gives 200 × 0.48 = 96 px.
     */
    private static final float IDLE_RING_POSITION = 0.48f;

    private STATUS mStatus = STATUS.idle;
    private Paint mRingPaint;
    private Paint mShaderRingPaint;

    private Paint mArcPaint;

    /**
     * Created on the first startScan and reused by every later one.
     */
    private ObjectAnimator mScanAnimator;

    private float mDegree;

    private String mValue = "";
    private String mUnit = "";

    public RadarTextView(Context context)
    {
        super(context);

        setGravity(Gravity.CENTER);
    }

    public RadarTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        setGravity(Gravity.CENTER);
    }

    public void startScan()
    {
        if (mStatus != STATUS.scanning)
        {
            mStatus = STATUS.scanning;

            if (mScanAnimator == null)
            {
                // ObjectAnimator resolves the property name "Degree" to setDegree by reflection,
                // so that setter must keep its name and signature.
                mScanAnimator = ObjectAnimator.ofFloat(this, "Degree",
                        new float[] { 0, 360f });
                // One full turn per 1000 ms at constant speed, repeating until cancel() in
                // stopScan.
                mScanAnimator.setDuration(1000);
                mScanAnimator.setInterpolator(new LinearInterpolator());
                mScanAnimator.setRepeatCount(ValueAnimator.INFINITE);
                mScanAnimator.setRepeatMode(ValueAnimator.RESTART);
            }

            mScanAnimator.start();

            // Re-applies the stored value and unit so they take the scanning styles.
            setContent(mValue, mUnit);

            // The cast assumes the parent is a RelativeLayout; scanning moves the view down by 40
            // dp.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
            lp.topMargin = UIUtils.dip2px(getContext(), 40);
            setLayoutParams(lp);
        }
    }

    public void setDegree(float degree)
    {
        // Called by the animator on each frame; invalidate() makes onDraw use the new angle.
        mDegree = degree;

        invalidate();
    }

    public void stopScan()
    {
        // mStatus starts idle, so before any startScan this guard keeps the null animator from
        // being touched.
        if (mStatus != STATUS.idle)
        {
            mScanAnimator.cancel();
            // Resets the angle so the next scan starts from 0 degrees.
            mDegree = 0f;
            mStatus = STATUS.idle;

            setContent(mValue, mUnit);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
            lp.topMargin = UIUtils.dip2px(getContext(), 0);
            setLayoutParams(lp);

            invalidate();
        }
    }

    /**
     * The value and unit are stored in either state, and the styles follow the current state; the
     * value, a line break and the unit each get their own span.
     */
    public void setContent(String value, String unit)
    {
        mValue = value;
        mUnit = unit;

        if (mStatus == STATUS.scanning)
        {
            UIUtils.setSpannableText(this, new String[] { mValue, "\n", mUnit },
                    new int[] { R.style.green_24ceaa_38, R.style.green_24ceaa_16,
                            R.style.green_24ceaa_16 });
        }
        else
        {
            UIUtils.setSpannableText(this, new String[] { mValue, "\n", mUnit },
                    new int[] { R.style.green_24ceaa_61, R.style.green_24ceaa_26,
                            R.style.green_24ceaa_26 });
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        drawBackground(canvas);

        // The background is drawn first so the text lands on top of the rings.
        super.onDraw(canvas);
    }

    private void drawBackground(Canvas canvas)
    {
        // Integer division comes before the conversion, so a width of 301 gives 150 rather than
        // 150.5.
        float centerX = getWidth() / 2;
        float centerY = getHeight() / 2;

        // Paints are built only once, so their gradients stay at the size the view had at its
        // first draw.
        if (mRingPaint == null || mShaderRingPaint == null || mArcPaint == null)
        {
            initPaints();
        }

        switch (mStatus)
        {
            case idle:
                canvas.drawCircle(centerX, centerY, centerY
                                * IDLE_RING_POSITION,
                        mShaderRingPaint);
                break;
            case scanning:
                for (float ringPosition : SCANNING_RING_POSITION)
                {
                    canvas.drawCircle(centerX, centerY, centerY * ringPosition,
                            mRingPaint);
                }

                // save and restore keep the rotation and clip confined to the sweep, so the rings
                // and text are not affected.
                canvas.save();

                // Rotating the canvas turns the sweep gradient around the center by the animated
                // angle.
                canvas.rotate(mDegree, centerX, centerY);

                Path path = new Path();

                path.addCircle(centerX, centerY, centerY
                                * SCANNING_RING_POSITION[0],
                        Path.Direction.CCW);

                // keep the sweep out of the innermost ring
                canvas.clipPath(path, Region.Op.XOR);

                // A full disc filled with the sweep gradient; its alpha falls from 0x80 at 0 to
                // 0x00 by 0.15 of the turn, so only a wedge of about 54 degrees is visible.
                canvas.drawCircle(centerX, centerY, centerY, mArcPaint);

                canvas.restore();

                break;
            default:
                break;

        }

    }

    private void initPaints()
    {
        mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setColor(Color.parseColor("#24ceaa"));
        // A stroke width of 0 draws a hairline, one pixel wide whatever the canvas scale.
        mRingPaint.setStrokeWidth(0);

        mShaderRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mShaderRingPaint.setStyle(Paint.Style.STROKE);
        mShaderRingPaint.setStrokeWidth(0);

        // The gradient spans the idle ring from top to bottom. With a height of 400 it runs from y
        // 104 to y 296, fading from translucent at the top to full color at the bottom.
        LinearGradient lg = new LinearGradient(0f, getHeight() / 2
                * (1 - IDLE_RING_POSITION), 0f, getHeight() / 2
                * (1 + IDLE_RING_POSITION), Color.parseColor("#3324ceaa"),
                Color.parseColor("#24ceaa"), Shader.TileMode.CLAMP);
        mShaderRingPaint.setShader(lg);

        mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // The center matches the one drawBackground rotates around.
        SweepGradient sp = new SweepGradient(getWidth() / 2, getHeight() / 2,
                new int[] { Color.parseColor("#8024ceaa"),
                        Color.parseColor("#0024ceaa"),
                        Color.parseColor("#0024ceaa") }, new float[] { 0, 0.15f, 1 });

        mArcPaint.setShader(sp);
    }
}
