/*
 * Text view showing a weight above a 270-degree dial of tick marks. startAnimation drives setScore
 * from 0 up to the target. Each setScore redraws the dial: ticks up to the score's angle use a
 * gradient paint, and the rest use translucent white. The dial center is fixed 95 dp below the top
 * whatever the view's height.
 */
package com.norsano.ui.main;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;

import com.norsano.R;
import com.norsano.constains.IFitScaleConstains;
import com.norsano.setting.IFitScaleSettings;
import com.norsano.ui.base.BaseTextView;
import com.norsano.utils.UIUtils;

public class ScoreTextView extends BaseTextView
{
    private Paint mGrayPaint;

    private Paint mColorPaint;

    private int mDrawScore;

    public ScoreTextView(Context context)
    {
        super(context);
        initPaints();
    }

    public ScoreTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initPaints();
    }

    private void initPaints()
    {
        mGrayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGrayPaint.setStyle(Paint.Style.STROKE);
        mGrayPaint.setStrokeWidth(UIUtils.dip2px(getContext(), 1.5f));
        mGrayPaint.setColor(Color.parseColor("#33ffffff"));

        mColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColorPaint.setStyle(Paint.Style.STROKE);
        mColorPaint.setStrokeWidth(UIUtils.dip2px(getContext(), 1.5f));
    }

    public void setWeight(float weight)
    {
        // Four leading spaces, then the weight as given, with jin when WEIGHT_UNIT is UNIT_JIN
        // (also the default) and kg otherwise; the value itself is not converted here.
        UIUtils.setSpannableText(this,
                new String[] { "    ", String.valueOf(weight),
                        IFitScaleSettings.Unit.getInt("WEIGHT_UNIT", IFitScaleConstains.UNIT_JIN) == IFitScaleConstains.UNIT_JIN ? getContext()
                                .getString(R.string.jin) : getContext()
                                .getString(R.string.kg) }, new int[] { R.style.white_17_60,
                        R.style.white_60, R.style.white_17_60 });
    }

    public void startAnimation(int score)
    {
        // The property name "score" resolves to setScore; each call builds a new 800 ms animator
        // starting from 0.
        ObjectAnimator.ofInt(this, "score", new int[] { 0, score })
                .setDuration(800).start();
    }

    public void setScore(int score)
    {
        mDrawScore = score;

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        drawBackground(canvas);
        super.onDraw(canvas);
    }

    private void drawBackground(Canvas canvas)
    {
        int centerX = getWidth() / 2;
        // The center y is fixed at 95 dp, which is also the outer radius, so the dial touches the
        // top edge.
        int centerY = UIUtils.dip2px(getContext(), 95);

        float outterRadius = centerY;
        // Each tick is 13 dp long, from the inner radius out to the outer one.
        float innerRadius = outterRadius - UIUtils.dip2px(getContext(), 13);

        int colors[] = new int[] { Color.parseColor("#36f3ca"),
                Color.parseColor("#1a88ff"), Color.parseColor("#36f3ca") };
        // The gradient is rebuilt on every draw, so it always follows the current width.
        SweepGradient sp = new SweepGradient(centerX, centerY, colors,
                new float[] { 0, 0.75f, 1 });

        mColorPaint.setShader(sp);

        // Maps a score from 0 to 100 onto the 270-degree arc; a score of 60 gives 162 degrees.
        float colorDegree = mDrawScore / 100f * 270;

        canvas.save();
        // Rotating by 135 degrees puts tick 0 at the lower left and tick 270 at the lower right,
        // leaving the opening at the bottom.
        canvas.rotate(135, centerX, centerY);
        // Steps of 4.5 degrees give 61 ticks from 0 through 270; 4.5 is exact in binary, so the
        // float sum lands exactly on 270.
        for (float degree = 0; degree <= 270; degree += 4.5f)
        {
            double rad = Math.toRadians(degree);

            float startX = centerX + (float) (innerRadius * Math.cos(rad));
            float startY = centerY + (float) (innerRadius * Math.sin(rad));

            float stopX = centerX + (float) (outterRadius * Math.cos(rad));
            float stopY = centerY + (float) (outterRadius * Math.sin(rad));

            // A score of 0 leaves every tick gray, including the one at 0 degrees. A score of 60
            // colors the ticks from 0 to 162 degrees, which is 37 ticks.
            if (colorDegree <= 0 || degree > colorDegree)
            {
                canvas.drawLine(startX, startY, stopX, stopY, mGrayPaint);
            }
            else
            {
                canvas.drawLine(startX, startY, stopX, stopY, mColorPaint);
            }

        }
        canvas.restore();
    }
}
