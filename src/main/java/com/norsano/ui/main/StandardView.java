/*
 * Horizontal band showing where a measured value falls against its standard ranges. The background
 * draws dashed boundaries, colored low, normal and high segments, threshold labels and range
 * names. A marker bitmap, chosen by range, is drawn at a position interpolated within its segment.
 * For bm there are two segments split at half the width; every other type gets three thirds.
 * setData stores the info and type and requests a redraw; the marker position is worked out first
 * so the background can be clipped around it.
 */
package com.norsano.ui.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import com.norsano.R;
import com.norsano.constains.IFitScaleConstains;
import com.norsano.model.IDataInfo;
import com.norsano.model.MeasureInfo;
import com.norsano.setting.IFitScaleSettings;
import com.norsano.utils.UIUtils;

public class StandardView extends View
{
    private IDataInfo.DataType mDataType;
    private MeasureInfo mInfo;

    private Path mPath;
    private Paint mDashLinePaint;
    private Paint mTextPaint;
    private Paint mPaint;

    private Bitmap mLowBitmap;
    private Bitmap mNormalBitmap;
    private Bitmap mHighBitmap;

    public StandardView(Context context)
    {
        super(context);
        mPath = new Path();

        init();
    }

    public StandardView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mPath = new Path();

        init();
    }

    private void init()
    {
        // Software rendering keeps the XOR clipPath in onDraw working, since hardware-accelerated
        // canvases do not support that region op on many Android versions.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        mDashLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDashLinePaint.setStyle(Paint.Style.STROKE);
        mDashLinePaint.setStrokeWidth(UIUtils.dip2px(getContext(), 1));
        mDashLinePaint.setColor(Color.parseColor("#33e2e2e2"));

        // Dashes 4 px long with 1 px gaps, starting at phase 1.
        PathEffect effects = new DashPathEffect(new float[] { 4, 1 }, 1);
        mDashLinePaint.setPathEffect(effects);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.parseColor("#99ffffff"));
        mTextPaint.setTextSize(UIUtils.dip2px(getContext(), 12));
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(UIUtils.dip2px(getContext(), 2));

        // Decoded once; their widths also size the clip hole and the position clamps.
        mLowBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.standard_low);
        mNormalBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.standard_normal);
        mHighBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.standard_high);
    }

    public void setData(MeasureInfo info, IDataInfo.DataType type)
    {
        mInfo = info;
        mDataType = type;

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Nothing is drawn until setData has supplied both an info and a type.
        if (mInfo == null || mDataType == null)
        {
            return;
        }

        Content content = calContentPos();

        canvas.save();

        mPath.reset();
        // The hole is one pixel narrower than half the marker, centered on it, so lines do not
        // show through around the marker drawn later.
        mPath.addCircle(content.center, getHeight() / 2, content.bitmap.getWidth() / 2 - 1, Path.Direction.CW);

        // keep the background lines out of the marker circle
        canvas.clipPath(mPath, Region.Op.XOR);

        // XOR against a clip that covers the whole canvas leaves the canvas minus that circle, so
        // the background is not drawn inside it.
        drawBackground(canvas);

        canvas.restore();

        drawContent(canvas, content);
    }

    private void drawBackground(Canvas canvas)
    {
        // The dashed boundaries are 75% of the height minus 30 dp and are centered vertically.
        float dashLineHeight = (getHeight() - UIUtils.dip2px(getContext(), 30)) * 0.75f;
        // Integer division: a width of 301 gives boundaries at 100 and 200.
        int standard_w_x = getWidth() / 3;
        int standard_h_x = getWidth() / 3 * 2;

        if (mDataType == IDataInfo.DataType.bm)
        {
            // For bm the only boundary is at mid width, and the normal segment runs to the right
            // edge.
            standard_w_x = getWidth() / 2;
            standard_h_x = getWidth();
        }

        if (mDataType != IDataInfo.DataType.bm)
        {

            canvas.drawLine(standard_w_x, (getHeight() - dashLineHeight) / 2,
                    standard_w_x, (getHeight() + dashLineHeight) / 2,
                    mDashLinePaint);

            canvas.drawLine(standard_h_x, (getHeight() - dashLineHeight) / 2,
                    standard_h_x, (getHeight() + dashLineHeight) / 2,
                    mDashLinePaint);
        }
        else
        {
            canvas.drawLine(standard_w_x, (getHeight() - dashLineHeight) / 2,
                    standard_w_x, (getHeight() + dashLineHeight) / 2,
                    mDashLinePaint);
        }

        mPaint.setColor(Color.parseColor("#60a4ee"));

        // Segments stop 2 dp short of each boundary, leaving a gap around the dashed lines.
        canvas.drawLine(0, getHeight() / 2, standard_w_x
                - UIUtils.dip2px(getContext(), 2), getHeight() / 2, mPaint);

        mPaint.setColor(Color.parseColor("#78c629"));

        canvas.drawLine(standard_w_x + UIUtils.dip2px(getContext(), 2),
                getHeight() / 2, standard_h_x
                        - UIUtils.dip2px(getContext(), 2), getHeight() / 2,
                mPaint);

        // bone and muscle draw the upper segment with the green paint still set from the normal
        // segment.
        if (mDataType == IDataInfo.DataType.bone
                || mDataType == IDataInfo.DataType.muscle)
        {
            canvas.drawLine(standard_h_x + UIUtils.dip2px(getContext(), 2),
                    getHeight() / 2, getWidth(), getHeight() / 2, mPaint);
        }
        else
        {

            mPaint.setColor(Color.parseColor("#ec8536"));

            canvas.drawLine(standard_h_x + UIUtils.dip2px(getContext(), 2),
                    getHeight() / 2, getWidth(), getHeight() / 2, mPaint);
        }

        // Only indices 1 and 2 are labeled: the low/normal and normal/high thresholds.
        // calContentPos also uses 0 and 3 as the outer ends.
        float[] standards = mInfo.getDataStandard(mDataType);
        // Float concatenation, so a threshold prints in Java's float form, such as 20.0, followed
        // by the unit.
        String standard_min = standards[1] + getDataUnitString(mDataType);
        String standard_max = standards[2] + getDataUnitString(mDataType);

        if (mDataType == IDataInfo.DataType.bm)
        {
            canvas.drawText(standard_min, standard_w_x,
                    UIUtils.dip2px(getContext(), 10), mTextPaint);

            // Range names sit 5 dp above the bottom, centered in their segments.
            canvas.drawText(getResources().getString(R.string.unqualified),
                    standard_w_x / 2, getHeight()
                            - UIUtils.dip2px(getContext(), 5), mTextPaint);

            canvas.drawText(getResources().getString(R.string.qualified),
                    (standard_h_x - standard_w_x) / 2 + standard_w_x,
                    getHeight() - UIUtils.dip2px(getContext(), 5), mTextPaint);
        }
        else
        {
            canvas.drawText(standard_min, standard_w_x,
                    UIUtils.dip2px(getContext(), 10), mTextPaint);
            canvas.drawText(standard_max, standard_h_x,
                    UIUtils.dip2px(getContext(), 10), mTextPaint);
            canvas.drawText(getResources().getString(R.string.low), standard_w_x
                    / 2, getHeight() - UIUtils.dip2px(getContext(), 5),
                    mTextPaint);
            canvas.drawText(getResources().getString(R.string.normal),
                    (standard_h_x - standard_w_x) / 2 + standard_w_x,
                    getHeight() - UIUtils.dip2px(getContext(), 5), mTextPaint);

            if (mDataType == IDataInfo.DataType.bone
                    || mDataType == IDataInfo.DataType.muscle)
            {
                // bone and muscle use the good label above the upper threshold instead of high.
                canvas.drawText(getResources().getString(R.string.good),
                        (getWidth() - standard_h_x) / 2 + standard_h_x,
                        getHeight() - UIUtils.dip2px(getContext(), 5),
                        mTextPaint);
            }
            else
            {
                canvas.drawText(getResources().getString(R.string.high),
                        (getWidth() - standard_h_x) / 2 + standard_h_x,
                        getHeight() - UIUtils.dip2px(getContext(), 5),
                        mTextPaint);
            }
        }
    }

    private Content calContentPos()
    {
        int standard_w_x = getWidth() / 3;
        int standard_h_x = getWidth() / 3 * 2;

        if (mDataType == IDataInfo.DataType.bm)
        {
            standard_w_x = getWidth() / 2;
            standard_h_x = getWidth();
        }

        Bitmap bitmap = null;

        float value = mInfo.getDataValue(mDataType);
        float[] standards = mInfo.getDataStandard(mDataType);
        float center = 0;

        // A value equal to either threshold falls through to the normal branch.
        if (value < standards[1])
        {
            bitmap = mLowBitmap;
            // Linear position within the low segment. With width 300 and standards {0, 10, 20,
            // 40}, a value of 5 gives 100 × 5 / 10 = 50.
            center = standard_w_x * (value - standards[0])
                    / (standards[1] - standards[0]);
            // The clamp keeps the whole marker inside the low segment, 2 dp clear of the boundary;
            // a 40 px marker is held between 20 and 100 − 20 − 2 dp.
            center = Math.max(
                    bitmap.getWidth() / 2,
                    Math.min(center, standard_w_x - bitmap.getWidth() / 2
                            - UIUtils.dip2px(getContext(), 2)));
        }
        else if (value > standards[2])
        {
            if (mDataType != IDataInfo.DataType.bone
                    && mDataType != IDataInfo.DataType.muscle)
            {
                bitmap = mHighBitmap;
            }
            else
            {
                bitmap = mNormalBitmap;
            }
            // With the same numbers, a value of 30 gives 200 + 100 × 10 / 20 = 250.
            center = standard_h_x + (getWidth() - standard_h_x)
                    * (value - standards[2]) / (standards[3] - standards[2]);
            center = Math.max(standard_h_x
                    + UIUtils.dip2px(getContext(), 2) + bitmap.getWidth() / 2,
                    Math.min(center, getWidth() - bitmap.getWidth() / 2));
        }
        else
        {
            bitmap = mNormalBitmap;
            // With the same numbers, a value of 15 gives 100 + 100 × 5 / 10 = 150.
            center = standard_w_x + (standard_h_x - standard_w_x)
                    * (value - standards[1]) / (standards[2] - standards[1]);
            center = Math.max(standard_w_x + bitmap.getWidth() / 2
                            + UIUtils.dip2px(getContext(), 2),
                    Math.min(center, standard_h_x - bitmap.getWidth() / 2
                            - UIUtils.dip2px(getContext(), 2)));
        }

        return new Content(bitmap, center);
    }

    private void drawContent(Canvas canvas, Content content)
    {
        // The marker is centered on the computed x and centered vertically in the view.
        canvas.drawBitmap(content.bitmap, content.center
                - content.bitmap.getWidth() / 2, (getHeight() - content.bitmap
                .getHeight()) / 2, null);
    }

    private String getDataUnitString(IDataInfo.DataType type)
    {
        // weight and bone follow the WEIGHT_UNIT setting, fat, muscle and moisture show percent,
        // bm shows Kcal, and any other type gets an empty string.
        String text = "";
        switch (type)
        {
            case weight:
            case bone:
                text = IFitScaleSettings.Unit
                        .getInt("WEIGHT_UNIT", IFitScaleConstains.UNIT_JIN) == IFitScaleConstains.UNIT_JIN ? getContext()
                        .getString(R.string.jin) : getContext().getString(
                        R.string.kg);
                break;
            case fat:
            case muscle:
            case moisture:
                text = "%";
                break;
            case bm:
                text = "Kcal";
            default:
                break;
        }

        return text;
    }

    /**
     * The marker bitmap paired with its x center, computed once per draw and used both for the
     * clip hole and for drawing the marker.
     */
    private class Content
    {
        public Bitmap bitmap;
        public float center;

        public Content(Bitmap bitmap, float center)
        {
            this.bitmap = bitmap;
            this.center = center;
        }
    }

}
