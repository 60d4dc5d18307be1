/*
 * Shows one user's body-measurement report for the day named by the "time" intent extra, split
 * into a list of indices that meet their standard and a list that do not. onCreate keeps the first
 * ten characters of that extra as the date, binds views in initView, and then calls initData.
 * initData asks NetworkManager for the report. Its callback parses the reply with Gson, sorts each
 * index into one of the two lists by its flag, fills the matching row in each list, and then
 * writes the summary texts and the score. Both lists are copies of one included layout, so they
 * share view ids: the activity's onClick serves the first list, the share panel and navigation,
 * and the inner myOnClick serves the second. Sharing hands the report's scroll view to MyUtils and
 * UmengShareHelper, and onActivityResult passes results back to that helper.
 */
package com.norsano;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.norsano.constains.IFitScaleConstains;
import com.norsano.data.mydata.StringData;
import com.norsano.data.network.NetworkManager;
import com.norsano.model.AccountInfo;
import com.norsano.share.UmengShareHelper;
import com.norsano.ui.base.BaseTextView;
import com.norsano.ui.base.ButtonImageView;
import com.norsano.ui.base.CCircleImageView;
import com.norsano.ui.newup.CalendarView;
import com.norsano.utils.my.MyUtils;
import com.google.gson.Gson;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener for navigation, the share panel and the standard list's
 * row headers. The below-standard list's headers use a separate listener because they carry the
 * same ids.
 */
public class MeasureReportActivity extends Activity implements View.OnClickListener {


    /**
     * Set on every onCreate to the most recently created instance, and cleared when that instance
     * is destroyed.
     */
    public static MeasureReportActivity instance = null;
    /**
     * Detail panels of the standard list, one per index. A click on a row header switches its
     * panel between VISIBLE and GONE, and the matching init method searches inside the panel for
     * that index's texts and marker images.
     */
    private View weight;
    private View fat;
    private View moisture;
    private View bone;
    private View bm;
    private View muscle;
    private View bmi;

    /**
     * Roots of the two copies of the same included layout: the first holds the standard list and
     * the second the below-standard list. The copies share ids, so any lookup meant for one list
     * must start from its root or one of its panels rather than from the activity.
     */
    private View item_measure;
    private View bad_item_measure;

    /**
     * Detail panels of the below-standard list, found under bad_item_measure with the same ids as
     * the standard panels.
     */
    private View bad_weight;
    private View bad_fat;
    private View bad_moisture;
    private View bad_bone;
    private View bad_bm;
    private View bad_muscle;
    private View bad_bmi;
    /**
     * Share button; its click shows the target bar, the QR image and the cancel button.
     */
    private ImageView measur_report_share1;
    private ImageView weight_item_title_img;
    /**
     * Clickable row headers of the standard list. Each one is made VISIBLE only when the response
     * contains an entry for that index with flag 1.
     */
    private LinearLayout weight_item_ll;
    private LinearLayout measure_item_ll_body_fat;
    private LinearLayout measure_item_ll_moisture;
    private LinearLayout measure_item_ll_bone_mass;
    private LinearLayout measure_item_ll_basal_metabolism;
    private LinearLayout measure_item_ll_muscle;
    private LinearLayout measure_item_ll_bmi;
    /**
     * Open or closed state of each standard row. onClick reads isChecked to choose the branch and
     * then sets the toggle and its panel together, so after a click a checked toggle means a
     * visible panel.
     */
    private ToggleButton measure_item_togg;
    private ToggleButton measure_item_togg_body_fat;
    private ToggleButton measure_item_togg_moisture;
    private ToggleButton measure_item_togg_bone_mass;
    private ToggleButton measure_item_togg_basal_metabolism;
    private ToggleButton measure_item_togg_muscle;
    private ToggleButton measure_item_togg_bmi;
    /**
     * Row headers of the below-standard list. They share ids with the standard headers, which is
     * why myOnClick handles them instead of the activity's onClick.
     */
    private LinearLayout bad_weight_item_ll;
    private LinearLayout bad_measure_item_ll_body_fat;
    private LinearLayout bad_measure_item_ll_moisture;
    private LinearLayout bad_measure_item_ll_bone_mass;
    private LinearLayout bad_measure_item_ll_basal_metabolism;
    private LinearLayout bad_measure_item_ll_muscle;
    private LinearLayout bad_measure_item_ll_bmi;
    /**
     * Open or closed state of each below-standard row, read and flipped by myOnClick.
     */
    private ToggleButton bad_measure_item_togg;
    private ToggleButton bad_measure_item_togg_body_fat;
    private ToggleButton bad_measure_item_togg_moisture;
    private ToggleButton bad_measure_item_togg_bone_mass;
    private ToggleButton bad_measure_item_togg_basal_metabolism;
    private ToggleButton bad_measure_item_togg_muscle;
    private ToggleButton bad_measure_item_togg_bmi;
    /**
     * Shows the report's month and day, built from sTime by string2string.
     */
    private TextView baseTextView2;
    /**
     * Cancel button of the share panel. It hides the target bar, the QR image and itself.
     */
    private ImageView fenxiang_quxiao;
    /**
     * QR image shown while the share panel is open. Share cases hide it only after the capture and
     * share calls have run.
     */
    private ImageView measure_qr;
    /**
     * Bar that holds the five share targets.
     */
    private LinearLayout phase_ll_bom;
    private ButtonImageView phase_wechat;
    private ButtonImageView phase_wechat_circle;
    private ButtonImageView phase_qq;
    private ButtonImageView phase_qzone;
    private ButtonImageView phase_sina;
    /**
     * Entry counts for the two lists, written once the response has been split by flag.
     */
    private TextView item_num_good;
    private TextView item_num_bad;

    /**
     * Full value of the "time" intent extra; null when the extra is absent.
     */
    private String time;
    /**
     * First ten characters of time. It is shown through string2string and sent as the date of the
     * report request.
     */
    String sTime;
    /**
     * User name and portrait shown at the top of the report.
     */
    private BaseTextView measur_report_name;
    private CCircleImageView measur_report_portriat;

