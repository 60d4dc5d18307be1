/*
 * Shows the current user's target weight on a scrollable ruler and estimates a calorie figure from
 * the gap between target and latest measured weight. onCreate reads the weight unit and the jin
 * factor, finds the registered user, binds views, loads the latest measurement, builds the ruler
 * ticks and then positions the ruler at the stored target. Every ruler move calls back
 * onChartSelectedChange, which updates the label, the user's target and the calorie text. Leaving
 * through back uploads the target and, on success, broadcasts the change before finishing.
 */
package com.norsano.ui.weight;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.Toast;

import com.bradalin.service.ACException;
import com.norsano.R;
import com.norsano.constains.IFitScaleConstains;
import com.norsano.data.network.NetworkManager;
import com.norsano.model.AccountInfo;
import com.norsano.model.IDataInfo;
import com.norsano.model.MeasureInfo;
import com.norsano.setting.IFitScaleSettings;
import com.norsano.ui.base.BaseActivity;
import com.norsano.ui.base.BaseTextView;
import com.norsano.ui.base.ButtonImageView;
import com.norsano.ui.main.StandardView;
import com.norsano.utils.FastBlurUtil;
import com.norsano.utils.UIUtils;

import java.text.DecimalFormat;

public class TargetWeightActivity extends BaseActivity implements View.OnClickListener, TargetWeightView.ISelectedChangeListener, NetworkManager.IUpdateUserDataListener {
    private BaseTextView mTitleText;
    private ButtonImageView backBtn;
    private BaseTextView mTargetWeight;
    private TargetWeightView mTargetWeightView;
    private StandardView mStandardView;
    /**
     * Tick values 0..n-1, so a ruler index and its value are the same number.
     */
    private int[] mValues;
    /**
     * Target used for the calorie estimate; 50 until a user's target or a ruler selection replaces
     * it.
     */
    private double targetWeight = 50;
    private BaseTextView weightLevel;
    private BaseTextView mCurWeight;
    private BaseTextView mCurcalorie;
    private int unit;
    // kg to the unit-2 display unit, the factor AccountInfo.UserInfo.getTargetWeight applies
    private double mJinFactor;
    private String unitStr;
    /**
     * Latest measurement; getWeight replaces it, or builds an empty one with user id "0" when none
     * is found.
     */
    MeasureInfo info = new MeasureInfo();
    /**
     * Last calorie figure, kept as a non-negative magnitude once refreshView has run.
     */
    double cal = 0;
    /**
     * Null when no user is registered under the current id; then nothing is uploaded on exit.
     */
    private AccountInfo.UserInfo mUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_target_weight);
        setBackgroundColor(Color.parseColor("#2a2a2a"));
        String userId = AccountInfo.getInstance().getCurrentUserId();
        // Shows the current user id and the stored target joined by "~" (nothing after it when no
        // user is registered under that id).
        AccountInfo.UserInfo user = AccountInfo.getInstance().getUserInfoById(userId);
        Toast.makeText(this, userId +"~"+(user != null ? user.getTargetWeight() : ""), Toast.LENGTH_SHORT).show();
        // 2 = jin, 1 = kg
        unit = IFitScaleSettings.Unit.getInt("WEIGHT_UNIT", IFitScaleConstains.UNIT_JIN);
        // 2.2046 when the language setting is English (the default when unset), otherwise 2.0.
        mJinFactor = IFitScaleConstains.LANGUAGE_ENGLISH == IFitScaleSettings.Unit.getInt("LANGUAGE", IFitScaleConstains.LANGUAGE_ENGLISH) ? 2.2046 : 2.0;
        unitStr = (unit == IFitScaleConstains.UNIT_JIN) ? getString(R.string.jin) : getString(R.string.kg);
        mUserInfo = getRegisterUser();
        prepareView();
        getWeight();
        setViewData();
        // Must follow setViewData, which builds mValues and registers the listener; placing the
        // ruler here fires onChartSelectedChange.
        getTargetWeight();
        blur();
    }


    private void prepareView() {
        mStandardView = (StandardView) findViewById(R.id.data_detail_standard);
        mTargetWeightView = (TargetWeightView) findViewById(R.id.target_weight);
        mTargetWeight = (BaseTextView) findViewById(R.id.mtarget_weight_txt);
        mCurcalorie = (BaseTextView) findViewById(R.id.target_weight_calorie);
        backBtn = (ButtonImageView) findViewById(R.id.base_btn_back);
        backBtn.setOnClickListener(this);
        mTitleText = (BaseTextView) findViewById(R.id.base_titile);
        weightLevel = (BaseTextView) findViewById(R.id.target_weight_info);
        mCurWeight = (BaseTextView) findViewById(R.id.mCurWeightTxt);
    }

    private void setViewData() {
        mTitleText.setText(getString(R.string.target_weight));
        mTargetWeight.setText(targetWeight + unitStr);
        if (unit == IFitScaleConstains.UNIT_JIN) {
            // The jin ruler has 202 ticks (0..201), the kg ruler 101 (0..100).
            mValues = new int[202];
        } else {
            mValues = new int[101];
        }
        for (int i = 0; i < mValues.length; i++) {
            mValues[i] = i;
        }
        mTargetWeightView.setSelectedChangeListener(this);
        refreshView();
    }

    /**
     * Recomputes the calorie text from targetWeight and info; also called from getWeight before
     * mValues exists, which works because only info and views are read.
     */
    private void refreshView() {
        if (info != null) {
            IDataInfo.DataType type = IDataInfo.DataType.weight;
            if (IFitScaleSettings.Unit.getInt("WEIGHT_UNIT", IFitScaleConstains.UNIT_JIN) == IFitScaleConstains.UNIT_JIN) {
                // In jin (or lb) mode the measured kg is compared with the target in kg.
                // Example in kg mode: target 60, current 65 gives (60 - 65) * 7.7 = -38.5.
                cal = (targetWeight - info.getWeightKg()) * 7.7;
            } else {
                cal = (targetWeight - info.getDataValue(type)) * 7.7;
            }
            // For any other level the previous level text is left unchanged.
            if (info.getDataLevel(type) == IDataInfo.DataLevel.normal) {
                weightLevel.setText(R.string.weight_normal);
            } else if (info.getDataLevel(type) == IDataInfo.DataLevel.low) {
                weightLevel.setText(R.string.weight_low);
            } else if (info.getDataLevel(type) == IDataInfo.DataLevel.high) {
                weightLevel.setText(R.string.weight_high);
            }
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();
        String adviceText, calorieText, unitText;
        SpannableString adviceSpan, calorieSpan, unitSpan;
        // A gap of exactly zero falls into the "less" branch and shows 0.0.
        if (cal > 0) {
            adviceText = getString(R.string.weight_need_more) + " ";
        } else {
            cal = -cal;
            adviceText = getString(R.string.weight_need_less) + " ";
        }
        adviceSpan = new SpannableString(adviceText);
        adviceSpan.setSpan(new TextAppearanceSpan(this, R.style.white_13_40), 0, adviceText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // One decimal place; after the sign flip above, -38.5 shows as "38.5" after the "less"
        // advice text.
        DecimalFormat df = new DecimalFormat("0.0");
        calorieText = "" + df.format(cal);
        calorieSpan = new SpannableString(calorieText);
        calorieSpan.setSpan(new TextAppearanceSpan(this, R.style.white_18), 0, calorieText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        unitText = " " + getString(R.string.kcal);
        unitSpan = new SpannableString(unitText);
        unitSpan.setSpan(new TextAppearanceSpan(this, R.style.white_13_40), 0, unitText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.append(adviceSpan).append(calorieSpan).append(unitSpan);
        mCurcalorie.setText(builder);
    }

    @Override
    public void onChartSelectedChange(int index) {
        // The label shows the raw tick value, while in jin mode the stored target is the tick over
        // mJinFactor. Example: tick 120 gives the label "120" and a target of 60.0 (Chinese).
        mTargetWeight.setText(mValues[index] + unitStr);

        // Without a user only the label changes; targetWeight keeps its old value.
        if (mUserInfo != null) {
            if (unit == IFitScaleConstains.UNIT_JIN) {
                mUserInfo.setTargetWeight(mValues[index] / mJinFactor);
                targetWeight = mValues[index] / mJinFactor;
            } else {
            	targetWeight = mValues[index];
                mUserInfo.setTargetWeight(mValues[index]);
            }
        }
        refreshView();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_btn_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }


    /**
     * Loads the user's latest saved measurement and shows it in the standard view and the
     * current-weight label.
     */
    private void getWeight() {
        if (mUserInfo != null) {
            info = MeasureInfo.getLatestMeasureInfoFromSharePreference(mUserInfo
                    .getUserId());
        }

        if (info == null) {
            info = new MeasureInfo();
            info.setUserId("0");
        }
        IDataInfo.DataType type = IDataInfo.DataType.weight;
        mStandardView.setData(info, type);
        mCurWeight.setText(getString(R.string.weight_current) + info
                .getDataValue(type) + unitStr);
        refreshView();
    }

    private void getTargetWeight() {
        if (mUserInfo != null) {
            // The stored target is rounded to the nearest tick and used directly as a ruler index.
            // setData clamps indexes past the end to the last tick.
            int targetTick = (int) Math.round(mUserInfo.getTargetWeight());
            // An unset target of 0 starts the ruler at tick 100 in jin mode or tick 50 in kg mode.
            if (targetTick == 0 && unit == IFitScaleConstains.UNIT_JIN) {
                targetTick = 100;
            } else if (targetTick == 0 && unit == IFitScaleConstains.UNIT_KG) {
                targetTick = 50;
            }
            mTargetWeightView.setData(mValues, targetTick);
            // targetWeight is kept in kg, as onChartSelectedChange keeps it.
            targetWeight = (unit == IFitScaleConstains.UNIT_JIN) ? targetTick / mJinFactor : targetTick;
        } else {
            // This label is overwritten at once, because setData below fires onChartSelectedChange
            // with the centred tick (101 for jin, 50 for kg).
            mTargetWeight.setText(targetWeight + unitStr);
            mTargetWeightView.setData(mValues, mValues.length / 2);
        }
    }

    private AccountInfo.UserInfo getRegisterUser() {
        String userId = AccountInfo.getInstance().getCurrentUserId();
        return AccountInfo.getInstance().getUserInfoById(userId);
    }

    @Override
    public void onBackPressed() {
        // Does not call super; the activity closes only through finish, after a successful upload
        // or when there is no user.
        updateTargetWeight();
    }

    private void updateTargetWeight() {
        if (mUserInfo != null) {
            startLoading("");
            // The result arrives in onUpdateUserDataSuccess or onUpdateUserDataFailed; loading
            // stays shown until then.
            NetworkManager.getInstance().updateUserInfoData(mUserInfo, this);
        } else {
            stopLoading();
            finish();
        }
    }

    @Override
    public void onUpdateUserDataSuccess(AccountInfo.UserInfo userInfo) {
        stopLoading();
        // Tells listeners which user's target changed before the activity closes.
        Intent intent = new Intent(IFitScaleConstains.MSG_TARGET_WEIGHT_CHANGE);
        intent.putExtra("userId", userInfo.getUserId());
        sendBroadcast(intent);
        finish();
    }

    @Override
    public void onUpdateUserDataFailed(ACException e) {
        stopLoading();
        // On failure the activity stays open, so the user can retry with back.
        Toast.makeText(this, R.string.weight_target_set_error, Toast.LENGTH_SHORT).show();
    }


    /**
     * Builds a blurred background for the container from a snapshot of its own content.
     */
    private void blur() {

        View topLayout = findViewById(R.id.mWeigthViewLL);
        View parent = findViewById(R.id.mTargetWeightLL);
        Bitmap bmp = convertViewToBitmap(parent);
        // Measuring with zero specs (UNSPECIFIED) sizes the top layout to its content.
        topLayout.measure(0, 0);
        int width = UIUtils.getScreenWidth();
        int height = parent.getMeasuredHeight();

        Bitmap overlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        canvas.drawColor(Color.parseColor("#e5000000"));
        // The snapshot is drawn bottom-aligned in an overlay as wide as the screen and as tall as
        // the container.
        canvas.drawBitmap(bmp, 0, height - bmp.getHeight(), null);
        bmp.recycle();
        
        // ADD mode lightens every pixel by a small amount before blurring.
        canvas.drawColor(Color.parseColor("#1affffff"), PorterDuff.Mode.ADD);
        overlay = FastBlurUtil.createBlurBitmapSync(overlay);
        parent.setBackgroundDrawable(new BitmapDrawable(getResources(), overlay));
        parent.destroyDrawingCache();
    }

    /**
     * Measures the view at its natural size, lays it out at the origin and returns its drawing
     * cache, so it works even before the view is attached or laid out.
     */
    public static Bitmap convertViewToBitmap(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }
}
