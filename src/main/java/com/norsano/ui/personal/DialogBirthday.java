/*
 * Shows a bottom popup with year, month and day wheels and hands the chosen date to a listener as
 * "year-month-day" text. The static year and month lists carry string-resource labels, so
 * getNumbers pulls the digits from an entry before it is stored in mYear, mMonth or mDay. Moving
 * the year or month wheel rebuilds the day list through updateDayView, so its length follows
 * TimeUtils.getDayNum for that pair. show either resets the wheels or selects a parsed stored
 * date, then paints a blurred anchor snapshot behind the popup.
 */
package com.norsano.ui.personal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.bradalin.cloudservice.AC;
import com.norsano.R;
import com.norsano.ui.base.BaseTextView;
import com.norsano.ui.base.EditTextWithDel;
import com.norsano.ui.reminder.WheelView;
import com.norsano.utils.FastBlurUtil;
import com.norsano.utils.ListUtils;
import com.norsano.utils.TimeUtils;
import com.norsano.utils.UIUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DialogBirthday extends PopupWindow {
    /**
     * Built once when the class loads, from the application context in AC; only the digits of each
     * entry are compared or stored.
     */
    private static List<String> years = ListUtils.getNumberList(1910, 2065, 1, AC.context.getString(R.string.text_year));
    private static List<String> months = ListUtils.getNumberList(1, 12, 1, 2, AC.context.getString(R.string.text_month));
    /**
     * Static, so every instance and the day wheel's listener share whichever list initDate or
     * updateDayView built last.
     */
    private static List<String> days;

    private Context mContext;
    private View mContentView;

    private WheelView wheelViewYear;
    private WheelView wheelViewMonth;
    private WheelView wheelViewDay;

    private BaseTextView btn_cancle;
    private BaseTextView btn_save;
    private EditTextWithDel name_edit;

    private String mYear;
    private String mMonth;
    private String mDay;
    private int mPosition;


    private IBirthdaySaveListener mListener;

    public DialogBirthday(Context context){
        super(context);

        mContext = context;
        mContentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_birthday, null);
        mContentView.setBackgroundColor(Color.parseColor("#1AFFFFFF"));

        btn_cancle = (BaseTextView) mContentView.findViewById(R.id.dialog_birthday_cancle);
        btn_save = (BaseTextView) mContentView.findViewById(R.id.dialog_birthday_save);
        wheelViewDay = (WheelView) mContentView.findViewById(R.id.add_birthday_day);
        wheelViewMonth = (WheelView) mContentView.findViewById(R.id.add_birthday_month);
        wheelViewYear = (WheelView) mContentView.findViewById(R.id.add_birthday_year);

        // Must run after the wheel fields are found above, since it configures them; onitemClick
        // likewise needs the two buttons.
        initDate();
        onitemClick();

        setContentView(mContentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setAnimationStyle(R.style.BottomPopAnimation);
        mContentView.setFocusable(true);
        mContentView.setFocusableInTouchMode(true);
    }
    /**
     * Resets all three wheels to their defaults and re-registers their listeners; it runs from the
     * constructor and again from show when no birthday is on file.
     */
    private void initDate()
    {
        wheelViewYear.setOffset(2);
        wheelViewYear.setItems(years);
        // Index 70 is the default year; with entries stepping by one from 1910, that is 1980.
        wheelViewYear.setSelection(70);
        mYear = DialogBirthday.getNumbers(years.get(70));
        wheelViewYear.setOnWheelPickerListener(new WheelView.OnWheelPickerListener() {
            @Override
            public void wheelSelect (int position, String content){
                Log.e("TAG", position + "+" + content);
                // Reads the static list by position, so the position must index the list on the
                // wheel; the day list is then rebuilt.
                mYear = DialogBirthday.getNumbers(DialogBirthday.years.get(position));
                updateDayView(mYear, mMonth, mDay);
            }
        });

        wheelViewMonth.setOffset(2);
        wheelViewMonth.setItems(months);
        wheelViewMonth.setSelection(0);
        mMonth = DialogBirthday.getNumbers(months.get(0));
        wheelViewMonth.setOnWheelPickerListener(new WheelView.OnWheelPickerListener() {
            @Override
            public void wheelSelect (int position, String content){
                Log.e("TAG", position + "+" + content);
                mMonth = DialogBirthday.getNumbers(DialogBirthday.months.get(position));
                if(mYear != null && mMonth != null)
                    updateDayView(mYear, mMonth, mDay);
            }
        });

        years = ListUtils.getNumberList(1910, 2065, 1, mContext.getString(R.string.text_year));
        months = ListUtils.getNumberList(1, 12, 1, 2, mContext.getString(R.string.text_month));
        days = ListUtils.getNumberList(1, TimeUtils.getDayNum(mYear, mMonth), 1, 2, mContext.getString(R.string.text_day));

        wheelViewDay.setOffset(2);
        wheelViewDay.setItems(days);
        wheelViewDay.setSelection(0);
        mDay = DialogBirthday.getNumbers(days.get(0));
        wheelViewDay.setOnWheelPickerListener(new WheelView.OnWheelPickerListener() {
            public void wheelSelect (int position, String content){
                Log.e("TAG", position + "+" + content);
                mDay = DialogBirthday.getNumbers(DialogBirthday.days.get(position));
            }
        });
    }

    private void initDate(String year, String month, String day)
    {
        // getListPosition also writes the field mPosition.
        int position = getListPosition(years, year);
        wheelViewYear.setSelection(position);
        mYear = DialogBirthday.getNumbers(years.get(position));

        position = getListPosition(months, month);
        wheelViewMonth.setSelection(position);
        mMonth = DialogBirthday.getNumbers(months.get(position));

        // The day list may still be that of another month, so it is built for the saved one first.
        days = ListUtils.getNumberList(1, TimeUtils.getDayNum(mYear, mMonth), 1, 2, mContext.getString(R.string.text_day));
        wheelViewDay.setItems(days);
        position = getListPosition(days, day);
        wheelViewDay.setSelection(position);
        mDay = DialogBirthday.getNumbers(days.get(position));
    }

    /**
     * Rebuilds the day list for the given year and month and keeps the old day, clamped to the new
     * last day: day "31" gives mPosition 30, and a 30-day list clamps it to 29, the 30th. day must
     * be numeric text, or Integer.valueOf throws NumberFormatException.
     */
    protected void updateDayView(String year, String month, String day) {
        int dayNum = TimeUtils.getDayNum(year, month);
        Log.d("BirthdaySettingActivity", "updateDayView mYear = " + mYear + " mMonth = " + mMonth + " dayNum = " + dayNum);
        days = ListUtils.getNumberList(1, TimeUtils.getDayNum(year, month), 1, 2, mContext.getString(R.string.text_day));
        wheelViewDay.setItems(days);
        mPosition = Integer.valueOf(day) - 1;
        if(mPosition >= days.size()){
            mPosition = days.size() - 1;
        }
        wheelViewDay.setSelection(mPosition);
        mDay = DialogBirthday.getNumbers(days.get(mPosition));
    }

    //判断截取出来的字符串在该List中的位置，用于显示滚动数字
    public int getListPosition(List<String> list, String num){
        // A value not in the list gives the first entry.
        mPosition = 0;
        // Compares num with each entry's digits as exact text, so the last match wins and a
        // leading zero on one side only prevents a match; num must be non-null.
        for(int i = 0; i < list.size(); i++)
        {
            if(num.equals(DialogBirthday.getNumbers(list.get(i))))
            {
                mPosition = i;
            }
        }
        return mPosition;
    }

    //截取数字
    public static String getNumbers(String content) {
        // Returns the first run of digits in content, or an empty string when there is none;
        // "a12b34" gives "12".
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(content);
        if(matcher.find())
        {
            return matcher.group(0);
        }
        else
            return "";
    }

    /**
     * 监听事件
     */
    private void onitemClick(){
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plain joining, so "1980", "3" and "7" give "1980-3-7", the hyphen form that show
                // splits.
                String birthday = mYear + "-" + mMonth + "-" + mDay;
                if(mListener != null)
                    mListener.onBirthdaySaved(birthday);
                dismiss();
            }
        });
    }

    /**
     * cur_birth must be non-null; any value other than the not_filled text needs at least three
     * hyphen-separated parts, or time[2] throws ArrayIndexOutOfBoundsException.
     */
    public void show(View anchor, String cur_birth) {
        String year, month, day;
        if(cur_birth.equals(mContext.getString(R.string.not_filled))){
            initDate();
        }
        else{
            String[] time = cur_birth.split("\\-");
            year = time[0];
            month = time[1];
            day =time[2];
            initDate(year, month, day);
        }

        blur(anchor);
        showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Builds the popup background: a dark canvas as wide as the screen and as tall as the measured
     * content, with the anchor snapshot drawn bottom-aligned, then lightened and blurred.
     */
    private void blur(View anchor) {
        anchor.buildDrawingCache();
        Bitmap bmp = anchor.getDrawingCache();

        //将弹出窗体的大小计算出来，bitmap的长度是全屏。高度当为弹出窗体的高度
        mContentView.measure(View.MeasureSpec.makeMeasureSpec(UIUtils.getScreenWidth(),View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(UIUtils.getScreenHeight(), View.MeasureSpec.AT_MOST));

        int width = UIUtils.getScreenWidth();
        int height = mContentView.getMeasuredHeight();

        Bitmap overlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        canvas.drawColor(Color.parseColor("#2a2a2a"));

        // With height 600 and a 1920-pixel snapshot, the draw starts at y -1320, so only the
        // lowest 600 rows, those behind the popup, land on the canvas.
        canvas.drawBitmap(bmp, 0, height - bmp.getHeight(), null);
        bmp.recycle();

        // ADD mode lightens each pixel slightly before the blur.
        canvas.drawColor(Color.parseColor("#1affffff"), PorterDuff.Mode.ADD);
        overlay = FastBlurUtil.createBlurBitmapSync(overlay);

        setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), overlay));
        anchor.destroyDrawingCache();
    }

    /**
     * 向监听者通知生日改变
     */
    public interface IBirthdaySaveListener {
        /**
         * Receives the date in the same hyphen-joined form that show parses.
         */
        void onBirthdaySaved(String birthday);
    }

    /**
     * Holds one listener; with none set, save just closes the popup.
     */
    public void setSaveBirthdayListener(IBirthdaySaveListener listener) {
        this.mListener = listener;
    }
}
