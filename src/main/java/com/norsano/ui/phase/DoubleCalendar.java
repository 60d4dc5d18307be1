/*
 * Draws one month as a seven-column grid of day cells and reports taps on real days to a listener.
 * setTheDay stores the month's date, a position and the marked dates, then init builds the cell
 * list, inflates the calendar layout into this view and installs the adapter and click handler.
 * Each cell string is "yyyy-MM,d" for a day or " , " for padding. The adapter turns it into a
 * label, a dot, a today highlight or a grey future day; the click handler turns it into
 * yyyy-MM-dd. Context and today's date are static, so all instances share the last values set.
 */
package com.norsano.ui.phase;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsano.R;
import com.norsano.constains.IFitScaleConstains;
import com.norsano.setting.IFitScaleSettings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DoubleCalendar extends LinearLayout {

    /**
     * Static and overwritten by each constructor; the adapter inflates cells with it, so every
     * calendar's cells use the most recently constructed calendar's context.
     */
    private static Context context;
    public static String positionIn;
    public static String positionOut;
    public static View viewIn;
    public static View viewOut;
    private DoMyGridView gv;
    private Date theInDay;
    private List<String> gvList;
    private int index;
    private OnDaySelectListener callBack;
    private int clenPos;
    /**
     * Milliseconds in one day: 1000 × 24 × 60 × 60 = 86,400,000.
     */
    static long nd = 1000 * 24 * 60 * 60;
    private static SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Today, set again by each new month grid, so "today" is the date the calendar was opened on.
     */
    private static String nowday = (new SimpleDateFormat("yyyy-MM-dd")).format(new Date());

    public DoubleCalendar(Context context) {
        super(context);
        this.context = context;
    }

    public DoubleCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }


    /**
     * init reads this when it builds the adapter, so it reaches the grid only if set before
     * setTheDay; setOutDay works the same way.
     */
    public void setInDay(String day) {
        inday = day;
    }

    ArrayList<String> pointDate ;
    public void setOutDay(String day) {
        outday = day;
    }

    private String inday = "";
    private String outday = "";
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMM");

    /**
     * Everything is built from these values: the month shown, the position handed back to the
     * listener and the yyyyMMdd dates that get a dot. Each call inflates the calendar layout into
     * this view again.
     */
    public void setTheDay(Date dateIn, int pos,ArrayList<String> pointDate) {
        theInDay = dateIn;
        clenPos = pos;
        this.pointDate = pointDate;
        init();
    }

    private void init() {
        // 日历gridview数据源
        gvList = new ArrayList<String>();
        // Refreshing today here keeps the today highlight and the grey future days right when a
        // calendar is built on a later day than the class was loaded.
        nowday = dateFormat2.format(new Date());
        Calendar cal = Calendar.getInstance();
        cal.setTime(theInDay);
        cal.set(Calendar.DAY_OF_MONTH, 1); // 设置calendar的日，换到1号

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so weeks start on Sunday and a
        // month whose 1st is a Wednesday gets 3 leading blanks. With 31 days that makes 34 cells,
        // and (7 - 34 % 7) % 7 = 1 trailing blank pads the grid to 35. The outer % 7 gives 0 when
        // the days already fill the last row.
        int tempSum = countNeedHowMuchEmpety(cal); // 本月第一天是周几
        int dayNumInMonth = getDayNumInMonth(cal); // 本月多少天

        // 每个月+若干空 ，若干空来自每月的第一天是周一到周日中的某一天，不满七天补空
        int kong = (7 - (tempSum + dayNumInMonth) % 7) % 7;
        // 设置gridview数据源
        setGvListData(tempSum, dayNumInMonth,
                cal.get(Calendar.YEAR) + "-" + getMonth(cal.get(Calendar.MONTH) + 1), kong);
        // With attach set to true the layout becomes a child of this LinearLayout, and the
        // returned view is this view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.comm_calendar, this, true);


        TextView tv_year = (TextView) view.findViewById(R.id.tv_year);
        // getYear counts from 1900, so adding 1900 gives the current year; the year label appears
        // only for a month in a later year than today.
        if(cal.get(Calendar.YEAR) > new Date().getYear() + 1900){
            tv_year.setVisibility(View.VISIBLE);
            tv_year.setText(cal.get(Calendar.YEAR) + (isLanguageEnglish() ? ", " : "年"));
        }

        TextView tv_month = (TextView) view.findViewById(R.id.tv_month);
        // getMonth is zero-based, so adding 1 gives 1 to 12.
        tv_month.setText(String.valueOf(theInDay.getMonth()+1) + (isLanguageEnglish() ? "" : "月"));


        // 设置gridview适配器
        gv = (DoMyGridView) view.findViewById(R.id.gv_calendar);
        calendarGridViewAdapter gridViewAdapter = new calendarGridViewAdapter(gvList,inday,outday,pointDate);
        gv.setAdapter(gridViewAdapter);



        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                String choiceDay = (String) parent.getAdapter().getItem(
                        position);
                Log.e("------", "choiceDay:" + choiceDay+ "\tposition:"+position);
                String[] date = choiceDay.split(",");
                // Padding cells split into a space and a space, so day is a single space exactly
                // for blanks, which the check below skips before parseInt would fail on them.
                String day = date[1];


                // 保证选中天不是空
                if (!" ".equals(day)) {

                    // Pads to two digits so that choiceDay is yyyy-MM-dd: day 5 becomes 05.
                    if (Integer.parseInt(day) < 10) {
                        day = "0" + date[1];
                    }
                    choiceDay = date[0] + "-" + day;
                    // callBack is read at click time, so setOnDaySelectListener may be called
                    // before or after setTheDay; with no listener a tap does nothing.
                    if (callBack != null) {
                        callBack.onDaySelectListener(parent, view,
                                choiceDay, position, clenPos);
                    }
                }

            }
        });

    }

    private boolean isLanguageEnglish() {
        // With no stored LANGUAGE value this defaults to English, which drops the year and month
        // suffix characters.
        int language = IFitScaleSettings.Unit.getInt("LANGUAGE", IFitScaleConstains.LANGUAGE_ENGLISH);
        return IFitScaleConstains.LANGUAGE_ENGLISH == language;
    }



    /**
     * Adds tempSum blanks, then one entry for each day from 1 to dayNumInMonth, then kong blanks;
     * with kong from init the size is a multiple of seven.
     */
    private void setGvListData(int tempSum, int dayNumInMonth, String YM,
                               int kong) {
        // 根据计算的空数调整第一条空白项目,各条项目所占比例可通过layout设置

        gvList.clear();
        for (int i = 0; i < tempSum; i++) {
            gvList.add(" " + "," + " ");
        }
        for (int j = 1; j <= dayNumInMonth; j++) {
            gvList.add(YM + "," + String.valueOf(j));
        }
        for (int k = 0; k < kong; k++) {
            gvList.add(" " + "," + " ");
        }
    }

    /**
     * Zero-pads a month number: 3 gives "03", 11 gives "11".
     */
    private String getMonth(int month) {
        String mon = "";
        if (month < 10) {
            mon = "0" + month;
        } else {
            mon += month;
        }
        return mon;
    }

    private int getDayNumInMonth(Calendar cal) {
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    // 本月第一天是什么
    @SuppressWarnings("static-access")
    private int countNeedHowMuchEmpety(Calendar cal) {
        int temp = cal.get(cal.DAY_OF_WEEK);
        return temp - 1;
    }


    /**
     * 自定接口回调监听
     *
     */
    public interface OnDaySelectListener {
        public void onDaySelectListener(AdapterView<?> parent, View view,
                                        String choiceDay, int position, int clenPos);
    }

    public void setOnDaySelectListener(OnDaySelectListener o) {
        callBack = o;
    }

    static class GrideViewHolder{
        TextView tv;
        TextView tvDay;
        ImageView img_point;

    }
    static class calendarGridViewAdapter extends BaseAdapter{
        List<String> gvList;
        String inday;
        String outday;
        List<String> poiDate = new ArrayList<String>();

        public calendarGridViewAdapter(List<String> list,String inday,String outday,ArrayList<String> pointDate){
            this.gvList = list;
            this.inday = inday;
            this.outday= outday;
            this.poiDate = pointDate;

        }
        @Override
        public int getCount() {
            return gvList.size();
        }

        @Override
        public String getItem(int position) {
            return gvList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GrideViewHolder holder;
            // A new cell is inflated and its three views are cached in the tag; a recycled cell
            // reuses them, which is why the reset below runs.
            if(convertView==null){
                holder = new GrideViewHolder();
                convertView = View.inflate(context, R.layout.common_calendar_gridview_item, null);
                holder.tv = (TextView) convertView.findViewById(R.id.tv_calendar);
                holder.tvDay = (TextView) convertView.findViewById(R.id.tv_calendar_day);
                holder.img_point = (ImageView) convertView.findViewById(R.id.im_calender_point);
                convertView.setTag(holder);
            }else{
                holder = (GrideViewHolder) convertView.getTag();
            }
            String day = getItem(position);
            String[] date = day.split(",");
            holder.tvDay.setText(date[1]);
            // A reused cell may still carry another day's dot, colour and size: back to the layout's.
            holder.img_point.setVisibility(View.GONE);
            holder.tvDay.setTextColor(Color.WHITE);
            holder.tvDay.setTextSize(14f);


            if (!date[1].equals(" ")) {
                String day1 = date[1];
                if (Integer.parseInt(date[1]) < 10){
                    day1 = "0" + date[1];
                }
                // 有记录的日期显示圆点
                String point = date[0].replace("-", "") + day1;
                // The key drops the dash from the year-month and appends the padded day, so
                // yyyy-03 with day 5 gives yyyy0305; poiDate entries must use that form.
                if (poiDate.contains(point)) {
                    holder.img_point.setVisibility(View.VISIBLE);
                }

                // Compares strings in yyyy-MM-dd form against the shared nowday.
                if ((date[0] + "-" + day1).equals(DoubleCalendar.nowday)) {

                    holder.tvDay.setTextColor(Color.parseColor("#FF6600"));
                    holder.tvDay.setTextSize(15f);




                }
                try {
                    // Days after today turn grey. Today parses as equal, not greater, so it keeps
                    // its orange.
                    if (dateFormat2.parse(date[0] + "-" + day1).getTime() > dateFormat2.parse(nowday).getTime()) {

                        holder.tvDay.setTextColor(Color.parseColor("#999999"));


                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            return convertView;
        }


    }

    /**
     * Only a position from first visible up to first + child count - 1 gets the selected background
     * on its cell on screen; any other position is just logged.
     */
    public  void setSelectedBgPosition(DoMyGridView mGv, int pos) {
        // 第一个可见的位置
        int firstListItemPosition = mGv.getFirstVisiblePosition();
        // 最后一个可见的位置
        int lastListItemPosition = firstListItemPosition + mGv.getChildCount() - 1;

        // 在看见范围内才更新，不可见的滑动后自动会调用getView方法更新
        if (pos >= firstListItemPosition && pos <= lastListItemPosition) {
            Log.e("lastListItemPosition", lastListItemPosition + "+++" +  firstListItemPosition );
            // 获取指定位置view对象
            View view = mGv.getChildAt(pos - firstListItemPosition);

            LinearLayout linear1 = (LinearLayout) view.findViewById(R.id.tv_calendar_liner1);
            linear1.setBackgroundResource(R.drawable.calen_item_view_bg);
        }
        else{
            Log.e("lastListItemPosition", lastListItemPosition +"" );
        }
    }
}