    /**
     * Setup order matters: sTime is derived first because both initView and initData read it, and
     * initView comes before initData because the callback writes into fields that initView
     * assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measure_report);
        instance = this;
        // When the extra is missing this is null, and the substring call below throws a
        // NullPointerException that the catch turns into the no-data toast.
        time = getIntent().getStringExtra("time");
        try {
            // Needs at least ten characters. A shorter value throws
            // StringIndexOutOfBoundsException before any view is bound or any request is made.
            sTime = time.substring(0, 10);
            initView();
            initData();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "没有测量数据！！", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Clears the static handle only while it still points to this instance. A newer instance,
     * created before this one is destroyed, keeps its reference.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Binds every view field, attaches the click listeners and fills the header from local account
     * data; it does no network work. The standard and below-standard copies are bound in separate
     * blocks because identical ids must be resolved under different roots.
     */
    private void initView() {
        item_measure = findViewById(R.id.measure_item_include_good);
        bad_item_measure = findViewById(R.id.measure_item_include_bad);
        measur_report_share1 = (ImageView) findViewById(R.id.measur_report_share1);
        phase_ll_bom = (LinearLayout) findViewById(R.id.meas_ll_bom);
        phase_wechat = (ButtonImageView) findViewById(R.id.meas_wechat);
        phase_wechat_circle = (ButtonImageView) findViewById(R.id.meas_wechat_circle);
        phase_qq = (ButtonImageView) findViewById(R.id.meas_qq);
        phase_qzone = (ButtonImageView) findViewById(R.id.meas_qzone);
        phase_sina = (ButtonImageView) findViewById(R.id.meas_sina);
        fenxiang_quxiao = (ImageView) findViewById(R.id.meas_fx_quxiao);
        measure_qr = (ImageView) findViewById(R.id.measure_qr_re);

        // All share-panel controls go to this activity's onClick, which branches on their ids.
        phase_ll_bom.setOnClickListener(this);
        phase_wechat.setOnClickListener(this);
        phase_wechat_circle.setOnClickListener(this);
        phase_qq.setOnClickListener(this);
        phase_qzone.setOnClickListener(this);
        phase_sina.setOnClickListener(this);
        fenxiang_quxiao.setOnClickListener(this);

        measur_report_share1.setOnClickListener(this);
        baseTextView2 = (TextView) findViewById(R.id.baseTextView2);
        measur_report_name = (BaseTextView) findViewById(R.id.measur_report_name);
        measur_report_portriat = (CCircleImageView) findViewById(R.id.measur_report_portriat);
        // sTime already holds exactly ten characters here, which string2string needs.
        baseTextView2.setText(string2string(sTime));

        // The portrait file path is the concatenation of PORTRAIT_PATH, the account id, the
        // current user id and PORTRAIT_NAME, so each user of an account has a separate file.
        String userid = AccountInfo.getInstance().getCurrentUserId();
        Bitmap bitmap = BitmapFactory.decodeFile(IFitScaleConstains.PORTRAIT_PATH
                + AccountInfo.getInstance().getAccountId() + userid + IFitScaleConstains.PORTRAIT_NAME);
        // BitmapFactory.decodeFile returns null when the file is absent or cannot be decoded. That
        // case falls back to a bundled drawable.
        if (bitmap != null) {
            measur_report_portriat.setImageBitmap(bitmap);
        } else {
            // Default portrait chosen by gender: the man drawable for GENDER_MALE and the woman
            // drawable for any other value.
            measur_report_portriat.setImageResource(AccountInfo.getInstance().getUserInfoById(userid).getGender() == AccountInfo.UserInfo.GENDER_MALE ? R.drawable.head_portrait_man : R.drawable.head_portrait_woman);
        }
        measur_report_name.setText(AccountInfo.getInstance().getUserNameById(userid));

        // Searched under item_measure rather than the activity, because the below-standard copy
        // carries the same ids and an activity-wide findViewById returns whichever match it
        // reaches first.
        weight = item_measure.findViewById(R.id.measure_item_include_weight);
        fat = item_measure.findViewById(R.id.measure_item_include_body_fat);
        moisture = item_measure.findViewById(R.id.measure_item_include_moisture);
        bone = item_measure.findViewById(R.id.measure_item_include_bone_mass);
        bm = item_measure.findViewById(R.id.measure_item_include_basal_metabolism);
        muscle = item_measure.findViewById(R.id.measure_item_include_muscle);
        bmi = item_measure.findViewById(R.id.measure_item_include_bmi);
        // Count label of the standard list. The below-standard copy has its own view with this id,
        // bound further down.
        item_num_good = (TextView) item_measure.findViewById(R.id.item_num_badorgood);

        weight_item_ll = (LinearLayout) item_measure.findViewById(R.id.weight_item_ll);
        measure_item_ll_body_fat = (LinearLayout) item_measure.findViewById(R.id.measure_item_ll_body_fat);
        measure_item_ll_moisture = (LinearLayout) item_measure.findViewById(R.id.measure_item_ll_moisture);
        measure_item_ll_bone_mass = (LinearLayout) item_measure.findViewById(R.id.measure_item_ll_bone_mass);
        measure_item_ll_basal_metabolism = (LinearLayout) item_measure.findViewById(R.id.measure_item_ll_basal_metabolism);
        measure_item_ll_muscle = (LinearLayout) item_measure.findViewById(R.id.measure_item_ll_muscle);
        measure_item_ll_bmi = (LinearLayout) item_measure.findViewById(R.id.measure_item_ll_bmi);

        measure_item_togg = (ToggleButton) item_measure.findViewById(R.id.measure_item_togg);
        measure_item_togg_body_fat = (ToggleButton) item_measure.findViewById(R.id.measure_item_togg_body_fat);
        measure_item_togg_moisture = (ToggleButton) item_measure.findViewById(R.id.measure_item_togg_moisture);
        measure_item_togg_bone_mass = (ToggleButton) item_measure.findViewById(R.id.measure_item_togg_bone_mass);
        measure_item_togg_basal_metabolism = (ToggleButton) item_measure.findViewById(R.id.measure_item_togg_basal_metabolism);
        measure_item_togg_muscle = (ToggleButton) item_measure.findViewById(R.id.measure_item_togg_muscle);
        measure_item_togg_bmi = (ToggleButton) item_measure.findViewById(R.id.measure_item_togg_bmi);

        // Only the second copy's title image is replaced, with the bad-list drawable. The first
        // copy keeps the image from the layout.
        weight_item_title_img = (ImageView) bad_item_measure.findViewById(R.id.weight_item_title_img);
        weight_item_title_img.setImageResource(R.drawable.measur_report_bad_list);
        // Same ids as the standard block above, resolved under bad_item_measure so they reach the
        // second copy.
        bad_weight = bad_item_measure.findViewById(R.id.measure_item_include_weight);
        bad_fat = bad_item_measure.findViewById(R.id.measure_item_include_body_fat);
        bad_moisture = bad_item_measure.findViewById(R.id.measure_item_include_moisture);
        bad_bone = bad_item_measure.findViewById(R.id.measure_item_include_bone_mass);
        bad_bm = bad_item_measure.findViewById(R.id.measure_item_include_basal_metabolism);
        bad_muscle = bad_item_measure.findViewById(R.id.measure_item_include_muscle);
        bad_bmi = bad_item_measure.findViewById(R.id.measure_item_include_bmi);
        item_num_bad = (TextView) bad_item_measure.findViewById(R.id.item_num_badorgood);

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

        // Standard-list headers go to the activity's onClick, where the ids select one of the
        // seven toggle cases.
        weight_item_ll.setOnClickListener(this);
        measure_item_ll_body_fat.setOnClickListener(this);
        measure_item_ll_moisture.setOnClickListener(this);
        measure_item_ll_bone_mass.setOnClickListener(this);
        measure_item_ll_basal_metabolism.setOnClickListener(this);
        measure_item_ll_muscle.setOnClickListener(this);
        measure_item_ll_bmi.setOnClickListener(this);

        // The below-standard headers have the same ids as the standard ones, so the activity's
        // onClick could not tell the lists apart. myOnClick maps the same ids to the bad_ toggles
        // and panels. Each header gets its own instance, but the listener holds no state of its
        // own.
        bad_weight_item_ll.setOnClickListener(new myOnClick());
        bad_measure_item_ll_body_fat.setOnClickListener(new myOnClick());
        bad_measure_item_ll_moisture.setOnClickListener(new myOnClick());
        bad_measure_item_ll_bone_mass.setOnClickListener(new myOnClick());
        bad_measure_item_ll_basal_metabolism.setOnClickListener(new myOnClick());
        bad_measure_item_ll_muscle.setOnClickListener(new myOnClick());
        bad_measure_item_ll_bmi.setOnClickListener(new myOnClick());


        // Back button and the history image, whose click opens CalendarView.
        measur_report_img = (ImageView) findViewById(R.id.measur_report_img);
        measur_report_back = (ButtonImageView) findViewById(R.id.measur_report_back);
        measur_report_img.setOnClickListener(this);
        measur_report_back.setOnClickListener(this);

    }

    /**
     * Bound at the end of initView; both are handled in onClick by id.
     */
    private ImageView measur_report_img;
    private ButtonImageView measur_report_back;

