/*
 * Shows a report for one measurement phase, bounded by the "start" and "end" dates passed in the
 * launching intent. onCreate binds the views, then starts two asynchronous requests for the
 * current user. The report request fills three text blocks, and the chart request fills two line
 * charts. The chart callback parses the response, finds the start, end and extreme values, and
 * keeps only the server-flagged points. It then draws a dashed target-weight marker into a
 * RelativeLayout and builds a fat chart that can be dragged and a weight chart that cannot. Clicks
 * either open the calendar screen, which finishes this one, or capture the scroll view and hand
 * the picture to the share helper.
 */
package com.norsano;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.norsano.constains.IFitScaleConstains;
import com.norsano.data.mydata.DatePhase;
import com.norsano.data.mydata.PhaseChart;
import com.norsano.data.network.NetworkManager;
import com.norsano.model.AccountInfo;
import com.norsano.share.UmengShareHelper;
import com.norsano.ui.base.ButtonImageView;
import com.norsano.ui.base.CCircleImageView;
import com.norsano.ui.phase.CalendarsssActivity;
import com.norsano.utils.my.MyUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.formatter.XAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.gson.Gson;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

/**
 * 阶段测量。
 * 根据传入的开始和结束日期绘制两个图表（一个是静态图，一个是可以拖动的图）。
 *
 */

public class PhaseMeasurActivity extends Activity implements View.OnClickListener {

    private ButtonImageView phase_measur_back;
    /**
     * Fat chart, bound to spread_line_chart3; setChartStyle styles it through the xAxis and yAxis
     * fields, so those fields must come from this same chart.
     */
    private LineChart chart;
    /**
     * Weight chart, bound to spread_line_chart; setChartStyle2 styles it through xAxis1 and
     * yAxis1, taken from this chart in onCreate.
     */
    private LineChart chart1;
    private XAxis xAxis1;
    private ImageView phase_measur_img;
    private XAxis xAxis;
    private YAxis yAxis;
    private YAxis yAxis1;
    /**
     * Date bounds read from the intent extras and passed unchanged to both requests; each is null
     * when its extra is absent.
     */
    private String start;
    private String end;
    /**
     * Text shown in phase_measur_time, set in initView, so it must be read from the intent before
     * initView runs.
     */
    private String dateText;
    /**
     * Bound to the phase_measur_indexReport view; it receives the phase chart's description, not
     * the stage report's indexReport.
     */
    private TextView summary;
    private TextView qualitative;
    /**
     * The text this view holds from the layout is read back in initData and appended after the
     * server's index report.
     */
    private TextView indexReport;
    private TextView suggest;

