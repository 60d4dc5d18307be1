/*
 * A share screen that holds two copies of one measurement-item layout, included as a "good" and a
 * "bad" block. Tapping a metric row expands or collapses that metric's detail view. Tapping the
 * weight row in the good block also captures the scroll view as a bitmap and shares it. Both
 * copies use the same child ids, so views are looked up under each include root: the activity's
 * onClick handles the good copy and myOnClick handles the bad one. initData registers share
 * platforms, and onActivityResult hands results back to the share helper for authorization.
 */
package com.norsano;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.ToggleButton;

import com.norsano.share.UmengShareHelper;
import com.norsano.utils.my.MyUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareMeasActivity extends Activity implements View.OnClickListener {
	//无病
	private View bad_item_measure;
	/**
	 * Fields prefixed bad_ come from the second include and match the unprefixed fields one for
	 * one: a clickable row, its toggle and the detail view that the toggle shows or hides.
	 */
	private LinearLayout bad_weight_item_ll;
	private ToggleButton bad_measure_item_togg;
	private ImageView weight_item_title_img;

	private LinearLayout bad_measure_item_ll_body_fat; 	//脂肪切换栏
	private ToggleButton bad_measure_item_togg_body_fat;

	private LinearLayout bad_measure_item_ll_moisture; 	//水分切换栏
	private ToggleButton bad_measure_item_togg_moisture;

	private LinearLayout bad_measure_item_ll_bone_mass; 	//骨量切换栏
	private ToggleButton bad_measure_item_togg_bone_mass;

	private LinearLayout bad_measure_item_ll_basal_metabolism; 	//基础代谢切换栏
	private ToggleButton bad_measure_item_togg_basal_metabolism;

	private LinearLayout bad_measure_item_ll_muscle; 			//肌肉切换栏
	private ToggleButton bad_measure_item_togg_muscle;

	private LinearLayout bad_measure_item_ll_bmi; 	//BMI切换栏
	private ToggleButton bad_measure_item_togg_bmi;

	/**
	 * Detail views of the bad block whose visibility myOnClick switches.
	 */
	private View bad_weight;							//体重控件
	private View bad_fat;								//脂肪控件
	private View bad_moisture;							//水分控件
	private View bad_bone;								//骨量控件
	private View bad_bm;								//基础代谢控件
	private View bad_muscle;							//肌肉控件
	private View bad_bmi;								//bmi控件
	//无病end

	private View item_measure;
	/**
	 * Unprefixed row, toggle and detail fields come from the first include and are driven by the
	 * activity's own onClick.
	 */
	private LinearLayout weight_item_ll;		//体重切换栏
	private ToggleButton measure_item_togg;

	private LinearLayout measure_item_ll_body_fat; 	//脂肪切换栏
	private ToggleButton measure_item_togg_body_fat;

	private LinearLayout measure_item_ll_moisture; 	//水分切换栏
	private ToggleButton measure_item_togg_moisture;

	private LinearLayout measure_item_ll_bone_mass; 	//骨量切换栏
	private ToggleButton measure_item_togg_bone_mass;

	private LinearLayout measure_item_ll_basal_metabolism; 	//基础代谢切换栏
	private ToggleButton measure_item_togg_basal_metabolism;

	private LinearLayout measure_item_ll_muscle; 			//肌肉切换栏
	private ToggleButton measure_item_togg_muscle;

	private LinearLayout measure_item_ll_bmi; 	//BMI切换栏
	private ToggleButton measure_item_togg_bmi;

	private View weight;							//体重控件
	private View fat;								//脂肪控件
	private View moisture;							//水分控件
	private View bone;								//骨量控件
	private View bm;								//基础代谢控件
	private View muscle;							//肌肉控件
	private View bmi;								//bmi控件

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Must come before initView, because every findViewById there searches this content view.
        setContentView(R.layout.activity_share_meas);
        
        initView();
        // Runs after the views exist, so the share helper is set up before any click can trigger a
        // share.
        initData();
	}

	// 控件初始化
	private void initView() {
		// The two includes reuse the same inner ids, so each lookup below goes through its include
		// root; a lookup on the activity alone could not tell the copies apart.
		item_measure = findViewById(R.id.share_item_include_good);
		bad_item_measure = findViewById(R.id.share_item_include_bad);

		// Detail views that rows expand and collapse; they are kept only as View because only
		// visibility is changed.
		weight = item_measure.findViewById(R.id.measure_item_include_weight);
		fat = item_measure.findViewById(R.id.measure_item_include_body_fat);
		moisture = item_measure.findViewById(R.id.measure_item_include_moisture);
		bone = item_measure.findViewById(R.id.measure_item_include_bone_mass);
		bm = item_measure.findViewById(R.id.measure_item_include_basal_metabolism);
		muscle = item_measure.findViewById(R.id.measure_item_include_muscle);
		bmi = item_measure.findViewById(R.id.measure_item_include_bmi);

		// The casts assume these ids are LinearLayouts in the layout; another widget type there
		// would throw ClassCastException at start-up.
		weight_item_ll = (LinearLayout) item_measure
				.findViewById(R.id.weight_item_ll);
		measure_item_ll_body_fat = (LinearLayout) item_measure
				.findViewById(R.id.measure_item_ll_body_fat);
		measure_item_ll_moisture = (LinearLayout) item_measure
				.findViewById(R.id.measure_item_ll_moisture);
		measure_item_ll_bone_mass = (LinearLayout) item_measure
				.findViewById(R.id.measure_item_ll_bone_mass);
		measure_item_ll_basal_metabolism = (LinearLayout) item_measure
				.findViewById(R.id.measure_item_ll_basal_metabolism);
		measure_item_ll_muscle = (LinearLayout) item_measure
				.findViewById(R.id.measure_item_ll_muscle);
		measure_item_ll_bmi = (LinearLayout) item_measure
				.findViewById(R.id.measure_item_ll_bmi);

		// Each toggle's checked state is the only record of whether its detail view is shown; the
		// click handlers read it and never read the view's visibility.
		measure_item_togg = (ToggleButton) item_measure
				.findViewById(R.id.measure_item_togg);
		measure_item_togg_body_fat = (ToggleButton) item_measure
				.findViewById(R.id.measure_item_togg_body_fat);
		measure_item_togg_moisture = (ToggleButton) item_measure
				.findViewById(R.id.measure_item_togg_moisture);
		measure_item_togg_bone_mass = (ToggleButton) item_measure
				.findViewById(R.id.measure_item_togg_bone_mass);
		measure_item_togg_basal_metabolism = (ToggleButton) item_measure
				.findViewById(R.id.measure_item_togg_basal_metabolism);
		measure_item_togg_muscle = (ToggleButton) item_measure
				.findViewById(R.id.measure_item_togg_muscle);
		measure_item_togg_bmi = (ToggleButton) item_measure
				.findViewById(R.id.measure_item_togg_bmi);

		//无病控件
		weight_item_title_img = (ImageView) bad_item_measure.findViewById(R.id.weight_item_title_img);
		// Only the bad block's title image is replaced, which is what sets it apart visually from
		// the good block.
		weight_item_title_img.setImageResource(R.drawable.measur_report_bad_list);
		bad_weight = bad_item_measure.findViewById(R.id.measure_item_include_weight);
		bad_fat = bad_item_measure.findViewById(R.id.measure_item_include_body_fat);
		bad_moisture = bad_item_measure.findViewById(R.id.measure_item_include_moisture);
		bad_bone = bad_item_measure.findViewById(R.id.measure_item_include_bone_mass);
		bad_bm = bad_item_measure.findViewById(R.id.measure_item_include_basal_metabolism);
		bad_muscle = bad_item_measure.findViewById(R.id.measure_item_include_muscle);
		bad_bmi = bad_item_measure.findViewById(R.id.measure_item_include_bmi);

		bad_weight_item_ll = (LinearLayout) bad_item_measure.findViewById(R.id.weight_item_ll);
		bad_measure_item_ll_body_fat = (LinearLayout) bad_item_measure.findViewById(R.id.measure_item_ll_body_fat);
		bad_measure_item_ll_moisture = (LinearLayout) bad_item_measure.findViewById(R.id.measure_item_ll_moisture);
		bad_measure_item_ll_bone_mass = (LinearLayout) bad_item_measure.findViewById(R.id.measure_item_ll_bone_mass);
		bad_measure_item_ll_basal_metabolism = (LinearLayout) bad_item_measure.findViewById(R.id.measure_item_ll_basal_metabolism);
		bad_measure_item_ll_muscle = (LinearLayout) bad_item_measure.findViewById(R.id.measure_item_ll_muscle);
		bad_measure_item_ll_bmi = (LinearLayout) bad_item_measure.findViewById(R.id.measure_item_ll_bmi);

		bad_measure_item_togg = (ToggleButton) bad_item_measure.findViewById(R.id.measure_item_togg);
		bad_measure_item_togg_body_fat = (ToggleButton) bad_item_measure.findViewById(R.id.measure_item_togg_body_fat);
		bad_measure_item_togg_moisture = (ToggleButton) bad_item_measure.findViewById(R.id.measure_item_togg_moisture);
		bad_measure_item_togg_bone_mass = (ToggleButton) bad_item_measure.findViewById(R.id.measure_item_togg_bone_mass);
		bad_measure_item_togg_basal_metabolism = (ToggleButton) bad_item_measure.findViewById(R.id.measure_item_togg_basal_metabolism);
		bad_measure_item_togg_muscle = (ToggleButton) bad_item_measure.findViewById(R.id.measure_item_togg_muscle);
		bad_measure_item_togg_bmi = (ToggleButton) bad_item_measure.findViewById(R.id.measure_item_togg_bmi);

		// 监听器设置
		weight_item_ll.setOnClickListener(this);
		// Rows in the good block share the activity as their listener and are told apart by view
		// id in onClick.
		measure_item_ll_body_fat.setOnClickListener(this);
		measure_item_ll_moisture.setOnClickListener(this);
		measure_item_ll_bone_mass.setOnClickListener(this);
		measure_item_ll_basal_metabolism.setOnClickListener(this);
		measure_item_ll_muscle.setOnClickListener(this);
		measure_item_ll_bmi.setOnClickListener(this);

		// The bad block's rows carry the same ids as the good ones, so they need a different
		// listener to reach the bad_ fields. Each row gets its own myOnClick, but the class holds
		// no state, so one shared instance would act the same.
		bad_weight_item_ll.setOnClickListener(new myOnClick());
		bad_measure_item_ll_body_fat.setOnClickListener(new myOnClick());
		bad_measure_item_ll_moisture.setOnClickListener(new myOnClick());
		bad_measure_item_ll_bone_mass.setOnClickListener(new myOnClick());
		bad_measure_item_ll_basal_metabolism.setOnClickListener(new myOnClick());
		bad_measure_item_ll_muscle.setOnClickListener(new myOnClick());
		bad_measure_item_ll_bmi.setOnClickListener(new myOnClick());
	}

	// 初始化数据
	private void initData() {
		//添加各个分享平台
		UmengShareHelper.getInstance().addSso(this);
	}

	// 控件点击监听
	@Override
	public void onClick(View v) {
		// Only the row layouts registered in initView reach here, so unmatched ids fall through
		// and do nothing.
		switch (v.getId()) {
		// The weight row both shares and toggles.
		case R.id.weight_item_ll:
			//弹出菜单
			{
				//截图scrollview, 分享imageview
				ScrollView sview = (ScrollView) findViewById(R.id.share_scrollview_root);
				// Passes the scroll view to MyUtils.scrollviewContent2Png, then shares a bitmap
				// taken from the same view by MyUtils.getBitmapByView to one fixed SHARE_MEDIA
				// target through the share helper.
				MyUtils.scrollviewContent2Png(this, sview);
				UmengShareHelper.getInstance().shareToMedia(this, SHARE_MEDIA.QQ, MyUtils.getBitmapByView(sview));
				
				// The share runs on every click, both when expanding and when collapsing. The
				// toggle then flips: unchecked becomes checked with the view VISIBLE, and a second
				// click returns it to unchecked and GONE.
				if (measure_item_togg.isChecked()) {
					measure_item_togg.setChecked(false);
					weight.setVisibility(View.GONE);
				} else {
					measure_item_togg.setChecked(true);
					weight.setVisibility(View.VISIBLE);
				}
			}
			break;
		// The remaining rows use the same flip without sharing: the checked state is inverted and
		// the view is set VISIBLE when checked, GONE when not.
		case R.id.measure_item_ll_body_fat:
			//弹出菜单
			if (measure_item_togg_body_fat.isChecked()) {
				measure_item_togg_body_fat.setChecked(false);
				fat.setVisibility(View.GONE);
			} else {
				measure_item_togg_body_fat.setChecked(true);
				fat.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.measure_item_ll_moisture:
			//弹出菜单
			if (measure_item_togg_moisture.isChecked()) {
				measure_item_togg_moisture.setChecked(false);
				moisture.setVisibility(View.GONE);
			} else {
				measure_item_togg_moisture.setChecked(true);
				moisture.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.measure_item_ll_bone_mass:
			//弹出菜单
			if (measure_item_togg_bone_mass.isChecked()) {
				measure_item_togg_bone_mass.setChecked(false);
				bone.setVisibility(View.GONE);
			} else {
				measure_item_togg_bone_mass.setChecked(true);
				bone.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.measure_item_ll_basal_metabolism:
			//弹出菜单
			if (measure_item_togg_basal_metabolism.isChecked()) {
				measure_item_togg_basal_metabolism.setChecked(false);
				bm.setVisibility(View.GONE);
			} else {
				measure_item_togg_basal_metabolism.setChecked(true);
				bm.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.measure_item_ll_muscle:
			//弹出菜单
			if (measure_item_togg_muscle.isChecked()) {
				measure_item_togg_muscle.setChecked(false);
				muscle.setVisibility(View.GONE);
			} else {
				measure_item_togg_muscle.setChecked(true);
				muscle.setVisibility(View.VISIBLE);
			}
			break;
		// The BMI row follows the same pattern as the other rows.
		case R.id.measure_item_ll_bmi:
			if (measure_item_togg_bmi.isChecked()) {
				measure_item_togg_bmi.setChecked(false);
				bmi.setVisibility(View.GONE);
			} else {
				measure_item_togg_bmi.setChecked(true);
				bmi.setVisibility(View.VISIBLE);
			}
			break;
					
		}
	}
	
	/**
	 * A non-static inner class, so it can reach the activity's bad_ fields. It mirrors onClick for
	 * the bad block, minus the share.
	 */
	public class myOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The case ids equal those in the activity's onClick; which block was tapped is
			// decided by which listener is attached, not by the id.
			switch (v.getId()) {
			case R.id.weight_item_ll:
				//弹出菜单
				if (bad_measure_item_togg.isChecked()) {
					bad_measure_item_togg.setChecked(false);
					bad_weight.setVisibility(View.GONE);
				} else {
					bad_measure_item_togg.setChecked(true);
					bad_weight.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.measure_item_ll_body_fat:
				//弹出菜单
				if (bad_measure_item_togg_body_fat.isChecked()) {
					bad_measure_item_togg_body_fat.setChecked(false);
					bad_fat.setVisibility(View.GONE);
				} else {
					bad_measure_item_togg_body_fat.setChecked(true);
					bad_fat.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.measure_item_ll_moisture:
						//弹出菜单
				if (bad_measure_item_togg_moisture.isChecked()) {
					bad_measure_item_togg_moisture.setChecked(false);
					bad_moisture.setVisibility(View.GONE);
				} else {
					bad_measure_item_togg_moisture.setChecked(true);
					bad_moisture.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.measure_item_ll_bone_mass:
						//弹出菜单
				if (bad_measure_item_togg_bone_mass.isChecked()) {
					bad_measure_item_togg_bone_mass.setChecked(false);
					bad_bone.setVisibility(View.GONE);
				} else {
					bad_measure_item_togg_bone_mass.setChecked(true);
					bad_bone.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.measure_item_ll_basal_metabolism:
						//弹出菜单
				if (bad_measure_item_togg_basal_metabolism.isChecked()) {
					bad_measure_item_togg_basal_metabolism.setChecked(false);
					bad_bm.setVisibility(View.GONE);
				} else {
					bad_measure_item_togg_basal_metabolism.setChecked(true);
					bad_bm.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.measure_item_ll_muscle:
						//弹出菜单
				if (bad_measure_item_togg_muscle.isChecked()) {
					bad_measure_item_togg_muscle.setChecked(false);
					bad_muscle.setVisibility(View.GONE);
				} else {
					bad_measure_item_togg_muscle.setChecked(true);
					bad_muscle.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.measure_item_ll_bmi:
				if (bad_measure_item_togg_bmi.isChecked()) {
					bad_measure_item_togg_bmi.setChecked(false);
					bad_bmi.setVisibility(View.GONE);
				} else {
					bad_measure_item_togg_bmi.setChecked(true);
					bad_bmi.setVisibility(View.VISIBLE);
				}
				break;

			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is passed to the share helper unfiltered, so the authorization callback can
		// pick up results started by the share flow.
		super.onActivityResult(requestCode, resultCode, data);
		//SSO授权回调
        UmengShareHelper.getInstance().setSsoCallBack(requestCode, resultCode, data);
	}
}
