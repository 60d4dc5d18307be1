/*
 * Shows one measurement record, passed in as the serialized "data" extra, in detail. initViews
 * finds the views and must run before initData, which fills in the time, the score animation, the
 * owner's name, the gap to the target weight and the info list from that record. The share button
 * forwards the same record to ShareActivity under the same "data" key.
 */
package com.norsano.ui.history;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsano.R;
import com.norsano.constains.IFitScaleConstains;
import com.norsano.model.AccountInfo;
import com.norsano.model.IDataInfo;
import com.norsano.model.MeasureInfo;
import com.norsano.setting.IFitScaleSettings;
import com.norsano.ui.base.BaseActivity;
import com.norsano.ui.main.MainInfoLayout;
import com.norsano.ui.main.ScoreTextView;
import com.norsano.ui.share.ShareActivity;

import java.text.DecimalFormat;

public class HistoryDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBack;
    private ImageView mShare;
    private TextView mTime;
    private ScoreTextView mScoreView;
    private TextView mName;
    private TextView mBodyAge;
    private MainInfoLayout mInfoLayout;
    /**
     * Record on display: read once from the launching intent in initData, then reused unchanged by
     * the share button.
     */
    private MeasureInfo mInfo;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_detail);
        setBackgroundColor(Color.parseColor("#2a2a2a"));
        // Order matters: initData writes into the views that initViews looks up.
        initViews();
        initData();
    }
    
	private void initData() {
		// Expects a MeasureInfo under "data", as ScaleHistoryActivity's detail button puts it
		// there.
		mInfo = (MeasureInfo)getIntent().getSerializableExtra("data");
		mTime.setText(mInfo.getDisplayMeasureTime());
		float weight = mInfo.getDataValue(IDataInfo.DataType.weight);
		// The record's own user, who may not be the current one
		String userId = mInfo.getUserId();
		double targetWeight = AccountInfo.getInstance().getUserInfoById(userId).getTargetWeight();
		mScoreView.setWeight(weight);
		// The score animation only runs when both weight and target are positive; otherwise the
		// score view just gets the weight.
		if (weight > 0 && targetWeight > 0) {
		    mScoreView.startAnimation((int)mInfo.getScore());
		}
		refreshNameText(weight, targetWeight);
		mInfoLayout.setData(mInfo);
	}
	
	private void refreshNameText(float weight, double targetWeight) {
		mName.setText(AccountInfo.getInstance().getUserNameById(mInfo.getUserId()));
        // The label shows only when both values are positive, and is hidden otherwise. Example:
        // weight 70.4 and target 68 give target_more + "2.4" + unit.
        if (!(weight <= 0) && !(targetWeight <= 0)) {
	        if (weight > targetWeight) { // 多于目标体重
	            mBodyAge.setText(getResources().getString(R.string.target_more) 
	                    + doubleFormat(weight - targetWeight)
	                    + (IFitScaleSettings.Unit.getInt("WEIGHT_UNIT", IFitScaleConstains.UNIT_JIN) 
	                            == IFitScaleConstains.UNIT_JIN ? getString(R.string.jin) : getString(R.string.kg)));
	        } else if (weight < targetWeight) { // 少于目标体重
	            mBodyAge.setText(getResources().getString(R.string.target_less) 
	                    + doubleFormat(targetWeight - weight) 
	                    + (IFitScaleSettings.Unit.getInt("WEIGHT_UNIT", IFitScaleConstains.UNIT_JIN) 
	                            == IFitScaleConstains.UNIT_JIN ? getString(R.string.jin) : getString(R.string.kg)));
	        } else { // 与目标体重相等
	            mBodyAge.setText(getResources().getString(R.string.target_equal));
	        }
	        mBodyAge.setVisibility(View.VISIBLE);
        } else {
            mBodyAge.setVisibility(View.GONE);
        }
	}
	
	/**
	 * Always gives exactly one decimal and at least one integer digit, in the default locale's
	 * format, e.g. 3 → "3.0", 2.46 → "2.5".
	 */
	private String doubleFormat(double d) {
        return new DecimalFormat("0.0").format(d);
    }
    
    private void initViews() {
        mBack = (ImageView)findViewById(R.id.history_detail_back);
        mShare = (ImageView)findViewById(R.id.history_detail_share);
        mTime = (TextView)findViewById(R.id.history_detail_time);
        mScoreView = (ScoreTextView)findViewById(R.id.history_detail_score);
        mName = (TextView)findViewById(R.id.history_detail_name);
        mBodyAge = (TextView)findViewById(R.id.history_detail_body_age);
        mInfoLayout = (MainInfoLayout)findViewById(R.id.history_detail_info_list);
        mBack.setOnClickListener(this);
        mShare.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        // Identity checks against the two views registered in initViews.
        if (v == mBack) {
            onBackPressed();
        } else if (v == mShare) {
            Intent intent = new Intent(this, ShareActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", mInfo);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
}