    private ImageView phase_measur_share1;
    /**
     * Share panel, made visible by the share icon and hidden by the cancel button or by any share
     * target.
     */
    private LinearLayout phase_ll_bom;
    private  ButtonImageView phase_wechat;
    private  ButtonImageView phase_wechat_circle;
    private  ButtonImageView phase_qq;
    private  ButtonImageView phase_qzone;
    private  ButtonImageView phase_sina;
    private  ImageView fenxiang_quxiao;
    /**
     * Image that is shown and hidden together with the share panel.
     */
    private  ImageView phase_qr_re;
    boolean sFor = false;
    private TextView phase_measur_time;
    /**
     * Layout into which initLine adds the target line, its marker, its label and the two gray axis
     * lines.
     */
    private RelativeLayout rel;
    boolean is_OK = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phase_measur);

        // Missing extras give null strings, which then go to the requests and the date TextView as
        // they are.
        Intent intent = getIntent();
        start = intent.getStringExtra("start");
        end = intent.getStringExtra("end");
        dateText = intent.getStringExtra("date");


        // initView must run before initData because the report callback writes into the TextViews
        // that initView looks up.
        initView();
        initData();
        // The charts and their axes are looked up before initDataPhase, because its callback
        // styles them through these fields; initData's callback does not touch them.
        chart = (LineChart) findViewById(R.id.spread_line_chart3);
        chart1 = (LineChart) findViewById(R.id.spread_line_chart);
        rel = (RelativeLayout) findViewById(R.id.relativelayout_phase);
        xAxis = chart.getXAxis();
        yAxis = chart.getAxisLeft();
        xAxis1 = chart1.getXAxis();
        yAxis1 = chart1.getAxisLeft();
        initDataPhase();
    }

    /**
     * Requests the phase chart for the current user between start and end; the callback runs
     * later, and the charts stay empty until it succeeds.
     */
    private void initDataPhase() {
        NetworkManager.getInstance().getPhaseChart(AccountInfo.getInstance().getCurrentUserId()
                , start
                , end
                , new PayloadCallback<ACMsg>() {
                    @Override
                    public void success(ACMsg arg1) {
                        Log.e("PhaseMeasurActivity",arg1.toString());
                        // Extremes (Max/Min), first values (S) and last values (E) for weight and
                        // fat; a value stays 0 when no entry carries the matching marker.
                        float weiMax = 0, fatMax = 0, weiMin = 0, fatMin = 0,
                        weiS = 0 ,fatS = 0,weiE = 0,fatE = 0;
                        int tagW = -1,tagF = -1;
                        Gson gson = new Gson();
                        // The response text is parsed as JSON into PhaseChart; fields missing from
                        // the JSON stay null.
                        PhaseChart phaseChart = gson.fromJson(arg1.toString(),PhaseChart.class);
                        // A missing weight list means no measurements, so the user only gets a
                        // toast and no chart or target line is drawn.
                        if(phaseChart.weightList != null ){
                            ArrayList<PhaseChart.WeightList> weightList = new ArrayList<>();
                            ArrayList<PhaseChart.FatList> fatList = new ArrayList<>();
                            // Both lists are read with the same index i, bounded by the weight
                            // list's size, so entry i of each list is treated as the same
                            // measurement.
                            ArrayList<PhaseChart.WeightList> infoW = phaseChart.weightList;
                            ArrayList<PhaseChart.FatList> infoF =  phaseChart.fatList;
                            // Float.parseFloat throws NumberFormatException for text that is not a
                            // number and NullPointerException for null, so a missing target weight
                            // ends the callback here.
                            float weiT = Float.parseFloat(phaseChart.targetWeight);
                            // An extreme is taken from the entry whose marker field is non-null,
                            // and that entry's own value is used; if several entries carry a
                            // marker, the last one wins.
                            for (int i = 0; i < infoW.size(); i++) {
                                if(infoF.get(i).maxFat != null){
                                    fatMax = Float.parseFloat(infoF.get(i).fat);
                                    Log.e("fatMax",""+fatMax);
                                }
                                if(infoW.get(i).maxWeight != null){
                                    weiMax = Float.parseFloat(infoW.get(i).weight);
                                }
                                // Start and end values come from the first and last entries; the
                                // fat end value uses the weight list's last index.
                                fatS= Float.parseFloat(infoF.get(0).fat);
                                weiS = Float.parseFloat(infoW.get(0).weight);
                                fatE= Float.parseFloat(infoF.get(infoW.size()-1).fat);
                                weiE = Float.parseFloat(infoW.get(infoW.size()-1).weight);
                                if(infoW.get(i).minWeight != null){
                                    weiMin = Float.parseFloat(infoW.get(i).weight);
                                }
                                if(infoF.get(i).minFat != null){
                                    fatMin = Float.parseFloat(infoF.get(i).fat);
                                }
                                // A point is kept when any marker or tagTime field on either its
                                // weight or fat entry is non-null, and both lists are filtered
                                // together. For example, with five entries flagged at 0, 2 and 4,
                                // three points are kept at x positions 0, 1 and 2.
                                if(infoW.get(i).maxWeight != null ||  infoW.get(i).tagTime != null|| infoW.get(i).minWeight != null||infoF.get(i).maxFat != null||
                                        infoF.get(i).tagTime != null || infoF.get(i).minFat != null){
                                    weightList.add(infoW.get(i));
                                    fatList.add(infoF.get(i));
                                }
                            }
                            // The top passed here is weiMax + 15, the same value that becomes the
                            // weight chart's Y maximum h. For example, weiMax 60 and target 55
                            // give a top of 75.
                            initLine(weiMax + 15,weiT);
                            // fatLineData and weightLineData receive the filtered lists but
                            // compare against extremes taken from the unfiltered lists.
                            LineData mLineData = fatLineData(weightList,fatList,weiMax,fatMax,weiMin,fatMin,weiS,fatS,weiE,fatE,tagF);
                            // The fat chart's Y axis runs from 0 to fatMax + 25, truncated to an
                            // int; for example, 22.4 becomes 47.
                            int f =(int) (fatMax+25);
                            setChartStyle(chart, mLineData, Color.BLACK,f,weightList);
                            // The cast truncates, so weiMax 60.8 gives a weight-chart top of 75.
                            int h = (int)(weiMax +15);
                            LineData mLineData2 = weightLineData(weightList,fatList, weiMax, fatMax, weiMin, fatMin,weiS,fatS,weiE,fatE,tagW);
                            setChartStyle2(chart1, mLineData2, Color.TRANSPARENT,h,weightList);
                            // The description is optional; without it the summary view keeps its
                            // layout text.
                            if(phaseChart.description!= null)
                                summary.setText(phaseChart.description);
                        }else{
                            Toast.makeText(getApplicationContext(),"没有测量数据！！",Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void error(ACException arg0) {
                        // The same error toast is used for every failure, and the charts stay
                        // empty.
                        Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Adds views to rel: a dashed horizontal line whose height from the bottom scales with weiT /
     * weiMax, a marker image and a kg label at its right end, and gray vertical and horizontal
     * axis lines. Every margin is measured upward from use_for_line's bottom. Each call adds new
     * views and does not remove earlier ones.
     */
    private void initLine(float weiMax, float weiT) {
        View view = new View(this);
        view.setId(1); // the target marker is placed ABOVE this line
        View viewX = new View(this);
        View viewY = new View(this);
        // Vertical axis: 1 px wide and full height, 20dp from the left, with 14dp margins at top
        // and bottom.
        RelativeLayout.LayoutParams yParams = new RelativeLayout.LayoutParams(1,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // Horizontal axis: 1 px tall, inset 20dp on both sides and 14dp above use_for_line's
        // bottom.
        RelativeLayout.LayoutParams xParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,1);
        yParams.setMargins(convertDpToPixel(20),convertDpToPixel(14),0,convertDpToPixel(14));
        xParams.setMargins(convertDpToPixel(20), 0,convertDpToPixel(20),convertDpToPixel(14));
        xParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.use_for_line);
        yParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        yParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.use_for_line);
        viewX.setBackgroundColor(Color.GRAY);
        viewY.setBackgroundColor(Color.GRAY);

        // The dashed target line is 3 px tall and spans the width between the 20dp side margins.
        RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                 3);

        int l = convertDpToPixel(20);
        int r = convertDpToPixel(20);
        // Worked example at density 2, with weiMax 75 and weiT 55: 140 * 55 / 75 = 102.67,
        // truncated to 102, plus 200 gives a bottom margin of 302 px.
        int b = getLineBottom(weiMax,weiT);
        Log.e("weiMax", weiMax + "\tweiT："+weiT );
        relLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.use_for_line);
        view.setBackgroundResource(R.drawable.view_xuxian);
        // The dashed line view is rendered in a software layer.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ImageView img = new ImageView(this);
        int n = convertDpToPixel(12);
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(n,n);
        RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        relLayoutParams.setMargins(l,0,r,b);
        rel.addView(view,relLayoutParams);

        TextView tv = new TextView(this);
        // The marker sits directly above view id 1 (the dashed line), 26dp from the right edge and
        // 5 px above the line.
        imgParams.addRule(RelativeLayout.ABOVE,1);
        imgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tvParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.use_for_line);
        tvParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        int i = convertDpToPixel(26);
        int t = convertDpToPixel(25);
        imgParams.setMargins(0,0, i,5);
        // The text margin is 16dp smaller than the line's, so the label's bottom edge lies 16dp
        // lower than the dashed line's.
        int textb = getTextBottom(weiMax,weiT);
        tvParams.setMargins(0,0,t,textb);

        img.setImageResource(R.drawable.weight_t_point);
        tv.setTextSize(10f);
        // The float is concatenated as is, so a target of 55 shows as "55.0kg".
        tv.setText(weiT + "kg");
        tv.setTextColor(0xFF4A90E2);
        rel.addView(img,imgParams);
        rel.addView(tv,tvParams);
        // The axis lines are added last, so RelativeLayout draws them on top of the views added
        // before them.
        rel.addView(viewY,yParams);
        rel.addView(viewX,xParams);
    }

    /**
     * Requests the stage report for the same user and dates. On success, the qualitative text is
     * shown, then the index report, the existing index text and the BMR, muscle and moisture
     * suggestions are joined into one block. The fat, diet and sport suggestions form a second
     * block, and any null piece is skipped.
     */
    private void initData() {
        NetworkManager.getInstance()
                .getPhaseReport(AccountInfo.getInstance().getCurrentUserId()
                        , start
                        ,end, new PayloadCallback<ACMsg>() {
                    @Override
                    public void success(ACMsg arg1) {
                        Log.e("arg0", arg1.toString());
                        Gson gson = new Gson();
                        // The response is parsed as JSON into DatePhase; a missing uid in its
                        // stageReport is treated as no data.
                        DatePhase data =gson.fromJson(arg1.toString(),DatePhase.class);
                        String sugText ="";
                        String indexText = "";
                        DatePhase.StageReport stData = data.stageReport;
                        if(stData.uid!= null) {
                            if(stData.qualitative != null)
                            qualitative.setText(stData.qualitative);
                            if(stData.indexReport != null)
                            {
                                // The layout text is read before it is overwritten, so it is
                                // appended once. When indexReport is null, indexText stays empty
                                // and this text is lost when the view is set below.
                                String rep = (String) indexReport.getText();
                                indexText = stData.indexReport + rep;
                            }
                            if(stData.bmrSuggest != null)
                                indexText += stData.bmrSuggest;
                            if(stData.muscleSuggest != null)
                                indexText += stData.muscleSuggest;
                            if(stData.moistureSuggest != null)
                                indexText += stData.moistureSuggest;
                            if(stData.fatSuggest != null)
                                sugText += stData.fatSuggest;
                            if(stData.dietSuggest != null)
                                sugText += stData.dietSuggest;
                            if(stData.sportSuggest != null)
                                sugText += stData.sportSuggest;
                            // Both views are overwritten, with an empty string when every part was
                            // null.
                            indexReport.setText(indexText);
                            suggest.setText(sugText);
                        }else
                            Toast.makeText(getApplicationContext(),"没有测量数据！！",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void error(ACException arg0) {
                        Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Binds every view, registers this activity as the click handler, shows the date text, and
     * loads the user's portrait from a file path built from the account id and user id.
     * BitmapFactory.decodeFile returns null for a missing or unreadable file, and the view then
     * keeps its layout image.
     */
    private void initView() {
        phase_measur_back = (ButtonImageView) findViewById(R.id.phase_measur_back);
        phase_measur_share1 = (ImageView) findViewById(R.id.phase_measur_share1);
        phase_measur_time = (TextView) findViewById(R.id.phase_measur_time);
        phase_measur_img = (ImageView) findViewById(R.id.phase_measur_img);
        summary = (TextView) findViewById(R.id.phase_measur_indexReport);
        qualitative = (TextView) findViewById(R.id.phase_fantext1);
        indexReport = (TextView) findViewById(R.id.phase_yundongtext1);
        suggest = (TextView) findViewById(R.id.phase_fantext2);
         phase_ll_bom = (LinearLayout) findViewById(R.id.phase_ll_bom);
         phase_wechat = (ButtonImageView) findViewById(R.id.phase_wechat);
         phase_wechat_circle = (ButtonImageView) findViewById(R.id.phase_wechat_circle);
        phase_qq = (ButtonImageView) findViewById(R.id.phase_qq);
         phase_qzone = (ButtonImageView) findViewById(R.id.phase_qzone);
         phase_sina = (ButtonImageView) findViewById(R.id.phase_sina);
         fenxiang_quxiao = (ImageView) findViewById(R.id.fenxiang_quxiao);
         phase_qr_re = (ImageView) findViewById(R.id.phase_qr_re);
        //按钮事件
        phase_ll_bom.setOnClickListener(this);
        phase_wechat.setOnClickListener(this);
        phase_wechat_circle.setOnClickListener(this);
        phase_qq.setOnClickListener(this);
        phase_qzone.setOnClickListener(this);
        phase_sina.setOnClickListener(this);
        fenxiang_quxiao.setOnClickListener(this);
        // Set here rather than in onCreate, after the extras have been read.
        phase_measur_time.setText(dateText);
        phase_measur_time.setOnClickListener(this);
        phase_measur_img.setOnClickListener(this);
        phase_measur_back.setOnClickListener(this);
        phase_measur_share1.setOnClickListener(this);

        CCircleImageView imgView = (CCircleImageView) findViewById(R.id.phase_measur_portriat);
        String userid = AccountInfo.getInstance().getCurrentUserId();
        Bitmap bitmap = BitmapFactory.decodeFile(
                IFitScaleConstains.PORTRAIT_PATH
                        + AccountInfo.getInstance().getAccountId()
                        + userid
                        + IFitScaleConstains.PORTRAIT_NAME);
        if (bitmap != null) {
            imgView.setImageBitmap(bitmap);
        }

        TextView phase_measur_name = (TextView) findViewById(R.id.phase_measur_name);
        phase_measur_name.setText(AccountInfo.getInstance().getUserNameById(userid));
    }

    /**
     * Styles the fat chart: a hidden Y axis from 0 to t, date labels under every point, dashed
     * vertical grid lines, and drag enabled with scaling off. The method changes the xAxis and
     * yAxis fields rather than mLineChart's own axes, so it is correct only when called with
     * chart.
     */
    private void setChartStyle(LineChart mLineChart, LineData lineData, int color, int t, final ArrayList<PhaseChart.WeightList> weightList) {
        //在此可以对折线进行基本设置
        mLineChart.setDrawBorders(false);
        // An empty description keeps the chart's default description text from being drawn.
        mLineChart.setDescription("");
//        左边纵坐标轴属性
        //设置显示大于YAxisMaxValue,的范围部分
        yAxis.setAxisMaxValue(t);
        //设置小于YAxisMinValue,的范围部分
        yAxis.setAxisMinValue(0f);
        // The left axis stays disabled, but its 0..t range still sets the vertical scale of the
        // line.
        yAxis.setEnabled(false);
//        设置Y轴是否显示影响的直线，位于Y轴
        yAxis.setDrawAxisLine(false);
        yAxis.setDrawGridLines(false);
        yAxis.setDrawLabels(false);
//        设置是否显示最大最小值
        yAxis.setShowOnlyMinMax(true);
//        关闭右边纵坐标
        mLineChart.getAxisRight().setEnabled(false);
//        关闭左边的纵坐标
        mLineChart.getAxisLeft().setEnabled(false);
        // Only the X axis is shown on the fat chart; its labels carry the measurement dates.
        xAxis.setEnabled(true);
//        是否绘制X轴线行
        xAxis.setDrawAxisLine(true);
//        是否显示X轴上每个坐标对应的线
        xAxis.setDrawGridLines(true);
        // Grid lines are dashed, with segments of 5 and gaps of 5 at phase 0.
        xAxis.enableGridDashedLine(5,5,0);
//        设置是否显示X轴上的值
        xAxis.setDrawLabels(true);
        // A skip of 0 draws a label under every point.
        xAxis.setLabelsToSkip(0);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
//        设置X轴上值的颜色白色
        xAxis.setTextColor(Color.WHITE);
        // The X axis line on this chart is drawn in black.
        xAxis.setAxisLineColor(Color.BLACK);
//        设置Y轴坐标值
        yAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
//        设置坐标值得颜色
        yAxis.setTextColor(0xFF50E3C2);
//        设置x轴显示内容
        xAxis.setValueFormatter(new XAxisValueFormatter() {
            // The formatter ignores the "x:" strings built in fatLineData and looks up the date by
            // index in weightList, which is the same list the x values came from, so the indices
            // line up.
            @Override
            public String getXValue(String original, int index, ViewPortHandler viewPortHandler) {
                // string2string reduces the timestamp to a month.day label.
                return string2string(weightList.get(index).measured_time);
            }
        });
        // 如果没有数据的时候，会显示这个，类似ListView的EmptyView
        mLineChart.setNoDataTextDescription("你的数据呢额？");

        // 整个背景网格线颜色
        mLineChart.setGridBackgroundColor(Color.BLACK);
        // 设置是否可以触摸，如为false，则不能拖动，缩放等
        mLineChart.setTouchEnabled(true);
        // 设置是否可以拖拽
        mLineChart.setDragEnabled(true);
        // 设置是否可以缩放
        mLineChart.setScaleEnabled(false);
        // 设置是否能扩大扩小
        mLineChart.setPinchZoom(false);

        //设置背景颜色
        mLineChart.setBackgroundColor(color);
        //设置数据
        mLineChart.setData(lineData);
//         设置比例图标示，就是那个一组y的value的
        Legend mLegend = mLineChart.getLegend();
//        设置  是否显示
        mLegend.setEnabled(false);
        // Animates the line from left to right over 1000 ms; it is called after setData, so the
        // new data is what gets animated.
        mLineChart.animateX(1000);
    }

    /**
     * Builds the fat line from the filtered lists, one Entry per point at x index i. A layout code
     * is chosen from the point count and from where the minimum or maximum lies, and the value
     * formatter uses that code to pick each point's label and its space or tab padding. The
     * padding moves the text sideways off the point. The tag argument is not read.
     */
    private LineData fatLineData(ArrayList<PhaseChart.WeightList> weightList,ArrayList<PhaseChart.FatList> fatList,
                               final float weiMax, final float fatMax, final float weiMin, final float fatMin, final float weiS, final float fatS, final float weiE, final float fatE, int tag) {
        ArrayList<String> x = new ArrayList<>();
        //x轴上的数据
        for (int i = 0; i < weightList.size(); i++) {
            // These x strings only size the X axis; the label text comes from the formatter in
            // setChartStyle.
            x.add("x:" + weightList.get(i).measured_time);
        }
        ArrayList<Entry> yy = new ArrayList<Entry>();
        for (int i = 0; i < fatList.size(); i++) {
            // Same parsing rules as in initDataPhase: a null or non-numeric fat string throws
            // here.
            float val = Float.parseFloat(fatList.get(i).fat);
            Entry entry = new Entry(val, i);
            yy.add(entry);
        }
        // The data set label would only appear in the legend, which setChartStyle disables.
        LineDataSet mLineDataSet1 = new LineDataSet(yy, "测试数据集");
        mLineDataSet1.setLineWidth(1);
        mLineDataSet1.setCircleSize(5);
        mLineDataSet1.setColor(0xFF50E3C2);
        mLineDataSet1.setCircleColor(Color.TRANSPARENT);
        mLineDataSet1.setHighLightColor(Color.TRANSPARENT);
        mLineDataSet1.setValueTextSize(9f);
        mLineDataSet1.setValueTextColor(0xFF50E3C2);
        mLineDataSet1.setDrawCubic(false);
        // The area under the line is filled with the background_color2 drawable at alpha 128 out
        // of 255.
        mLineDataSet1.setDrawFilled(true);
        mLineDataSet1.setFillAlpha(128);
        Drawable dra2 = getResources().getDrawable(R.drawable.background_color2);
        mLineDataSet1.setFillDrawable(dra2);
        mLineDataSet1.setCircleColorHole(0xFF50E3C2);
        int labelLayout;
        // Codes: 1 for a single point; 2 or 3 for two points, depending on whether the first is
        // the minimum; 4 to 7 for three points, depending on whether the first is the minimum or
        // maximum and then whether the last is the minimum; -1 for any other count.
        switch (fatList.size())
        {
            case 1:
                labelLayout = 1;
                break;
            case 2:
                // Float equality is exact. The first point gets code 2 only when its parsed value
                // matches fatMin bit for bit, which holds when both came from the same string.
                if(Float.parseFloat(fatList.get(0).fat) == fatMin)
                    labelLayout = 2;
                else
                    labelLayout = 3;
                break;
            case 3:
                if(Float.parseFloat(fatList.get(0).fat) == fatMin)
                    labelLayout= 4;
                else if(Float.parseFloat(fatList.get(0).fat) == fatMax)  labelLayout =5;
                else
                {
                    if(Float.parseFloat(fatList.get(fatList.size()-1).fat) == fatMin)
                        labelLayout =6;
                    else
                        labelLayout = 7;
                }
                break;
            default:
                labelLayout= -1;
                break;
        }
        // Code 88 overrides the count-based choice when start, end, max and min are all equal. For
        // example, if all are 20, every point worth 20 matches fatE first and gets the end label,
        // and all others get an empty label.
        if(fatE == fatS && fatE == fatMax && fatE == fatMin)
            labelLayout = 88;
        // The code is copied into a final local so the anonymous formatter can capture it.
        final int layout = labelLayout;
        mLineDataSet1.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Labels are chosen by value, not by position, so two points with the same value
                // get the same label. For example, with three points 20, 22, 21 and code 4, the
                // point worth 21 (fatE) is marked end, the one worth 20 (fatS) is marked minimum,
                // and the rest are marked maximum. Under code -1, end is checked before max, min
                // and start, and a value matching none gets an empty string.
                return layout == 1?"单独的值"+value+"%":
                        layout == 2?value ==fatE?"最大值"+value+"%\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t":"\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t最小值 "+value+"%":
                        layout == 3?value ==fatE?"最小值"+value+"%                   ":"                     最大值 "+value+"%":
                        layout == 4?value ==fatE?"结束"+value+"%              ":value == fatS?"                最小值 "+value+"%":"最大值"+value+"%":
                        layout == 5?value ==fatE?"结束"+value+"%                        ":value == fatS?"                     最大值 "+value+"%":"最小值"+value+"%":
                        layout == 6?value ==fatE?"最小值"+value+"%                        ":value == fatS?"                     开始 "+value+"%":"最大值"+value+"%":
                        layout == 7?value ==fatE?"最大值"+value+"%                             ":value == fatS?"                               开始 "+value+"%":"最小值"+value+"%":
                        layout == 88?value ==fatE?"结束"+value+"%                             ":value == fatS?"                               开始 "+value+"%":"":
                        value ==fatE?"结束\n"+value+"%       ":
                                value ==fatMax?"最大值"+value+"%":
                                        value ==fatMin?"最小值"+value+"%":
                                                value == fatS?"      开始 "+value+"%":"";
            }
        });
        // The LineData starts with an empty list and the single fat set is added afterwards.
        List<ILineDataSet> mLineDataSets = new ArrayList<ILineDataSet>();
        LineData mLineData = new LineData(x, mLineDataSets);
        mLineData.addDataSet(mLineDataSet1);
        return mLineData;
    }

    /**
     * Builds the weight line in the same way as fatLineData, using weights, kg units, the blue
     * colour and the background_color fill. The last parameter is not read.
     */
    private LineData weightLineData(ArrayList<PhaseChart.WeightList> weightList,ArrayList<PhaseChart.FatList> fatList, final float weiMax, final float fatMax, final float weiMin, final float fatMin,
                                final float weiS, final float fatS, final float weiE, final float fatE, int i) {
        ArrayList<String> x = new ArrayList<>();
        //x轴上的数据
        for (int i1 = 0; i1 < (weightList.size()); i1++) {
            x.add("x:" + weightList.get(i1).measured_time);

        }
        ArrayList<Entry> y = new ArrayList<>();

        // The entries use every point of the filtered weight list, the same list that gives the x
        // labels, so the counts match.
        for (int i1 = 0; i1 < weightList.size(); i1++) {
            float w = Float.parseFloat(weightList.get(i1).weight);
            Entry entry = new Entry(w, i1);
            y.add(entry);
        }
        LineDataSet mLineDataSet = new LineDataSet(y, "测试数据集");
        mLineDataSet.setLineWidth(1);
        mLineDataSet.setValueTextColor(0xFF4A90E2);
        mLineDataSet.setCircleSize(5);
        mLineDataSet.setColor(0xFF4A90E2);
        mLineDataSet.setCircleColor(Color.TRANSPARENT);
        mLineDataSet.setHighLightColor(Color.TRANSPARENT);
        mLineDataSet.setValueTextSize(9f);
        mLineDataSet.setValueTextColor(0xFF4A90E2);
        mLineDataSet.setDrawCubic(false);
        mLineDataSet.setDrawFilled(true);
        // A fill alpha of 153 out of 255 draws the weight fill somewhat stronger than the fat
        // fill's 128.
        mLineDataSet.setFillAlpha(153);
        Drawable dra = getResources().getDrawable(R.drawable.background_color);
        mLineDataSet.setFillDrawable(dra);
        mLineDataSet.setCircleColorHole(0xFF4A90E2);
        // Same layout codes as in fatLineData, here chosen from weights and weiMin/weiMax.
        int labelLayout;
        switch (weightList.size())
        {
            case 1:
                labelLayout = 1;
                break;
            case 2:
                if(Float.parseFloat(weightList.get(0).weight) == weiMin)
                    labelLayout = 2;
                else
                    labelLayout = 3;
                break;
            case 3:
                if(Float.parseFloat(weightList.get(0).weight) == weiMin)
                    labelLayout= 4;
                else if(Float.parseFloat(weightList.get(0).weight) == weiMax)  labelLayout =5;
                else
                {
                    if(Float.parseFloat(weightList.get(weightList.size()-1).weight) == weiMin)
                        labelLayout =6;
                    else
                        labelLayout = 7;
                }
                break;
            default:
                labelLayout= -1;
                break;
        }
        // Logs whether the all-equal case that selects code 88 applies.
        Log.e("tag=?",(weiE == weiS && weiE == weiMax && weiE == weiMin)+"?");
        if(weiE == weiS && weiE == weiMax && weiE == weiMin)
            labelLayout = 88;
        final int layout = labelLayout;
        mLineDataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // This chain differs from the fat one only in units, padding and the fallback
                // branch, where the end label has no line break and the start label has its own
                // padding.
                return layout == 1?"单独的值"+value+"kg":
                        layout == 2?value ==weiE?"最大值"+value+"kg\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t":"\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t最小值 "+value+"kg":
                                layout == 3?value ==weiE?"最小值"+value+"kg                   ":"                     最大值 "+value+"kg":
                                        layout == 4?value ==weiE?"结束"+value+"kg              ":value == weiS?"                最小值 "+value+"kg":"最大值"+value+"kg":
                       layout == 5?value ==weiE?"结束"+value+"kg                        ":value == weiS?"                     最大值 "+value+"kg":"最小值"+value+"kg":
                       layout == 6?value ==weiE?"最小值"+value+"kg                        ":value == weiS?"                     开始 "+value+"kg":"最大值"+value+"kg":
                        layout == 7?value ==weiE?"最大值"+value+"kg                             ":value == weiS?"                               开始 "+value+"kg":"最小值"+value+"kg":
                        layout == 88?value ==weiE?"结束"+value+"kg                             ":value == weiS?"                               开始 "+value+"kg":"":

                       value ==weiE?"结束"+value+"kg              ":
                               value ==weiMax?"最大值"+value+"kg":
                                       value ==weiMin?"最小值"+value+"kg":
                                               value == weiS?"             开始 "+value+"kg":"";
            }
        });
        List<ILineDataSet> mLineDataSets = new ArrayList<ILineDataSet>();
        mLineDataSets.add(mLineDataSet);
        // The set is placed in the list before the LineData is built; fatLineData adds its set
        // afterwards instead.
        return new LineData(x, mLineDataSets);
    }

    /**
     * Styles the weight chart like the fat chart, with four differences: the background colour
     * passed in (transparent from the caller), no X axis line or labels, and all touch, drag and
     * scale input disabled. Its Y top is the same weiMax + 15 that initLine divides by. The method
     * changes the xAxis1 and yAxis1 fields, so it is correct only when called with chart1.
     */
    private void setChartStyle2(LineChart mLineChart, LineData lineData, int color, int t, final ArrayList<PhaseChart.WeightList> weightList) {
        //在此可以对折线进行基本设置
        mLineChart.setDrawBorders(false);
        mLineChart.setDescription("");
//        左边纵坐标轴属性
        //设置显示大于YAxisMaxValue,的范围部分
        yAxis1.setAxisMaxValue(t);
        //设置小于YAxisMinValue,的范围部分
        yAxis1.setAxisMinValue(0f);
        // As on the fat chart, the hidden left axis still sets the 0..t vertical scale.
        yAxis1.setEnabled(false);
//        设置Y轴是否显示影响的直线，位于Y轴
        yAxis1.setDrawAxisLine(false);
        yAxis1.setDrawGridLines(false);
        yAxis1.setDrawLabels(false);
//        设置是否显示最大最小值
        yAxis1.setShowOnlyMinMax(true);
//        关闭右边纵坐标
        mLineChart.getAxisRight().setEnabled(false);
//        关闭左边的纵坐标
        mLineChart.getAxisLeft().setEnabled(false);
        // The X axis stays enabled, but only its dashed grid lines are drawn.
        xAxis1.setEnabled(true);
//        是否绘制X轴线行
        xAxis1.setDrawAxisLine(false);
//        是否显示X轴上每个坐标对应的线
        xAxis1.setDrawGridLines(true);
        // Same 5 on, 5 off dash pattern as the fat chart, so the two grids match.
        xAxis1.enableGridDashedLine(5,5,0);
//        设置是否显示X轴上的值
        xAxis1.setDrawLabels(false);
        xAxis1.setLabelsToSkip(0);
        xAxis1.setPosition(XAxis.XAxisPosition.BOTTOM);
//        设置X轴上值的颜色白色
        xAxis1.setTextColor(Color.WHITE);
        xAxis1.setAxisLineColor(Color.BLACK);
//        设置Y轴坐标值
        yAxis1.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
//        设置坐标值得颜色
        yAxis1.setTextColor(0xFF4A90E2);
//        设置x轴显示内容
        xAxis1.setValueFormatter(new XAxisValueFormatter() {
            @Override
            public String getXValue(String original, int index, ViewPortHandler viewPortHandler) {
                // The labels are not drawn on this chart, but the formatter still maps each index
                // to a date from weightList.
                return string2string(weightList.get(index).measured_time);
            }
        });
        // 如果没有数据的时候，会显示这个，类似ListView的EmptyView
        mLineChart.setNoDataTextDescription("你的数据呢额？");

        // 整个背景网格线颜色
        mLineChart.setGridBackgroundColor(Color.BLACK);
        // 设置是否可以触摸，如为false，则不能拖动，缩放等
        mLineChart.setTouchEnabled(false);
        // 设置是否可以拖拽
        mLineChart.setDragEnabled(false);
        // 设置是否可以缩放
        mLineChart.setScaleEnabled(false);
        // 设置是否能扩大扩小
        mLineChart.setPinchZoom(false);

        //设置背景颜色
        mLineChart.setBackgroundColor(color);
        //设置数据
        mLineChart.setData(lineData);
//         设置比例图标示，就是那个一组y的value的
        Legend mLegend = mLineChart.getLegend();
//        设置  是否显示
        mLegend.setEnabled(false);
        // Uses the same 1000 ms animation as the fat chart.
        mLineChart.animateX(1000);
    }




    /**
     * dp转px
     *
     * @param dp
     * @return
     */
    private int convertDpToPixel(int dp) {
        // Multiplies by the display density and truncates; for example, 14dp at density 2.75 is
        // 38.5, which gives 38 px.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return (int) (dp * (metrics.density));
    }

    /**
     * px转dp
     *
     * @param pixel
     * @param mContext
     * @return
     */
    private int convertPixelToDp(int pixel, Context mContext) {
        // Divides by the display density and truncates; for example, 100 px at density 3 gives
        // 33dp. mContext is not read.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return (int) (pixel / (metrics.density));
    }
    /**
     * Returns 100dp plus 70dp scaled by t / max. With initDataPhase passing weiMax + 15, max is at
     * least 15 when the weights are non-negative, so the ratio is finite.
     */
    private int getLineBottom(float max , float t)
    {
        int b = (int) (convertDpToPixel(70)*t/max);
        return convertDpToPixel(100)+b;
    }
    /**
     * Uses the same scaled offset as getLineBottom on a base 16dp lower, which keeps the label
     * 16dp below the dashed line.
     */
    private int getTextBottom(float max , float t)
    {
        int b = (int) (convertDpToPixel(70)*t/max);
        return convertDpToPixel(84)+b;
    }

    /**
     * Dispatches every click registered in initView. The calendar intent and the scroll view are
     * prepared on each click even for cases that do not use them.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, CalendarsssActivity.class);
        ScrollView scro = (ScrollView) findViewById(R.id.phase_scroll_share1);
        switch (v.getId()) {
            //返回.
            case R.id.phase_measur_back:
                onBackPressed();
                break;
            case R.id.phase_measur_share1:
                // Opening the share panel also shows phase_qr_re; both are hidden again by cancel
                // or after a share.
                phase_ll_bom.setVisibility(View.VISIBLE);
                phase_qr_re.setVisibility(View.VISIBLE);
                break;
            //            点击日期进入完整日历图表
            case R.id.phase_measur_time:
                // The calendar screen replaces this one, because finish() removes it from the back
                // stack.
                startActivity(intent);
                finish();
                break;
            case R.id.phase_measur_img:
                startActivity(intent);
                finish();
                break;
//                         社会化分享
            case R.id.fenxiang_quxiao:
                phase_ll_bom.setVisibility(View.GONE);
                phase_qr_re.setVisibility(View.GONE);
                break;

//            微信
            case R.id.phase_wechat:
                // The panel is hidden before the capture and phase_qr_re only after it, so the
                // capture is taken while phase_qr_re is still visible.
                phase_ll_bom.setVisibility(View.GONE);
                // addSso prepares single sign-on for this activity; onActivityResult later
                // forwards the login result back to the helper.
                UmengShareHelper.getInstance().addSso(this);
                MyUtils.scrollviewContent2Png(this,scro);
                // The bitmap is taken from the scroll view at click time, after
                // scrollviewContent2Png has run on the same view.
                UmengShareHelper.getInstance().shareToMedia(this, SHARE_MEDIA.WEIXIN, MyUtils.getBitmapByView(scro));
                phase_qr_re.setVisibility(View.GONE);
                break;
//            微信朋友圈
            case R.id.phase_wechat_circle:
                phase_ll_bom.setVisibility(View.GONE);
                UmengShareHelper.getInstance().addSso(this);
                MyUtils.scrollviewContent2Png(this, scro);
                UmengShareHelper.getInstance().shareToMedia(this, SHARE_MEDIA.WEIXIN_CIRCLE, MyUtils.getBitmapByView(scro));
                phase_qr_re.setVisibility(View.GONE);
                break;
//            QQ
            case R.id.phase_qq:
                phase_ll_bom.setVisibility(View.GONE);
                UmengShareHelper.getInstance().addSso(this);
                MyUtils.scrollviewContent2Png(this, scro);
                UmengShareHelper.getInstance().shareToMedia(this, SHARE_MEDIA.QQ, MyUtils.getBitmapByView(scro));
                phase_qr_re.setVisibility(View.GONE);
                break;
//            QQ空间
            case R.id.phase_qzone:
                phase_ll_bom.setVisibility(View.GONE);
                UmengShareHelper.getInstance().addSso(this);
                MyUtils.scrollviewContent2Png(this, scro);
                UmengShareHelper.getInstance().shareToMedia(this, SHARE_MEDIA.QZONE, MyUtils.getBitmapByView(scro));
                phase_qr_re.setVisibility(View.GONE);
                break;
//            新浪微博
            case R.id.phase_sina:
                phase_ll_bom.setVisibility(View.GONE);
                UmengShareHelper.getInstance().addSso(this);
                MyUtils.scrollviewContent2Png(this, scro);
                UmengShareHelper.getInstance().shareToMedia(this, SHARE_MEDIA.SINA, MyUtils.getBitmapByView(scro));
                phase_qr_re.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded after super so that sign-on flows started by a share can
        // complete.
        UmengShareHelper.getInstance().setSsoCallBack(requestCode, resultCode, data);
    }
    /**
     * Joins the characters at indices 5-6 and 8-9 with a dot, so a string of the form
     * YYYY-MM-DD... gives MM.DD. Strings shorter than 10 characters throw
     * StringIndexOutOfBoundsException, and null throws NullPointerException.
     */
    public String string2string(String s)
    {
        return s.substring(5,7)+"."+s.substring(8,10);
    }
}
