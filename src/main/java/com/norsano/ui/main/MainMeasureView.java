/*
 * Overlay panel shown while a measurement runs or after it fails. show() switches between a
 * scanning radar with a loading tip and a stopped radar with an error tip, and setData() writes
 * the current weight into the radar. hide() stops both animations and removes the panel from
 * layout. mStatus keeps the last state passed to show(), so a repeated call with the same state
 * skips the view setup but still reaches the animation start and visibility steps. The panel
 * consumes every touch, and its close button calls hide().
 */
package com.norsano.ui.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norsano.R;
import com.norsano.constains.IFitScaleConstains;
import com.norsano.model.IDataInfo.DataType;
import com.norsano.model.MeasureInfo;
import com.norsano.setting.IFitScaleSettings;
import com.norsano.utils.UIUtils;

public class MainMeasureView extends RelativeLayout implements View.OnClickListener
{
    public static enum STATUS
    {
        measuring, error;
    }

    /**
     * Null until the first show(), and set back to null when an error arrives while the panel is
     * INVISIBLE.
     */
    private STATUS mStatus;
    private RadarTextView mRadar;
    private LoadingTextView mTips;
    private ImageView mClose;
    /**
     * Text used in the error state; it starts as the tip_no_data string and setErrorTips() can
     * replace it.
     */
    private String mErrorTips;

    public MainMeasureView(Context context)
    {
        super(context);

        initViews();

        mErrorTips = getContext().getString(R.string.tip_no_data);
    }

    public MainMeasureView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        initViews();

        mErrorTips = getContext().getString(R.string.tip_no_data);
    }

    private void initViews()
    {
        // attachToRoot is true, so the layout's children become children of this view and the
        // findViewById calls below resolve against it.
        LayoutInflater.from(getContext()).inflate(R.layout.main_measuring_view,
                this, true);

        mClose = (ImageView) findViewById(R.id.main_measuring_close);
        mClose.setOnClickListener(this);
        mRadar = (RadarTextView) findViewById(R.id.main_measuring_radar);

        mTips = (LoadingTextView) findViewById(R.id.main_measuring_tips);

        // With a software navigation bar, the radar height is fixed at 410 dp instead of the
        // layout's own height.
        if (UIUtils.isHasSoftwareNavagation(getContext()))
        {
            adaptForSoftwareNavagation();
        }
    }

    private void adaptForSoftwareNavagation()
    {
        // The cast assumes the radar's parent in main_measuring_view is a RelativeLayout.
        RelativeLayout.LayoutParams lp = (LayoutParams) mRadar.getLayoutParams();
        lp.height = UIUtils.dip2px(getContext(), 410);
        mRadar.setLayoutParams(lp);

    }

    public STATUS getStatus()
    {
        return mStatus;
    }

    public void show(STATUS status)
    {
        // The switch runs only on a change of state; the same state twice skips straight to the
        // animation and visibility steps.
        if (mStatus != status)
        {
            mStatus = status;

            switch (mStatus)
            {
                case measuring:
                    mClose.setVisibility(VISIBLE);
                    mRadar.setVisibility(VISIBLE);
                    mTips.setVisibility(VISIBLE);
                    mTips.setText(R.string.measuring);
                    break;
                case error:

                    // While this view is INVISIBLE, an error returns early and leaves it
                    // invisible. mStatus is cleared then, so a later show(error) still runs this
                    // block.
                    if (getVisibility() != View.INVISIBLE)
                    {
                        mTips.stopLoading();
                        mRadar.stopScan();
                        mClose.setVisibility(View.VISIBLE);

                        mRadar.setVisibility(VISIBLE);
                        mTips.setVisibility(VISIBLE);
                        mTips.setText(mErrorTips);
                    }
                    else
                    {
                        mStatus = null;
                        return;
                    }
                    break;
            }
        }

        // Runs even when the state is unchanged, so after hide() stops the scan, show(measuring)
        // restarts it: mStatus is still measuring, but the radar is back to idle and accepts
        // startScan again.
        if (mStatus == STATUS.measuring)
        {
            mRadar.startScan();
            mTips.startLoading();
        }

        // The error branch falls through to here too, leaving the radar idle and the error tip
        // shown.
        setVisibility(View.VISIBLE);
    }

    /**
     * Unit setting 2, which is also the default, converts the value as MeasureInfo does: 60.5
     * becomes "133.1" lb in English and "121.0" jin otherwise. Any other unit shows the value as
     * given, in kg.
     */
    public void setData(float weight)
    {
        // unit 2 shows the weight in jin (lb in English), as the result shows it
        if (IFitScaleConstains.UNIT_JIN == IFitScaleSettings.Unit.getInt("WEIGHT_UNIT", IFitScaleConstains.UNIT_JIN))
        {
            // A MeasureInfo is built only to reuse its weight conversion, and the converted value
            // is read back for display.
            MeasureInfo info = new MeasureInfo();
            info.setDataValue(DataType.weight, weight);
            mRadar.setContent(String.valueOf(info.getDataValue(DataType.weight)),
                    getContext().getString(R.string.jin));
        }
        else
        {
            mRadar.setContent(String.valueOf(weight),
                    getContext().getString(R.string.kg));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        super.onTouchEvent(event);
        // Returning true after the default handling consumes every touch, so views behind the
        // overlay never receive it.
        return true;
    }

    @Override
    public void onClick(View v)
    {
        if (v == mClose)
        {
            hide();
        }
    }

    public void hide()
    {
        // The radar's animator repeats forever, so without stopScan it would keep running after
        // the panel is gone.
        mRadar.stopScan();
        mTips.stopLoading();

        setVisibility(GONE);
    }

    public void setErrorTips(String errorTips)
    {
        // Takes effect at the next change into the error state; an error already on screen keeps
        // its old text.
        mErrorTips = errorTips;
    }
}
