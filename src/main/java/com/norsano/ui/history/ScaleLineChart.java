/*
 * Draws a horizontally scrollable line chart of weight or body-fat readings over a fixed 8-by-6
 * grid, with a dashed vertical line at the view's center marking the selected reading. setData and
 * changeMode reset state and clear mIsInit, so the next onDraw rebuilds the points and paths for
 * the current size through initPointsAndPath. Dragging moves the content through setOffsetX. On
 * release, onTouchUp projects where a fling would stop, snaps that to a grid column and animates
 * the "OffsetX" property. endScroll then derives the selected index from the offset and notifies
 * the listener, and the value bubble is drawn only while no scroll is in progress.
 */
package com.norsano.ui.history;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import com.norsano.R;
import com.norsano.constains.IFitScaleConstains;
import com.norsano.model.IDataInfo.DataType;
import com.norsano.model.MeasureInfo;
import com.norsano.setting.IFitScaleSettings;
import com.norsano.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 体重/体脂率标尺图
 */
public class ScaleLineChart extends View implements Animator.AnimatorListener {

    /**
     * MODE_WEIGHT reads DataType.weight; any other mode value reads DataType.fat, both for
     * plotting and for the bubble text.
     */
    public static final int MODE_WEIGHT = 0;
    public static final int MODE_FAT = 1;

    /**
     * Holds one point per entry of mInfoList, at the same index; point i sits at x = width/2 -
     * i*mGridWidth, so higher indices lie further left.
     */
    private List<PointF> mPoints = new ArrayList<>();
    private List<MeasureInfo> mInfoList;

    private Paint mLinePaint;
    private Paint mPointsPaint;
    private Paint mBackgroundPaint;
    private Paint mSolidPaint;

    private Paint mCirclePaint;
    private Paint mTextPaint;

    private Paint mDashLinePaint;
    private Bitmap mTextBackground;

    private Path mLinePath;
    private Path mSolidPath;

    private int mMode = MODE_WEIGHT;

    private float mGridWidth;
    private float mGridHeight;
    /**
     * Horizontal translation of the plotted content, clamped to [0, (n-1)*mGridWidth]; an offset
     * of k*mGridWidth brings point k under the center line.
     */
    private float mOffsetX;

    private VelocityTracker mVelocityTracker;

    /**
     * Set by the first move of a drag and cleared in endScroll; while it is true, new touch-downs
     * are refused and the value bubble is hidden.
     */
    private boolean mIsScrolling;
    private ObjectAnimator mObjectAnimator;

    private float mLastTouchX;
    private int mSelectedIndex;

    private ISelectedChangeListener mListener;

    /**
     * True only after points and paths were built for a non-empty list; it guards drawContent and
     * drawSelected, which index into mPoints.
     */
    private boolean mIsInit;

    public interface ISelectedChangeListener {
        void onChartSelectedChange(int newIndex);
    }

