package com.norsano.ui.newup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.norsano.MeasureReportActivity;
import com.norsano.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 测量报告的日历：按月显示日期，可切换上一月、下一月和回到今天；点某一天打开那天的测量报告。
 */
public class CalendarView extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView mDayMessage;
    private GridView mGrid;
    private Calendar mMonth; // 显示月份的1号
    private Calendar mToday;
    private List<String> mDays = new ArrayList<String>(); // 周日开头，前面空格补位

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_main);
        mDayMessage = (TextView) findViewById(R.id.day_message);
        mGrid = (GridView) findViewById(R.id.calendar_main);
        findViewById(R.id.left_img).setOnClickListener(this);
        findViewById(R.id.right_img).setOnClickListener(this);
        findViewById(R.id.today_btn).setOnClickListener(this);
        mGrid.setOnItemClickListener(this);
        mToday = Calendar.getInstance();
        ((TextView) findViewById(R.id.today_message)).setText(format(mToday, mToday.get(Calendar.DAY_OF_MONTH)));
        mMonth = Calendar.getInstance();
        showMonth(0);
    }

    /**
     * Moves the shown month by offset (0 = today's month) and refills the grid.
     */
    private void showMonth(int offset) {
        if (offset == 0) {
            mMonth = (Calendar) mToday.clone();
        }
        mMonth.set(Calendar.DAY_OF_MONTH, 1);
        mMonth.add(Calendar.MONTH, offset);
        mDayMessage.setText(mMonth.get(Calendar.YEAR) + "-" + NumberHelper.LeftPad_Two_Zero(mMonth.get(Calendar.MONTH) + 1));
        mDays.clear();
        for (int i = 1; i < mMonth.get(Calendar.DAY_OF_WEEK); i++) {
            mDays.add("");
        }
        for (int d = 1; d <= mMonth.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
            mDays.add(String.valueOf(d));
        }
        final boolean thisMonth = mMonth.get(Calendar.YEAR) == mToday.get(Calendar.YEAR)
                && mMonth.get(Calendar.MONTH) == mToday.get(Calendar.MONTH);
        final String today = String.valueOf(mToday.get(Calendar.DAY_OF_MONTH));
        mGrid.setAdapter(new ArrayAdapter<String>(this, R.layout.measure_gridview_item, R.id.measure_item_text, mDays) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View cell = super.getView(position, convertView, parent);
                // 今天用绿色标出
                ((TextView) cell.findViewById(R.id.measure_item_text))
                        .setTextColor(thisMonth && today.equals(getItem(position)) ? 0xFF24CEAA : Color.WHITE);
                return cell;
            }
        });
    }

    private String format(Calendar c, int day) {
        return c.get(Calendar.YEAR) + "-" + NumberHelper.LeftPad_Two_Zero(c.get(Calendar.MONTH) + 1)
                + "-" + NumberHelper.LeftPad_Two_Zero(day);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_img:
                showMonth(-1);
                break;
            case R.id.right_img:
                showMonth(1);
                break;
            case R.id.today_btn:
                showMonth(0);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String day = mDays.get(position);
        if (day.length() == 0) {
            return;
        }
        // 关掉旧的报告，打开选中那天的报告
        if (MeasureReportActivity.instance != null) {
            MeasureReportActivity.instance.finish();
        }
        Intent intent = new Intent(this, MeasureReportActivity.class);
        intent.putExtra("time", format(mMonth, Integer.parseInt(day)) + " 00:00:00");
        startActivity(intent);
        finish();
    }
}