    /**
     * Requests the report for the current user and the date in sTime. A failed request leaves the
     * screen as initView set it and shows the network error toast.
     */
    private void initData() {
        // The request is keyed by the current user id and sTime. The callback writes into views
        // that initView bound, so this call must come after initView.
        NetworkManager.getInstance().getMeasurementReport(
                AccountInfo.getInstance().getCurrentUserId(), sTime,
                new PayloadCallback<ACMsg>() {
                    @Override
                    public void success(ACMsg resp) {
                        // The whole message is turned back into its string form and parsed as JSON
                        // into StringData. The length check below measures this same string.
                        String s = resp.toString();
                        Gson gson = new Gson();
                        StringData sdata = gson.fromJson(s, StringData.class);
                        Log.e("222", sdata.toString());
                        // A short no-data response may come without a report object.
                        String healthType = sdata.report == null ? null : sdata.report.healthType;
                        // The list holds one entry per index. Each entry's flag chooses the list
                        // it lands in, and its bodyDataName chooses the row it fills.
                        List<StringData.IndexHealthList> index = sdata.indexHealthList;
                        // The length of the raw response text serves as the has-data test. A
                        // string shorter than 100 characters shows the toast and leaves every row
                        // as the layout had it.
                        if (s.length() >= 100) {
                            Log.e("sdata", sdata.toString());
                            ArrayList<StringData.IndexHealthList> indexGood = new ArrayList<StringData.IndexHealthList>();
                            ArrayList<StringData.IndexHealthList> indexbad = new ArrayList<StringData.IndexHealthList>();
                            // Flag 2 goes to the below-standard list, flag 1 to the standard list,
                            // and any other value is dropped. For example, flags 1, 2, 1, 3 give
                            // two standard entries, one below-standard entry, and a flag-3 entry
                            // that is neither shown nor counted.
                            for (int i = 0; i < index.size(); i++) {
                                if (index.get(i).flag == 2) {
                                    indexbad.add(index.get(i));
                                } else if (index.get(i).flag == 1) {
                                    indexGood.add(index.get(i));
                                }
                            }

                            // Concatenation with an empty string matters here: passing the int
                            // alone would select setText(int), which treats the number as a string
                            // resource id.
                            item_num_good.setText("" + indexGood.size());
                            item_num_bad.setText("" + indexbad.size());
                            //初始化 达标列表
                            for (int i = 0; i < indexGood.size(); i++) {
                                // Dispatch on the index's display name. A name outside these seven
                                // cases fills nothing. A second entry with the same name fills the
                                // same row again, so its texts replace the first. A null name
                                // would throw, because a string switch calls hashCode on it.
                                switch (indexGood.get(i).bodyDataName) {
                                    case "体重":
                                        initWeightView(indexGood.get(i));
                                        break;
                                    case "脂肪率":
                                        initFatView(indexGood.get(i));
                                        break;
                                    case "肌肉":
                                        initMuscleView(indexGood.get(i));
                                        break;
                                    case "基础代谢":
                                        initBMView(indexGood.get(i));
                                        break;
                                    case "人体水分":
                                        initMoistureView(indexGood.get(i));
                                        break;
                                    case "骨量":
                                        initBoneView(indexGood.get(i));
                                        break;
                                    case "BMI":
                                        initBmiView(indexGood.get(i));
                                        break;
                                }
                            }
                            //初始化 不达标列表
                            for (int i = 0; i < indexbad.size(); i++) {
                                // Same seven names as the standard dispatch, routed to the bad-row
                                // methods, which write into the second copy.
                                switch (indexbad.get(i).bodyDataName) {
                                    case "体重":
                                        initBadWeightView(indexbad.get(i));
                                        break;
                                    case "脂肪率":
                                        initBadFatView(indexbad.get(i));
                                        break;
                                    case "肌肉":
                                        initBadMuscleView(indexbad.get(i));
                                        break;
                                    case "基础代谢":
                                        Log.e("data", "IndexHealthList" + indexbad.get(i).toString());
                                        initBadBMView(indexbad.get(i));
                                        break;
                                    case "人体水分":
                                        initBadMoistureView(indexbad.get(i));
                                        break;
                                    case "骨量":
                                        initBadBoneView(indexbad.get(i));
                                        break;
                                    case "BMI":
                                        initBadBmiView(indexbad.get(i));
                                        break;
                                }
                            }
                            // Runs only after both lists are filled. It reads sdata.report field
                            // by field, so a response long enough to pass the check above must
                            // carry a report object.
                            initMainInfo(sdata.report, sdata.score);
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    "没有测量数据！！", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void error(ACException exception) {
                        // Only the network error toast is shown; rows, counts and summary keep
                        // their layout state.
                        Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Every click from the activity's own listeners lands here and is routed by view id. The
     * below-standard row ids also appear in this switch, but those headers carry myOnClick, so
     * only standard-list clicks reach those cases.
     */
    @Override
    public void onClick(View v) {
        // Looked up on every click, including toggle and navigation clicks that ignore it. Only
        // the five share cases use it.
        ScrollView scro = (ScrollView) findViewById(R.id.share_scrollview);
        switch (v.getId()) {
            case R.id.measur_report_back:
                onBackPressed();
                break;
            case R.id.measur_report_img:
                /*设置历史*/
                Intent intent = new Intent(this, CalendarView.class);
                // Opens the history screen over this one; this activity stays on the back stack.
                startActivity(intent);
                break;
            case R.id.measur_report_share1:
                // Opens the share panel by making the target bar, the QR image and the cancel
                // button visible together. The cancel case and each share case hide the same three
                // views.
                phase_ll_bom.setVisibility(View.VISIBLE);
                measure_qr.setVisibility(View.VISIBLE);
                fenxiang_quxiao.setVisibility(View.VISIBLE);
                break;
            case R.id.meas_fx_quxiao:
                // Closes the panel without sharing.
                phase_ll_bom.setVisibility(View.GONE);
                fenxiang_quxiao.setVisibility(View.GONE);
                measure_qr.setVisibility(View.GONE);
                break;
            case R.id.meas_wechat:
                //微信好友
                phase_ll_bom.setVisibility(View.GONE);
                // Each share first calls addSso with this activity. Results that come back to this
                // activity through onActivityResult are handed to the same helper.
                UmengShareHelper.getInstance().addSso(this);
                // The target bar is set GONE before the scroll view is handed to
                // scrollviewContent2Png and getBitmapByView. The QR image and cancel button are
                // hidden only after shareToMedia returns, so they are still VISIBLE during those
                // calls.
                MyUtils.scrollviewContent2Png(this, scro);
                // The bitmap that getBitmapByView makes from the scroll view is the content passed
                // to the WeChat friend target.
                UmengShareHelper.getInstance()
                        .shareToMedia(this, SHARE_MEDIA.WEIXIN,
                                MyUtils.getBitmapByView(scro));
                measure_qr.setVisibility(View.GONE);
                fenxiang_quxiao.setVisibility(View.GONE);
                break;
            case R.id.meas_wechat_circle:
                // Same order as the WeChat case, with SHARE_MEDIA.WEIXIN_CIRCLE as the target.
                phase_ll_bom.setVisibility(View.GONE);
                UmengShareHelper.getInstance().addSso(this);
                MyUtils.scrollviewContent2Png(this, scro);
                UmengShareHelper.getInstance()
                        .shareToMedia(this, SHARE_MEDIA.WEIXIN_CIRCLE,
                                MyUtils.getBitmapByView(scro));
                measure_qr.setVisibility(View.GONE);
                fenxiang_quxiao.setVisibility(View.GONE);
                break;
            case R.id.meas_qq:
                //QQ
                phase_ll_bom.setVisibility(View.GONE);
                // Same order as the WeChat case, with SHARE_MEDIA.QQ as the target.
                UmengShareHelper.getInstance().addSso(this);
                MyUtils.scrollviewContent2Png(this, scro);
                UmengShareHelper.getInstance().shareToMedia(this,
                        SHARE_MEDIA.QQ, MyUtils.getBitmapByView(scro));
                measure_qr.setVisibility(View.GONE);
                fenxiang_quxiao.setVisibility(View.GONE);
                break;
            case R.id.meas_qzone:
                //QQ空间
                phase_ll_bom.setVisibility(View.GONE);
                // Same order as the WeChat case, with SHARE_MEDIA.QZONE as the target.
                UmengShareHelper.getInstance().addSso(this);
                MyUtils.scrollviewContent2Png(this, scro);
                UmengShareHelper.getInstance().shareToMedia(this,
                        SHARE_MEDIA.QZONE, MyUtils.getBitmapByView(scro));
                measure_qr.setVisibility(View.GONE);
                fenxiang_quxiao.setVisibility(View.GONE);
                break;
            case R.id.meas_sina:
                //新浪微博
                phase_ll_bom.setVisibility(View.GONE);
                // Same order as the WeChat case, with SHARE_MEDIA.SINA as the target.
                UmengShareHelper.getInstance().addSso(this);
                MyUtils.scrollviewContent2Png(this, scro);
                UmengShareHelper.getInstance().shareToMedia(this,
                        SHARE_MEDIA.SINA, MyUtils.getBitmapByView(scro));
                measure_qr.setVisibility(View.GONE);
                fenxiang_quxiao.setVisibility(View.GONE);
                break;
            case R.id.weight_item_ll:
                // Flips the toggle and sets the panel to match: checked means VISIBLE and
                // unchecked means GONE. The toggle is the only record of this state, so code that
                // shows or hides a panel elsewhere must flip the toggle too, or the next click
                // will look inverted.
                if (measure_item_togg.isChecked()) {
                    measure_item_togg.setChecked(false);
                    weight.setVisibility(View.GONE);
                } else {
                    measure_item_togg.setChecked(true);
                    weight.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.measure_item_ll_body_fat:
                // Same flip as the weight row, for the body-fat toggle and panel.
                if (measure_item_togg_body_fat.isChecked()) {
                    measure_item_togg_body_fat.setChecked(false);
                    fat.setVisibility(View.GONE);
                } else {
                    measure_item_togg_body_fat.setChecked(true);
                    fat.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.measure_item_ll_moisture:
                // Same flip for the moisture toggle and panel.
                if (measure_item_togg_moisture.isChecked()) {
                    measure_item_togg_moisture.setChecked(false);
                    moisture.setVisibility(View.GONE);
                } else {
                    measure_item_togg_moisture.setChecked(true);
                    moisture.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.measure_item_ll_bone_mass:
                // Same flip for the bone-mass toggle and panel.
                if (measure_item_togg_bone_mass.isChecked()) {
                    measure_item_togg_bone_mass.setChecked(false);
                    bone.setVisibility(View.GONE);
                } else {
                    measure_item_togg_bone_mass.setChecked(true);
                    bone.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.measure_item_ll_basal_metabolism:
                // Same flip for the basal-metabolism toggle and panel.
                if (measure_item_togg_basal_metabolism.isChecked()) {
                    measure_item_togg_basal_metabolism.setChecked(false);
                    bm.setVisibility(View.GONE);
                } else {
                    measure_item_togg_basal_metabolism.setChecked(true);
                    bm.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.measure_item_ll_muscle:
                // Same flip for the muscle toggle and panel.
                if (measure_item_togg_muscle.isChecked()) {
                    measure_item_togg_muscle.setChecked(false);
                    muscle.setVisibility(View.GONE);
                } else {
                    measure_item_togg_muscle.setChecked(true);
                    muscle.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.measure_item_ll_bmi:
                // Same flip for the BMI toggle and panel.
                if (measure_item_togg_bmi.isChecked()) {
                    measure_item_togg_bmi.setChecked(false);
                    bmi.setVisibility(View.GONE);
                } else {
                    measure_item_togg_bmi.setChecked(true);
                    bmi.setVisibility(View.VISIBLE);
                }
                break;

            // Clicks from any other view that has this listener do nothing.
            default:
                break;
        }
    }

    public static StringData getMeasData(ACMsg resp) {
        String s = resp.toString();
        Gson gson = new Gson();
        Log.e("resp", gson.fromJson(s, StringData.class).toString());
        return null;
    }

    /**
     * Fills the summary area: the reminder, the index report, the score, and the diet and sport
     * cause and suggestion pairs. These views are searched from the activity root, so their ids
     * must occur once in the whole layout, unlike the row ids that the two list copies share.
     */
    private void initMainInfo(StringData.Report report, String score) {
        BaseTextView report_tetxt = (BaseTextView) findViewById(R.id.measur_report_tetxt);
        TextView indexReport = (TextView) findViewById(R.id.measur_report_indexReport);
        TextView point = (TextView) findViewById(R.id.measur_report_get_point);
        TextView fantext1 = (TextView) findViewById(R.id.measur_report_fantext1);
        TextView yundongtext1 = (TextView) findViewById(R.id.measur_report_yundongtext1);
        TextView fantext2 = (TextView) findViewById(R.id.measur_report_fantext2);
        TextView yundongtext2 = (TextView) findViewById(R.id.measur_report_yundongtext2);
        // Every field is read from report, so report must not be null. A null field value simply
        // shows as an empty text.
        report_tetxt.setText(report.reminder);
        indexReport.setText(report.indexReport);
        // The score is shown exactly as received, with no parsing or rounding.
        point.setText(score);
        fantext1.setText(report.dietCause);
        yundongtext1.setText(report.sportCause);
        fantext2.setText(report.dietSuggest);
        yundongtext2.setText(report.sportSuggest);
    }

    /**
     * Fills the weight row of the standard list from one entry: value, label, suggestion, and four
     * thresholds in Kg.
     */
    private void initWeightView(StringData.IndexHealthList indexGood) {

        // Only this header is made visible here. Rows for indices missing from the response keep
        // the visibility the layout gave them.
        weight_item_ll.setVisibility(View.VISIBLE);
        // The value and the label are searched under item_measure because these header ids occur
        // once per copy. The detail texts below are searched under the weight panel, because every
        // panel reuses the ids measure_item_instructions and measure_item_opinion.
        TextView num = (TextView) item_measure.findViewById(R.id.measure_item_num);
        TextView results = (TextView) item_measure.findViewById(R.id.measure_item_results);
        // Parsed and rounded to one decimal in the default locale; for example, "63.456" becomes
        // "63.5". A null or non-numeric value throws, and nothing further in this method runs.
        num.setText(String.format("%.1f", Double.parseDouble(indexGood.bodyDataValue)));
        results.setText(indexGood.qualitative);
        // The good background marks this label as belonging to the standard list; the bad-row
        // methods use the bad drawable instead.
        results.setBackgroundResource(R.drawable.measure_item_view_good_bg);

        TextView instructions = (TextView) weight.findViewById(R.id.measure_item_instructions);
        TextView opinion = (TextView) weight.findViewById(R.id.measure_item_opinion);
        // The weight panel hides its description and shows only the suggestion, behind a fixed
        // prefix.
        instructions.setVisibility(View.GONE);
        opinion.setText("建议：" + indexGood.suggest);
        TextView tag_01 = (TextView) weight.findViewById(R.id.weight_01);
        TextView tag_02 = (TextView) weight.findViewById(R.id.weight_02);
        TextView tag_03 = (TextView) weight.findViewById(R.id.weight_03);
        TextView tag_04 = (TextView) weight.findViewById(R.id.weight_04);
        // Four thresholds, each formatted to one decimal with Kg appended; for example, "50" gives
        // "50.0Kg".
        tag_01.setText(String.format("%.1f", Double.parseDouble(indexGood.weight01)) + "Kg");
        tag_02.setText(String.format("%.1f", Double.parseDouble(indexGood.weight02)) + "Kg");
        tag_03.setText(String.format("%.1f", Double.parseDouble(indexGood.weight03)) + "Kg");
        tag_04.setText(String.format("%.1f", Double.parseDouble(indexGood.weight04)) + "Kg");
        // At most one of five marker images is shown, chosen by the exact label text. Any other
        // label shows none. Markers are only ever set VISIBLE here, never hidden, so a marker the
        // layout already shows stays shown.
        switch (indexGood.qualitative) {
            case "体重不足":
                ImageView img1 = (ImageView) weight.findViewById(R.id.item_include_weight_img1);
                img1.setVisibility(View.VISIBLE);
                break;
            case "过轻":
                ImageView img2 = (ImageView) weight.findViewById(R.id.item_include_weight_img2);
                img2.setVisibility(View.VISIBLE);
                break;
            case "正常":
                ImageView img3 = (ImageView) weight.findViewById(R.id.item_include_weight_img3);
                img3.setVisibility(View.VISIBLE);
                break;
            case "过重":
                ImageView img4 = (ImageView) weight.findViewById(R.id.item_include_weight_img4);
                img4.setVisibility(View.VISIBLE);
                break;
            case "肥胖":
                ImageView img5 = (ImageView) weight.findViewById(R.id.item_include_weight_img5);
                img5.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Fills the muscle row of the standard list with the value, the label, the description, the
     * suggestion, two percentage thresholds and a marker.
     */
    private void initMuscleView(StringData.IndexHealthList indexGood) {

        measure_item_ll_muscle.setVisibility(View.VISIBLE);
        TextView num = (TextView) item_measure.findViewById(R.id.measure_item_num_muscle);
        TextView results = (TextView) item_measure.findViewById(R.id.measure_item_results_muscle);
        num.setText(String.format("%.1f", Double.parseDouble(indexGood.bodyDataValue)));
        results.setText(indexGood.qualitative);
        results.setBackgroundResource(R.drawable.measure_item_view_good_bg);

        TextView instructions = (TextView) muscle.findViewById(R.id.measure_item_instructions);
        TextView opinion = (TextView) muscle.findViewById(R.id.measure_item_opinion);

        // The description and the suggestion each appear behind a fixed prefix. A null field would
        // be shown as the text "null" after the prefix.
        instructions.setText("指标说明：" + indexGood.description);
        opinion.setText("建议：" + indexGood.suggest);
        TextView tag_01 = (TextView) muscle.findViewById(R.id.muscle_01);
        TextView tag_02 = (TextView) muscle.findViewById(R.id.muscle_02);
        // The threshold is parsed as a float, which String.format widens to double. For example,
        // "35.25" is exact as a float and rounds half-up to "35.3", which then gets "%" appended.
        tag_01.setText(String.format("%.1f", Float.parseFloat(indexGood.muscle01)) + "%");
        tag_02.setText(String.format("%.1f", Float.parseFloat(indexGood.muscle02)) + "%");
        // Three labels map to three markers; any other label leaves all three as the layout set
        // them.
        switch (indexGood.qualitative) {
            case "偏低":
                ImageView img2 = (ImageView) muscle.findViewById(R.id.item_muscle_img2);
                img2.setVisibility(View.VISIBLE);
                break;
            case "标准":
                ImageView img3 = (ImageView) muscle.findViewById(R.id.item_muscle_img3);
                img3.setVisibility(View.VISIBLE);
                break;
            case "优":
                ImageView img4 = (ImageView) muscle.findViewById(R.id.item_muscle_img4);
                img4.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Fills the bone-mass row of the standard list with the value, the label, the description, one
     * Kg threshold and a marker. There is no suggestion text for this row.
     */
    private void initBoneView(StringData.IndexHealthList indexGood) {

        measure_item_ll_bone_mass.setVisibility(View.VISIBLE);
        TextView num = (TextView) item_measure.findViewById(R.id.measure_item_num_bone_mass);
        TextView results = (TextView) item_measure.findViewById(R.id.measure_item_results_bone_mass);
        num.setText(String.format("%.1f", Double.parseDouble(indexGood.bodyDataValue)));
        results.setText(indexGood.qualitative);
        results.setBackgroundResource(R.drawable.measure_item_view_good_bg);

        TextView instructions = (TextView) bone.findViewById(R.id.measure_item_instructions);
        TextView opinion = (TextView) bone.findViewById(R.id.measure_item_opinion);

        instructions.setText("指标说明：" + indexGood.description);
        // The suggestion view is hidden for bone mass, where the weight row hides the description
        // instead.
        opinion.setVisibility(View.GONE);
        TextView tag_01 = (TextView) bone.findViewById(R.id.bone_01);
        // Only one threshold exists for bone mass, formatted to one decimal with Kg appended.
        tag_01.setText(String.format("%.1f", Double.parseDouble(indexGood.bone01)) + "Kg");
        // The marker is chosen by the exact label text; labels outside these cases show no marker.
        switch (indexGood.qualitative) {
            case "不足":
                ImageView img2 = (ImageView) bone.findViewById(R.id.item_bone_img2);
                img2.setVisibility(View.VISIBLE);
                break;
            case "标准":
                ImageView img3 = (ImageView) bone.findViewById(R.id.item_bone_img4);
                img3.setVisibility(View.VISIBLE);
                break;
            case "优":
                ImageView img4 = (ImageView) bone.findViewById(R.id.item_bone_img4);
                img4.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Fills the BMI row of the standard list with the value, the label, the description, the
     * suggestion, three thresholds and a marker.
     */
    private void initBmiView(StringData.IndexHealthList indexGood) {
        measure_item_ll_bmi.setVisibility(View.VISIBLE);
        TextView num = (TextView) item_measure.findViewById(R.id.measure_item_num_bmi);
        TextView results = (TextView) item_measure.findViewById(R.id.measure_item_results_bmi);
        num.setText(String.format("%.1f", Double.parseDouble(indexGood.bodyDataValue)));
        results.setText(indexGood.qualitative);
        results.setBackgroundResource(R.drawable.measure_item_view_good_bg);

        TextView instructions = (TextView) bmi.findViewById(R.id.measure_item_instructions);
        TextView opinion = (TextView) bmi.findViewById(R.id.measure_item_opinion);

        instructions.setText("指标说明：" + indexGood.description);
        opinion.setText("建议：" + indexGood.suggest);
        TextView tag_01 = (TextView) bmi.findViewById(R.id.bmi_01);
        TextView tag_02 = (TextView) bmi.findViewById(R.id.bmi_02);
        TextView tag_03 = (TextView) bmi.findViewById(R.id.bmi_03);
        // The BMI thresholds are printed to one decimal with no unit, unlike the Kg, % and Kcal
        // thresholds of the other rows.
        tag_01.setText(String.format("%.1f", Double.parseDouble(indexGood.bmi01)));
        tag_02.setText(String.format("%.1f", Double.parseDouble(indexGood.bmi02)));
        tag_03.setText(String.format("%.1f", Double.parseDouble(indexGood.bmi03)));
        // Four labels map to four markers in this panel; any other label shows none.
        switch (indexGood.qualitative) {
            case "偏低":
                ImageView img2 = (ImageView) bmi.findViewById(R.id.item_bmi_img2);
                img2.setVisibility(View.VISIBLE);
                break;
            case "标准":
                ImageView img3 = (ImageView) bmi.findViewById(R.id.item_bmi_img3);
                img3.setVisibility(View.VISIBLE);
                break;
            case "超重":
                ImageView img4 = (ImageView) bmi.findViewById(R.id.item_bmi_img4);
                img4.setVisibility(View.VISIBLE);
                break;
            case "肥胖":
                ImageView img5 = (ImageView) bmi.findViewById(R.id.item_bmi_img5);
                img5.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Fills the moisture row of the standard list with the value, the label, the description, the
     * suggestion, two percentage thresholds and a marker.
     */
    private void initMoistureView(StringData.IndexHealthList indexGood) {
        measure_item_ll_moisture.setVisibility(View.VISIBLE);
        TextView num = (TextView) item_measure.findViewById(R.id.measure_item_num_moisture);
        TextView results = (TextView) item_measure.findViewById(R.id.measure_item_results_moisture);
        num.setText(String.format("%.1f", Double.parseDouble(indexGood.bodyDataValue)));
        results.setText(indexGood.qualitative);
        results.setBackgroundResource(R.drawable.measure_item_view_good_bg);
        Log.e("qualitative", indexGood.qualitative);
        TextView instructions = (TextView) moisture.findViewById(R.id.measure_item_instructions);
        TextView opinion = (TextView) moisture.findViewById(R.id.measure_item_opinion);

        instructions.setText("指标说明：" + indexGood.description);
        opinion.setText("建议：" + indexGood.suggest);
        TextView tag_01 = (TextView) moisture.findViewById(R.id.moisture_01);
        TextView tag_02 = (TextView) moisture.findViewById(R.id.moisture_02);
        // Same float parse and one-decimal format as the muscle thresholds, with "%" appended.
        tag_01.setText(String.format("%.1f", Float.parseFloat(indexGood.moisture01)) + "%");
        tag_02.setText(String.format("%.1f", Float.parseFloat(indexGood.moisture02)) + "%");
        // Three labels are matched; any other label shows no marker.
        switch (indexGood.qualitative) {
            case "不足":
                ImageView img2 = (ImageView) moisture.findViewById(R.id.item_moisture_img2);
                img2.setVisibility(View.VISIBLE);
                break;
            case "标准":
                ImageView img3 = (ImageView) moisture.findViewById(R.id.item_moisture_img3);
                img3.setVisibility(View.VISIBLE);
                break;
            case "优":
                ImageView img4 = (ImageView) moisture.findViewById(R.id.item_moisture_img4);
                img4.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Fills the basal-metabolism row of the standard list. Unlike the other rows, its value and
     * threshold are rounded to whole numbers.
     */
    private void initBMView(StringData.IndexHealthList indexGood) {
        measure_item_ll_basal_metabolism.setVisibility(View.VISIBLE);
        TextView num = (TextView) item_measure.findViewById(R.id.measure_item_num_basal_metabolism);
        TextView results = (TextView) item_measure.findViewById(R.id.measure_item_results_basal_metabolism);
        // Zero decimals: "1432.6" becomes "1433", rounding half-up in the default locale.
        num.setText(String.format("%.0f", Double.parseDouble(indexGood.bodyDataValue)));

        results.setText(indexGood.qualitative);
        results.setBackgroundResource(R.drawable.measure_item_view_good_bg);
        Log.e("qualitative", indexGood.qualitative);
        TextView instructions = (TextView) bm.findViewById(R.id.measure_item_instructions);
        TextView opinion = (TextView) bm.findViewById(R.id.measure_item_opinion);

        instructions.setText("指标说明：" + indexGood.description);
        opinion.setText("建议：" + indexGood.suggest);
        TextView tag_01 = (TextView) bm.findViewById(R.id.bm_01);
        // The single threshold uses the same whole-number format with "Kcal" appended; for
        // example, "1500.4" gives "1500Kcal".
        tag_01.setText(String.format("%.0f", Double.parseDouble(indexGood.bmr01)) + "Kcal");
        // The marker is chosen by the exact label text; other labels show none.
        switch (indexGood.qualitative) {
            case "偏低":
                ImageView img2 = (ImageView) bm.findViewById(R.id.item_bm_img2);
                img2.setVisibility(View.VISIBLE);
                break;
            case "标准":
                ImageView img3 = (ImageView) bm.findViewById(R.id.item_bm_img4);
                img3.setVisibility(View.VISIBLE);
                break;
            case "优":
                ImageView img4 = (ImageView) bm.findViewById(R.id.item_bm_img4);
                img4.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Fills the body-fat row of the standard list with the value, the label, the description, the
     * suggestion, three percentage thresholds and a marker.
     */
    private void initFatView(StringData.IndexHealthList indexGood) {
        measure_item_ll_body_fat.setVisibility(View.VISIBLE);
        TextView measure_item_num_body_fat = (TextView) item_measure.findViewById(R.id.measure_item_num_body_fat);
        TextView measure_item_results_body_fat = (TextView) item_measure.findViewById(R.id.measure_item_results_body_fat);
        measure_item_num_body_fat.setText(String.format("%.1f", Double.parseDouble(indexGood.bodyDataValue)));

        measure_item_results_body_fat.setText(indexGood.qualitative);
        measure_item_results_body_fat.setBackgroundResource(R.drawable.measure_item_view_good_bg);
        Log.e("qualitative", indexGood.qualitative);
        TextView measure_item_instructions = (TextView) fat.findViewById(R.id.measure_item_instructions);
        TextView measure_item_opinion = (TextView) fat.findViewById(R.id.measure_item_opinion);
        measure_item_instructions.setText("指标说明：" + indexGood.description);
        measure_item_opinion.setText("建议：" + indexGood.suggest);
        TextView bf_01 = (TextView) fat.findViewById(R.id.bf_01);
        TextView bf_02 = (TextView) fat.findViewById(R.id.bf_02);
        TextView bf_03 = (TextView) fat.findViewById(R.id.bf_03);
        // Three thresholds, each parsed as a double and printed to one decimal with "%"; for
        // example, "20" gives "20.0%".
        bf_01.setText(String.format("%.1f", Double.parseDouble(indexGood.fat01)) + "%");
        bf_02.setText(String.format("%.1f", Double.parseDouble(indexGood.fat02)) + "%");
        bf_03.setText(String.format("%.1f", Double.parseDouble(indexGood.fat03)) + "%");
        // Four labels map to four markers; the match is on exact text, so any other spelling shows
        // none.
        switch (indexGood.qualitative) {
            case "廋":
                ImageView img2 = (ImageView) fat.findViewById(R.id.item_fat_img2);
                img2.setVisibility(View.VISIBLE);
                break;
            case "标准":
                ImageView img3 = (ImageView) fat.findViewById(R.id.item_fat_img3);
                img3.setVisibility(View.VISIBLE);
                break;
            case "偏高":
                ImageView img4 = (ImageView) fat.findViewById(R.id.item_fat_img4);
                img4.setVisibility(View.VISIBLE);
                break;
            case "严重偏高":
                ImageView img5 = (ImageView) fat.findViewById(R.id.item_fat_img5);
                img5.setVisibility(View.VISIBLE);
                break;
        }
    }

//bad view


    private void initBadWeightView(StringData.IndexHealthList indexbad) {

        // Mirrors initWeightView but writes into the below-standard copy and its bad_weight panel.
        // The header view is bad_weight_item_ll, the one myOnClick toggles.
        bad_weight_item_ll.setVisibility(View.VISIBLE);
        // Searched under bad_item_measure, so these reach the second copy's header views even
        // though their ids match the first copy's.
        TextView num = (TextView) bad_item_measure.findViewById(R.id.measure_item_num);
        TextView results = (TextView) bad_item_measure.findViewById(R.id.measure_item_results);

        num.setText(String.format("%.1f", Double.parseDouble(indexbad.bodyDataValue)));
        results.setText(indexbad.qualitative);
        // The bad background marks the label as belonging to the below-standard list.
        results.setBackgroundResource(R.drawable.measure_item_view_bad_bg);

        TextView instructions = (TextView) bad_weight.findViewById(R.id.measure_item_instructions);
        TextView opinion = (TextView) bad_weight.findViewById(R.id.measure_item_opinion);
        // As in the standard weight row, the description is hidden and only the suggestion is
        // shown.
        instructions.setVisibility(View.GONE);
        opinion.setText("建议：" + indexbad.suggest);
        TextView tag_01 = (TextView) bad_weight.findViewById(R.id.weight_01);
        TextView tag_02 = (TextView) bad_weight.findViewById(R.id.weight_02);
        TextView tag_03 = (TextView) bad_weight.findViewById(R.id.weight_03);
        TextView tag_04 = (TextView) bad_weight.findViewById(R.id.weight_04);
        // Same four Kg thresholds and formatting as the standard weight row.
        tag_01.setText(String.format("%.1f", Double.parseDouble(indexbad.weight01)) + "Kg");
        tag_02.setText(String.format("%.1f", Double.parseDouble(indexbad.weight02)) + "Kg");
        tag_03.setText(String.format("%.1f", Double.parseDouble(indexbad.weight03)) + "Kg");
        tag_04.setText(String.format("%.1f", Double.parseDouble(indexbad.weight04)) + "Kg");
        // Same five labels and markers as the standard weight row, found inside bad_weight.
        switch (indexbad.qualitative) {
            case "体重不足":
                ImageView img1 = (ImageView) bad_weight.findViewById(R.id.item_include_weight_img1);
                img1.setVisibility(View.VISIBLE);
                break;
            case "过轻":
                ImageView img2 = (ImageView) bad_weight.findViewById(R.id.item_include_weight_img2);
                img2.setVisibility(View.VISIBLE);
                break;
            case "正常":
                ImageView img3 = (ImageView) bad_weight.findViewById(R.id.item_include_weight_img3);
                img3.setVisibility(View.VISIBLE);
                break;
            case "过重":
                ImageView img4 = (ImageView) bad_weight.findViewById(R.id.item_include_weight_img4);
                img4.setVisibility(View.VISIBLE);
                break;
            case "肥胖":
                ImageView img5 = (ImageView) bad_weight.findViewById(R.id.item_include_weight_img5);
                img5.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Mirrors initMuscleView for the below-standard copy, writing into bad_muscle and the second
     * copy's muscle header.
     */
    private void initBadMuscleView(StringData.IndexHealthList indexbad) {

        bad_measure_item_ll_muscle.setVisibility(View.VISIBLE);
        TextView num = (TextView) bad_item_measure.findViewById(R.id.measure_item_num_muscle);
        TextView results = (TextView) bad_item_measure.findViewById(R.id.measure_item_results_muscle);
        num.setText(String.format("%.1f", Double.parseDouble(indexbad.bodyDataValue)));
        results.setText(indexbad.qualitative);
        // Bad background for the below-standard list.
        results.setBackgroundResource(R.drawable.measure_item_view_bad_bg);

        TextView instructions = (TextView) bad_muscle.findViewById(R.id.measure_item_instructions);
        TextView opinion = (TextView) bad_muscle.findViewById(R.id.measure_item_opinion);

        instructions.setText("指标说明：" + indexbad.description);
        opinion.setText("建议：" + indexbad.suggest);
        TextView tag_01 = (TextView) bad_muscle.findViewById(R.id.muscle_01);
        TextView tag_02 = (TextView) bad_muscle.findViewById(R.id.muscle_02);
        // Float parse and one-decimal percentage format, as in the standard muscle row.
        tag_01.setText(String.format("%.1f", Float.parseFloat(indexbad.muscle01)) + "%");
        tag_02.setText(String.format("%.1f", Float.parseFloat(indexbad.muscle02)) + "%");
        // The marker is chosen by the exact label text inside bad_muscle; unmatched labels show
        // none.
        switch (indexbad.qualitative) {
            case "不足":
                ImageView img2 = (ImageView) bad_muscle.findViewById(R.id.item_muscle_img2);
                img2.setVisibility(View.VISIBLE);
                break;
            case "标准":
                ImageView img3 = (ImageView) bad_muscle.findViewById(R.id.item_muscle_img3);
                img3.setVisibility(View.VISIBLE);
                break;
            case "优":
                ImageView img4 = (ImageView) bad_muscle.findViewById(R.id.item_muscle_img4);
                img4.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Mirrors initBoneView for the below-standard copy: one Kg threshold, description shown and
     * suggestion hidden.
     */
    private void initBadBoneView(StringData.IndexHealthList indexbad) {

        bad_measure_item_ll_bone_mass.setVisibility(View.VISIBLE);
        TextView num = (TextView) bad_item_measure.findViewById(R.id.measure_item_num_bone_mass);
        TextView results = (TextView) bad_item_measure.findViewById(R.id.measure_item_results_bone_mass);
        num.setText(String.format("%.1f", Double.parseDouble(indexbad.bodyDataValue)));
        results.setText(indexbad.qualitative);
        // Bad background for the below-standard list.
        results.setBackgroundResource(R.drawable.measure_item_view_bad_bg);

        TextView instructions = (TextView) bad_bone.findViewById(R.id.measure_item_instructions);
        TextView opinion = (TextView) bad_bone.findViewById(R.id.measure_item_opinion);

        instructions.setText("指标说明：" + indexbad.description);
        opinion.setVisibility(View.GONE);
        TextView tag_01 = (TextView) bad_bone.findViewById(R.id.bone_01);
        tag_01.setText(String.format("%.1f", Double.parseDouble(indexbad.bone01)) + "Kg");
        // The marker is chosen by the exact label text inside bad_bone; unmatched labels show
        // none.
        switch (indexbad.qualitative) {
            case "不足":
                ImageView img2 = (ImageView) bad_bone.findViewById(R.id.item_bone_img2);
                img2.setVisibility(View.VISIBLE);
                break;
            case "标准":
                ImageView img3 = (ImageView) bad_bone.findViewById(R.id.item_bone_img4);
                img3.setVisibility(View.VISIBLE);
                break;
            case "优":
                ImageView img4 = (ImageView) bad_bone.findViewById(R.id.item_bone_img4);
                img4.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Mirrors initBmiView for the below-standard copy, with three unitless thresholds written into
     * bad_bmi.
     */
    private void initBadBmiView(StringData.IndexHealthList indexbad) {
        bad_measure_item_ll_bmi.setVisibility(View.VISIBLE);
        TextView num = (TextView) bad_item_measure.findViewById(R.id.measure_item_num_bmi);
        TextView results = (TextView) bad_item_measure.findViewById(R.id.measure_item_results_bmi);
        num.setText(String.format("%.1f", Double.parseDouble(indexbad.bodyDataValue)));
        results.setText(indexbad.qualitative);
        // Bad background for the below-standard list.
        results.setBackgroundResource(R.drawable.measure_item_view_bad_bg);

        TextView instructions = (TextView) bad_bmi.findViewById(R.id.measure_item_instructions);
        TextView opinion = (TextView) bad_bmi.findViewById(R.id.measure_item_opinion);

        instructions.setText("指标说明：" + indexbad.description);
        opinion.setText("建议：" + indexbad.suggest);
        TextView tag_01 = (TextView) bad_bmi.findViewById(R.id.bmi_01);
        TextView tag_02 = (TextView) bad_bmi.findViewById(R.id.bmi_02);
        TextView tag_03 = (TextView) bad_bmi.findViewById(R.id.bmi_03);
        tag_01.setText(String.format("%.1f", Double.parseDouble(indexbad.bmi01)));
        tag_02.setText(String.format("%.1f", Double.parseDouble(indexbad.bmi02)));
        tag_03.setText(String.format("%.1f", Double.parseDouble(indexbad.bmi03)));
        // The marker is chosen by the exact label text inside bad_bmi; unmatched labels show none.
        switch (indexbad.qualitative) {
            case "偏瘦":
                ImageView img2 = (ImageView) bad_bmi.findViewById(R.id.item_bmi_img2);
                img2.setVisibility(View.VISIBLE);
                break;
            case "标准":
                ImageView img3 = (ImageView) bad_bmi.findViewById(R.id.item_bmi_img3);
                img3.setVisibility(View.VISIBLE);
                break;
            case "超重":
                ImageView img4 = (ImageView) bad_bmi.findViewById(R.id.item_bmi_img4);
                img4.setVisibility(View.VISIBLE);
                break;
            case "肥胖":
                ImageView img5 = (ImageView) bad_bmi.findViewById(R.id.item_bmi_img5);
                img5.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Mirrors initMoistureView for the below-standard copy, with two percentage thresholds written
     * into bad_moisture.
     */
    private void initBadMoistureView(StringData.IndexHealthList indexbad) {
        bad_measure_item_ll_moisture.setVisibility(View.VISIBLE);
        TextView num = (TextView) bad_item_measure.findViewById(R.id.measure_item_num_moisture);
        TextView results = (TextView) bad_item_measure.findViewById(R.id.measure_item_results_moisture);
        num.setText(String.format("%.1f", Double.parseDouble(indexbad.bodyDataValue)));
        results.setText(indexbad.qualitative);
        // Bad background for the below-standard list.
        results.setBackgroundResource(R.drawable.measure_item_view_bad_bg);
        Log.e("qualitative", indexbad.qualitative);
        TextView instructions = (TextView) bad_moisture.findViewById(R.id.measure_item_instructions);
        TextView opinion = (TextView) bad_moisture.findViewById(R.id.measure_item_opinion);

        instructions.setText("指标说明：" + indexbad.description);
        opinion.setText("建议：" + indexbad.suggest);
        TextView tag_01 = (TextView) bad_moisture.findViewById(R.id.moisture_01);
        TextView tag_02 = (TextView) bad_moisture.findViewById(R.id.moisture_02);
        tag_01.setText(String.format("%.1f", Float.parseFloat(indexbad.moisture01)) + "%");
        tag_02.setText(String.format("%.1f", Float.parseFloat(indexbad.moisture02)) + "%");
        // The marker is chosen by the exact label text inside bad_moisture; unmatched labels show
        // none.
        switch (indexbad.qualitative) {
            case "不足":
                ImageView img2 = (ImageView) bad_moisture.findViewById(R.id.item_moisture_img2);
                img2.setVisibility(View.VISIBLE);
                break;
            case "标准":
                ImageView img3 = (ImageView) bad_moisture.findViewById(R.id.item_moisture_img3);
                img3.setVisibility(View.VISIBLE);
                break;
            case "优":
                ImageView img4 = (ImageView) bad_moisture.findViewById(R.id.item_moisture_img4);
                img4.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Mirrors initBMView for the below-standard copy: the value and the Kcal threshold are rounded
     * to whole numbers.
     */
    private void initBadBMView(StringData.IndexHealthList indexbad) {
        bad_measure_item_ll_basal_metabolism.setVisibility(View.VISIBLE);
        TextView num = (TextView) bad_item_measure.findViewById(R.id.measure_item_num_basal_metabolism);
        TextView results = (TextView) bad_item_measure.findViewById(R.id.measure_item_results_basal_metabolism);
        // Zero-decimal format, as in the standard row: "1432.6" shows as "1433".
        num.setText(String.format("%.0f", Double.parseDouble(indexbad.bodyDataValue)));
        results.setText(indexbad.qualitative);
        results.setBackgroundResource(R.drawable.measure_item_view_bad_bg);
        Log.e("qualitative", indexbad.qualitative);
        TextView instructions = (TextView) bad_bm.findViewById(R.id.measure_item_instructions);
        TextView opinion = (TextView) bad_bm.findViewById(R.id.measure_item_opinion);

        instructions.setText("指标说明：" + indexbad.description);
        opinion.setText("建议：" + indexbad.suggest);
        TextView tag_01 = (TextView) bad_bm.findViewById(R.id.bm_01);
        tag_01.setText(String.format("%.0f", Double.parseDouble(indexbad.bmr01)) + "Kcal");
        // The marker is chosen by the exact label text inside bad_bm; unmatched labels show none.
        switch (indexbad.qualitative) {
            case "偏低":
                ImageView img2 = (ImageView) bad_bm.findViewById(R.id.item_bm_img2);
                img2.setVisibility(View.VISIBLE);
                break;
            case "标准":
                ImageView img3 = (ImageView) bad_bm.findViewById(R.id.item_bm_img4);
                img3.setVisibility(View.VISIBLE);
                break;
            case "优":
                ImageView img4 = (ImageView) bad_bm.findViewById(R.id.item_bm_img4);
                img4.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Mirrors initFatView for the below-standard copy, with three percentage thresholds written
     * into bad_fat.
     */
    private void initBadFatView(StringData.IndexHealthList indexbad) {
        bad_measure_item_ll_body_fat.setVisibility(View.VISIBLE);
        TextView measure_item_num_body_fat = (TextView) bad_item_measure.findViewById(R.id.measure_item_num_body_fat);
        TextView measure_item_results_body_fat = (TextView) bad_item_measure.findViewById(R.id.measure_item_results_body_fat);
        measure_item_num_body_fat.setText(String.format("%.1f", Double.parseDouble(indexbad.bodyDataValue)));

        measure_item_results_body_fat.setText(indexbad.qualitative);
        // Bad background for the below-standard list.
        measure_item_results_body_fat.setBackgroundResource(R.drawable.measure_item_view_bad_bg);
        Log.e("qualitative", indexbad.qualitative);
        TextView measure_item_instructions = (TextView) bad_fat.findViewById(R.id.measure_item_instructions);
        TextView measure_item_opinion = (TextView) bad_fat.findViewById(R.id.measure_item_opinion);
        measure_item_instructions.setText("指标说明：" + indexbad.description);
        measure_item_opinion.setText("建议：" + indexbad.suggest);
        TextView bf_01 = (TextView) bad_fat.findViewById(R.id.bf_01);
        TextView bf_02 = (TextView) bad_fat.findViewById(R.id.bf_02);
        TextView bf_03 = (TextView) bad_fat.findViewById(R.id.bf_03);
        bf_01.setText(String.format("%.1f", Double.parseDouble(indexbad.fat01)) + "%");
        bf_02.setText(String.format("%.1f", Double.parseDouble(indexbad.fat02)) + "%");
        bf_03.setText(String.format("%.1f", Double.parseDouble(indexbad.fat03)) + "%");
        // Same four labels and markers as the standard fat row, found inside bad_fat.
        switch (indexbad.qualitative) {
            case "廋":
                ImageView img2 = (ImageView) bad_fat.findViewById(R.id.item_fat_img2);
                img2.setVisibility(View.VISIBLE);
                break;
            case "标准":
                ImageView img3 = (ImageView) bad_fat.findViewById(R.id.item_fat_img3);
                img3.setVisibility(View.VISIBLE);
                break;
            case "偏高":
                ImageView img4 = (ImageView) bad_fat.findViewById(R.id.item_fat_img4);
                img4.setVisibility(View.VISIBLE);
                break;
            case "严重偏高":
                ImageView img5 = (ImageView) bad_fat.findViewById(R.id.item_fat_img5);
                img5.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Builds a month-and-day label from characters 5–6 and 8–9 of the input, so "AAAA-BB-CC" gives
     * "BB月CC日". The input needs at least ten characters or substring throws; onCreate passes
     * sTime, which is exactly ten.
     */
    public String string2string(String s0) {
        return s0.substring(5, 7) + "月" + s0.substring(8, 10) + "日";
    }

    /**
     * Toggle handler for the below-standard list. Its case ids are the same as the standard rows'
     * in the activity's onClick, but each case acts on the bad_ toggle and panel. As an inner
     * class, it reads the enclosing activity's fields.
     */
    public class myOnClick implements View.OnClickListener {


        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.weight_item_ll:
                    // Flips the toggle and sets bad_weight to match: checked means VISIBLE and
                    // unchecked means GONE.
                    if (bad_measure_item_togg.isChecked()) {
                        bad_measure_item_togg.setChecked(false);
                        bad_weight.setVisibility(View.GONE);
                    } else {
                        bad_measure_item_togg.setChecked(true);
                        bad_weight.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.measure_item_ll_body_fat:
                    // Same flip for the below-standard body-fat toggle and panel.
                    if (bad_measure_item_togg_body_fat.isChecked()) {
                        bad_measure_item_togg_body_fat.setChecked(false);
                        bad_fat.setVisibility(View.GONE);
                    } else {
                        bad_measure_item_togg_body_fat.setChecked(true);
                        bad_fat.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.measure_item_ll_moisture:
                    // Same flip for the below-standard moisture toggle and panel.
                    if (bad_measure_item_togg_moisture.isChecked()) {
                        bad_measure_item_togg_moisture.setChecked(false);
                        bad_moisture.setVisibility(View.GONE);
                    } else {
                        bad_measure_item_togg_moisture.setChecked(true);
                        bad_moisture.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.measure_item_ll_bone_mass:
                    // Same flip for the below-standard bone-mass toggle and panel.
                    if (bad_measure_item_togg_bone_mass.isChecked()) {
                        bad_measure_item_togg_bone_mass.setChecked(false);
                        bad_bone.setVisibility(View.GONE);
                    } else {
                        bad_measure_item_togg_bone_mass.setChecked(true);
                        bad_bone.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.measure_item_ll_basal_metabolism:
                    // Same flip for the below-standard basal-metabolism toggle and panel.
                    if (bad_measure_item_togg_basal_metabolism.isChecked()) {
                        bad_measure_item_togg_basal_metabolism.setChecked(false);
                        bad_bm.setVisibility(View.GONE);
                    } else {
                        bad_measure_item_togg_basal_metabolism.setChecked(true);
                        bad_bm.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.measure_item_ll_muscle:
                    // Same flip for the below-standard muscle toggle and panel.
                    if (bad_measure_item_togg_muscle.isChecked()) {
                        bad_measure_item_togg_muscle.setChecked(false);
                        bad_muscle.setVisibility(View.GONE);
                    } else {
                        bad_measure_item_togg_muscle.setChecked(true);
                        bad_muscle.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.measure_item_ll_bmi:
                    // Same flip for the below-standard BMI toggle and panel.
                    if (bad_measure_item_togg_bmi.isChecked()) {
                        bad_measure_item_togg_bmi.setChecked(false);
                        bad_bmi.setVisibility(View.GONE);
                    } else {
                        bad_measure_item_togg_bmi.setChecked(true);
                        bad_bmi.setVisibility(View.VISIBLE);
                    }
                    break;
                // Any other id that reaches this listener is ignored.
                default:
                    break;
            }
        }

    }

    /**
     * Forwards every result to the share helper, whatever its request code. This pairs with the
     * addSso call made before each share in onClick.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UmengShareHelper.getInstance().setSsoCallBack(requestCode, resultCode,
                data);
    }

}