    public ScaleLineChart(Context context) {
        super(context);
        initPaints();
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public ScaleLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    private void initPaints() {
        mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundPaint.setStyle(Paint.Style.STROKE);
        mBackgroundPaint.setStrokeWidth(UIUtils.dip2px(getContext(), 1));
        mBackgroundPaint.setColor(Color.parseColor("#1affffff"));

        mPointsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPointsPaint.setStyle(Paint.Style.FILL);
        mPointsPaint.setColor(Color.parseColor("#ffffff"));

        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeWidth(UIUtils.dip2px(getContext(), 1.5f));
        mCirclePaint.setColor(Color.parseColor("#ccffffff"));

        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(UIUtils.dip2px(getContext(), 3));
        mLinePaint.setColor(Color.parseColor("#36f3ca"));

        mSolidPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSolidPaint.setStyle(Paint.Style.FILL);

        mDashLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDashLinePaint.setStyle(Paint.Style.STROKE);
        mDashLinePaint.setStrokeWidth(UIUtils.dip2px(getContext(), 1));
        mDashLinePaint.setColor(Color.parseColor("#66ffffff"));
        mDashLinePaint.setPathEffect(new DashPathEffect(new float[]{3,2}, 1));

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(UIUtils.dip2px(getContext(), 17));
        mTextPaint.setColor(Color.parseColor("#2a2a2a"));
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        // Bubble bitmap behind the value text, drawn upright above the point or rotated 180
        // degrees below it.
        mTextBackground = BitmapFactory.decodeResource(getResources(), R.drawable.history_chart_text_bg);
    }

    //设置数据
    public void setData(List<MeasureInfo> infoList) {
        // Cancelling fires onAnimationCancel and onAnimationEnd, each of which calls endScroll, so
        // the listener may be notified for the old offset before the reset below.
        if (mObjectAnimator != null && mObjectAnimator.isRunning()) {
            mObjectAnimator.cancel();
        }
        mOffsetX = 0;
        mIsScrolling = false;
        // Reset to the first entry without notifying the listener.
        mSelectedIndex = 0;

        // Rebuilding is deferred to the next onDraw, when the view's size is known.
        mIsInit = false;
        mInfoList = infoList;
        invalidate();
    }

    //切换体重/体脂率模式
    public void changeMode(int mode) {
        // Offset and selection are kept because x positions depend only on the index, not on the
        // plotted value.
        if (mMode != mode) {
            if (mObjectAnimator != null && mObjectAnimator.isRunning()) {
                mObjectAnimator.cancel();
            }
            mIsScrolling = false;

            mMode = mode;
            mIsInit = false;
            invalidate();
        }
    }

    private void initPointsAndPath() {
        int width = getWidth();
        int height = getHeight();

        // The grid has 8 columns and 6 rows; for example, a 1080 px wide view gives 135 px columns
        // and points at x = 540, 405, 270 and so on.
        mGridWidth = (width / 8f);
        mGridHeight = (height / 6f);

        // With a null or empty list, mPoints stays empty and mIsInit stays false, so only the grid
        // and the dashed line are drawn.
        mPoints.clear();
        if (mInfoList != null && mInfoList.size() != 0) {
            float max = -Float.MAX_VALUE;    //最大值
            float min = Float.MAX_VALUE;    //最小值
            float x = width / 2;            //当前x坐标
            float y;                        //当前y坐标
            //计算X轴坐标和Y轴的最大最小值
            for (int i = 0; i < mInfoList.size(); i++) {
                PointF pointF = new PointF();
                pointF.x = x - (i * mGridWidth);
                mPoints.add(pointF);

                if (mMode == MODE_WEIGHT) {
                    y = mInfoList.get(i).getDataValue(DataType.weight);
                } else {
                    y = mInfoList.get(i).getDataValue(DataType.fat);
                }

                if (y > max) {
                    max = y;
                }

                if (y < min) {
                    min = y;
                }
            }

            //根据最大最小值计算Y轴坐标
            float maxY = height / 6f;
            float minY = height * 5f / 6f;
            // 渐变从曲线最高点开始
            LinearGradient linearGradient = new LinearGradient(0, max > min ? maxY : (maxY + minY) / 2, 0, getHeight(),
                    Color.parseColor("#5536f3ca"), Color.parseColor("#0036f3ca"), Shader.TileMode.CLAMP);
            mSolidPaint.setShader(linearGradient);

            for (int i = 0; i < mInfoList.size(); i++) {
                if (mMode == MODE_WEIGHT) {
                    y = mInfoList.get(i).getDataValue(DataType.weight);
                } else {
                    y = mInfoList.get(i).getDataValue(DataType.fat);
                }

                if (max > min){
                    // For example, at height 600 the band runs from y 100 to 500; with min 60, max
                    // 70 and a value of 65, y = 500 - 0.5 * 400 = 300.
                    mPoints.get(i).y = minY - (((y - min) / (max - min)) * (minY - maxY));
                } else {
                    // A single entry, or entries that are all equal, are placed on the band's
                    // middle line.
                    mPoints.get(i).y = (maxY + minY) / 2;
                }
            }

            //创建Path
            mLinePath = new Path();
            mSolidPath = new Path();

            mLinePath.moveTo(mPoints.get(0).x, mPoints.get(0).y);
            // The fill outline starts at the bottom edge under the first point, follows the line
            // and drops to the bottom edge under the last point; filling closes it.
            mSolidPath.moveTo(mPoints.get(0).x, getHeight());
            mSolidPath.lineTo(mPoints.get(0).x, mPoints.get(0).y);

            for (int i = 1; i < mPoints.size(); i++) {
                mLinePath.lineTo(mPoints.get(i).x, mPoints.get(i).y);
                mSolidPath.lineTo(mPoints.get(i).x, mPoints.get(i).y);
            }
            mSolidPath.lineTo(mPoints.get(mPoints.size() - 1).x, getHeight());

            mIsInit = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rebuilds lazily; with no data, mIsInit stays false and the content steps below are
        // skipped.
        if (!mIsInit) {
            initPointsAndPath();
        }
        // Drawn before the translation, so the grid stays fixed while the curve scrolls.
        drawBackground(canvas);

        if (mIsInit){
            canvas.save();
            // Point i appears at width/2 - i*mGridWidth + mOffsetX, so it is centered when the
            // offset equals i*mGridWidth.
            canvas.translate(mOffsetX, 0);
            drawContent(canvas);
            canvas.restore();
        }

        // Drawn after restore, in view coordinates, so the marker and bubble stay at the center.
        drawDashLine(canvas);
        if (!mIsScrolling) {
            drawSelected(canvas);
        }
    }

    private void drawDashLine(Canvas canvas) {
        canvas.drawLine(getWidth()/2, 0, getWidth()/2, getHeight(), mDashLinePaint);
    }

    private void drawBackground(Canvas canvas) {
        // Draws 7 horizontal lines at multiples of the row height; the last one would fall on the
        // bottom edge and is pulled in by the stroke width so it remains visible.
        for (int i = 0; i < 7; i++) {
            float y = i * mGridHeight;
            if (y >= getHeight()) {
                y = getHeight() - mBackgroundPaint.getStrokeWidth();
            }
            canvas.drawLine(0, y, getWidth(), y, mBackgroundPaint);
        }

        // Draws 9 vertical lines in the same way, with the last one pulled in from the right edge.
        for (int i = 0; i < 9; i++) {
            float x = i * mGridWidth;
            if (x >= getWidth()) {
                x = getWidth() - mBackgroundPaint.getStrokeWidth();
            }
            canvas.drawLine(x, 0, x, getHeight(), mBackgroundPaint);
        }
    }

    private void drawContent(Canvas canvas) {
        canvas.drawPath(mLinePath, mLinePaint);
        canvas.drawPath(mSolidPath, mSolidPaint);
        float pointRadius = UIUtils.dip2px(getContext(), 4);
        for (PointF point : mPoints) {
            canvas.drawCircle(point.x, point.y, pointRadius, mPointsPaint);
        }
    }

    private void drawSelected(Canvas canvas) {
        if (mIsInit){
            // Once a scroll has ended, the index comes from the clamped offset, so it stays within
            // mPoints.
            PointF selectedPoint = mPoints.get(mSelectedIndex);
            // The ring is drawn at the center x, where the selected point rests once scrolling has
            // stopped.
            canvas.drawCircle(getWidth() / 2, selectedPoint.y, UIUtils.dip2px(getContext(), 8), mCirclePaint);
            //绘制文字值
            String value = mInfoList.get(mSelectedIndex).getDataValue(mMode == MODE_WEIGHT ? DataType.weight : DataType.fat) + getDataUnitString(mMode == MODE_WEIGHT ? DataType.weight : DataType.fat);
            // When the point lies in the lower two-thirds, the bubble goes 14 dp above it;
            // otherwise it goes 14 dp below, flipped.
            if (selectedPoint.y >= getHeight() / 3) {
                //向上绘制
                canvas.drawBitmap(mTextBackground, (getWidth() - mTextBackground.getWidth()) / 2, (selectedPoint.y - UIUtils.dip2px(getContext(), 14) - mTextBackground.getHeight()), null);
                canvas.drawText(value, getWidth() / 2, selectedPoint.y - UIUtils.dip2px(getContext(), 14) - mTextBackground.getHeight() * 0.4f, mTextPaint);
            } else {
                Matrix matrix = new Matrix();
                matrix.setTranslate((getWidth() - mTextBackground.getWidth()) / 2, selectedPoint.y + UIUtils.dip2px(getContext(), 14));
                // Rotates 180 degrees about the bitmap's own center, so it flips in place below
                // the point.
                matrix.postRotate(180, getWidth() / 2, selectedPoint.y + UIUtils.dip2px(getContext(), 14) + mTextBackground.getHeight() / 2);
                canvas.drawBitmap(mTextBackground, matrix, null);
                canvas.drawText(value, getWidth() / 2, selectedPoint.y + UIUtils.dip2px(getContext(), 14) + mTextBackground.getHeight() * 0.7f, mTextPaint);
            }
        }

    }

    /**
     * Weight and bone use the stored WEIGHT_UNIT setting, which defaults to UNIT_JIN and selects
     * the jin or kg string; fat, muscle and moisture use "%"; any other type gets an empty string.
     */
    private String getDataUnitString(DataType type) {
        String unit;
        switch (type) {
            case weight:
            case bone:
                int weightUnit = IFitScaleSettings.Unit.getInt("WEIGHT_UNIT", IFitScaleConstains.UNIT_JIN);
                unit = (weightUnit == IFitScaleConstains.UNIT_JIN) ? getContext().getString(R.string.jin) : getContext().getString(R.string.kg);
                break;
            case fat:
            case muscle:
            case moisture:
                unit = "%";
                break;
            default:
                unit = "";
                break;
        }
        return unit;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // Refuses the gesture while an animation runs or when there are fewer than two
            // entries; returning false on DOWN keeps the rest of the gesture away from this view,
            // so the MOVE and UP branches have a tracker.
            if (mIsScrolling || mInfoList == null || mInfoList.size() <= 1) {
                return false;
            }
            mLastTouchX = event.getX();
            mVelocityTracker = VelocityTracker.obtain();
            mVelocityTracker.addMovement(event);

        } else if (action == MotionEvent.ACTION_MOVE) {
            mIsScrolling = true;
            mVelocityTracker.addMovement(event);

            // Dragging right raises the offset, which brings higher-index points toward the
            // center.
            float deltaX = event.getX() - mLastTouchX;
            setOffsetX(mOffsetX + deltaX);

            mLastTouchX = event.getX();

        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mVelocityTracker.addMovement(event);
            onTouchUp();
        }
        return true;
    }

    /**
     * Also the setter that ObjectAnimator drives through the "OffsetX" property; the value is
     * clamped to the valid range before it is stored.
     */
    public void setOffsetX(float offsetX) {
        if (mOffsetX != offsetX) {
            if (offsetX < 0) {
                offsetX = 0;
            } else if (offsetX > (mPoints.size() - 1) * mGridWidth) {
                offsetX = (mPoints.size() - 1) * mGridWidth;
            }
            this.mOffsetX = offsetX;
            invalidate();
        }
    }

    private void onTouchUp() {
        float velocityX = calVelocityX();

        float startX = mOffsetX;
        float endX;

        // Uses a deceleration of two screen widths per second squared, opposite in sign to the
        // velocity, so endX = start + v²/(2·|a|); for example, with v = 1000 px/s on a 1080 px
        // screen, the content travels about 231 px further.
        float a = velocityX > 0 ? -UIUtils.getScreenWidth() * 2 : UIUtils.getScreenWidth() * 2;
        endX = startX - 0.5f * velocityX * velocityX / a;
        if (endX < 0) {
            endX = 0;
        } else if (endX > (mPoints.size() - 1) * mGridWidth) {
            endX = (mPoints.size() - 1) * mGridWidth;
        } else {
            // Rounds to the nearest column so a point ends under the center line; the clamped ends
            // are already multiples of the column width.
            int endIndex = Math.round(endX / mGridWidth);
            endX = endIndex * mGridWidth;
        }

        // With nothing to animate, the scroll ends at once; otherwise the animator's end callback
        // finishes it.
        if (endX != startX) {
            mObjectAnimator = ObjectAnimator
                    .ofFloat(this, "OffsetX", new float[]{startX, endX});
            mObjectAnimator.setInterpolator(new DecelerateInterpolator());
            mObjectAnimator.setDuration(600);
            mObjectAnimator.addListener(this);
            mObjectAnimator.start();
        } else {
            endScroll();
        }
    }

    private float calVelocityX() {
        // Velocity is in pixels per second, capped at the system's maximum fling velocity; the
        // tracker is recycled here, so each gesture obtains a new one on DOWN.
        mVelocityTracker.computeCurrentVelocity(1000,
                ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity());
        float velocityX = mVelocityTracker.getXVelocity();
        mVelocityTracker.recycle();
        mVelocityTracker = null;
        return velocityX;
    }

    @Override
    public void onAnimationStart(Animator animator) {

    }

    @Override
    public void onAnimationEnd(Animator animator) {
        endScroll();
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        endScroll();
    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }

    private void endScroll() {
        setSelected();
        mIsScrolling = false;
        invalidate();
    }

    /**
     * 设置选中
     */
    protected void setSelected() {
        // Nearest column to the offset; for example, an offset of 300 with 135 px columns gives
        // round(2.22) = 2, and the listener is called only when the index changes.
        int newIndex = Math.round(mOffsetX / mGridWidth);
        if (mSelectedIndex != newIndex) {
            mSelectedIndex = newIndex;
            if (mListener != null) {
                mListener.onChartSelectedChange(mSelectedIndex);
            }
        }
    }

    public void setSelectedChangeListener(ISelectedChangeListener listener) {
        this.mListener = listener;
    }
}
