/*
 * Lets the user pick a reminder's time, repeat days, note and ringtone, then creates a new
 * reminder or updates the one passed in the intent through the network layer. onCreate reads any
 * passed reminder into shared fields (the wheel indices, weekMask, repeatFlag, ringUri and the
 * result labels), and onResume rebuilds the three wheels from those indices. Popup windows send
 * their choices back through IAddReminderSetting callbacks, which rewrite the same fields. On
 * save, the fields become a Reminder whose time is seconds after midnight. A network success
 * stores it locally, hands it to SetAlarmService and closes the screen, while a failure shows a
 * timed error banner.
 */
package com.norsano.ui.reminder;

import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradalin.service.ACException;
import com.norsano.R;
import com.norsano.data.db.DBManager;
import com.norsano.data.db.ReminderTableManager;
import com.norsano.data.network.NetworkManager;
import com.norsano.model.Reminder;
import com.norsano.ui.base.BaseActivity;
import com.norsano.ui.base.BaseTextView;
import com.norsano.ui.base.ButtonImageView;
import com.norsano.ui.reminder.service.SetAlarmService;
import com.norsano.ui.reminder.window.CommentPopupWindow;
import com.norsano.ui.reminder.window.CustomRepeatPopupWindow;
import com.norsano.ui.reminder.window.MobileRingPopupWindow;
import com.norsano.ui.reminder.window.RepeatPopupWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 添加定时提醒的界面
 */
public class AddReminderActivity extends BaseActivity implements View.OnClickListener, NetworkManager.ICreateReminderListener, NetworkManager.IUpdateReminderListener {
    /**要更新定时提醒的标识*/
    public static final String UPDATE_REMINDER_KEY = "updateReminder";
    /**定时提醒更新的值*/
    public static final String UPDATE_REMINDER_VALUE = "update";
    /**要更新的定时提醒的键*/
    public static final String UPDATE_REMINDER_PARAM_KEY = "updateParam";
    /**要更新的定时提醒的值*/
    public static final String UPDATE_REMINDER_PARAM_VALUE = "updateParamValue";
    //显示时间的滑动轮
    private WheelView wheelViewDay;
    private WheelView wheelViewHour;
    private WheelView wheelViewMinutes;
    /**
     * The indices hold the current wheel choices: dayIndex 0 is morning and 1 is afternoon,
     * hourIndex runs 0 to 11 and minutesIndex 0 to 59. The defaults select 7:00 in the morning
     * until an edited reminder or a wheel move replaces them.
     */
    private int dayIndex = 0;
    private int hourIndex = 7;
    private int minutesIndex = 0;
    private List<String> mDayItems = null;  //rising day
    private List<String> mHourItems = null; //rising hour
    private List<String> mMinuteItems = null; //rising minutes

    //返回按钮
    private ButtonImageView backBtn;
    //主题文本
    private BaseTextView mTitleText;
    //保存按钮
    private BaseTextView saveText;

    //提醒重复
    private RelativeLayout repeatRL;
    /**
     * Only these two masks get a fixed label, in getWeekStr and in the preset repeat callback;
     * getWeekStr spells out any other value day by day through Reminder's day checks.
     */
    private static final int MONDAY_TO_FRIDAY = 31;
    private static final int EVERY_DAY = 127;
    /**
     * weekMask is the value that gets saved, and repeatFlag is the value the repeat windows open
     * with; each path that changes one sets the other to the same number.
     */
    private int weekMask = 0;//定时提醒重复时间标识
    private int repeatFlag = 0;//选择的定时提醒重复时间标识
    //提醒内容
    private RelativeLayout commentRL;
    //手机铃响
    private RelativeLayout ringRL;
    //重复时间文本
    private BaseTextView repeatResult;
    //备注文本
    private BaseTextView commentResult;
    //铃声文本
    private BaseTextView ringResult;
    //要修改的定时提醒
    private Reminder reminder;
    /**
     * Holds the chosen ringtone, or null until one is picked or a default is found; getRingUrl
     * turns it into the saved string.
     */
    private Uri ringUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_reminder);
        prepareView();
    }

    private void prepareView(){
        backBtn = (ButtonImageView) findViewById(R.id.base_btn_back);
        backBtn.setOnClickListener(this);
        mTitleText = (BaseTextView) findViewById(R.id.base_titile);
        mTitleText.setText(R.string.add_reminder_title_txt);

        saveText = (BaseTextView) findViewById(R.id.base_right_text);
        saveText.setText(R.string.save);
        saveText.setVisibility(View.VISIBLE);
        saveText.setOnClickListener(this);

        wheelViewDay = (WheelView) findViewById(R.id.add_reminder_day);
        wheelViewHour = (WheelView) findViewById(R.id.add_reminder_hour);
        wheelViewMinutes = (WheelView) findViewById(R.id.add_reminder_minutes);

        repeatRL = (RelativeLayout) findViewById(R.id.reminder_repeat_RL);
        repeatRL.setOnClickListener(this);
        commentRL = (RelativeLayout) findViewById(R.id.reminder_comment_RL);
        commentRL.setOnClickListener(this);
        ringRL = (RelativeLayout) findViewById(R.id.reminder_mobileRing_RL);
        ringRL.setOnClickListener(this);

        repeatResult = (BaseTextView)findViewById(R.id.reminder_repeat_result);
        ringResult = (BaseTextView)findViewById(R.id.reminder_ring_text);
        commentResult = (BaseTextView)findViewById(R.id.reminder_comment_result);

        // The edit case is recognised by a serialized Reminder under UPDATE_REMINDER_PARAM_KEY,
        // but saving checks UPDATE_REMINDER_KEY separately, so an editing caller has to pass both
        // extras for the save to update rather than create.
        reminder = (Reminder)getIntent().getSerializableExtra(UPDATE_REMINDER_PARAM_KEY);
        if (reminder != null){
            // getWeekStr also writes weekMask from its argument, so the label and the mask come
            // from the same number.
            String weekMaskWeek = reminder.getWeekMask()+"";
            repeatResult.setText(getWeekStr(weekMaskWeek));
            weekMask = reminder.getWeekMask();
            repeatFlag = weekMask;

            if (reminder.getRingUrl() == null) {
                ringUri = RingtoneManager.getActualDefaultRingtoneUri(AddReminderActivity.this, RingtoneManager.TYPE_RINGTONE);
                // A phone with no default ringtone leaves the label empty.
                if (ringUri != null)
                    ringResult.setText(RingtoneManager.getRingtone(AddReminderActivity.this, ringUri).getTitle(AddReminderActivity.this));
            } else {
                // A stored ring URL is shown and reused only when its text contains content: or
                // file:. Any other stored value leaves ringUri null and the label empty, so
                // getRingUrl saves the system default instead.
                String cpRing = "content:";
                String fiRing = "file:";
                if (reminder.getRingUrl().contains(cpRing) || reminder.getRingUrl().contains(fiRing)) {
                    ringResult.setText(RingtoneManager.getRingtone(AddReminderActivity.this, Uri.parse(reminder.getRingUrl())).getTitle(AddReminderActivity.this));
                    ringUri = Uri.parse(reminder.getRingUrl());
                }
            }
            commentResult.setText(reminder.getNote());
            // Must run after the reminder field is assigned, because getTime reads the hour and
            // minute from that field.
            getTime(reminder.getTime());
        }else{
            // A new reminder starts as every day with the system default ringtone.
            repeatResult.setText(getString(R.string.add_reminder_repeat_day));
            weekMask = EVERY_DAY;
            repeatFlag = EVERY_DAY;

            ringUri = RingtoneManager.getActualDefaultRingtoneUri(AddReminderActivity.this, RingtoneManager.TYPE_RINGTONE);
            if (ringUri != null)
                ringResult.setText(RingtoneManager.getRingtone(AddReminderActivity.this, ringUri).getTitle(AddReminderActivity.this));
        }

        // The banner views are looked up here, so showErrorTip works only after prepareView has
        // run.
        mTipsLayout = (RelativeLayout) findViewById(R.id.layout_my_reminder_tips);
        mTips = (TextView) findViewById(R.id.my_reminder_tips_content);
        mTipsIcon = (ImageView) findViewById(R.id.my_reminder_tips_icon);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on every resume reapplies the current indices. Because the wheel listeners
        // keep those indices up to date, choices made before the screen left the foreground are
        // selected again on return.
        prepareData();
    }

    private void prepareData() {
        //上午、下午数据
        mDayItems = Arrays.asList(getString(R.string.add_reminder_morning), getString(R.string.add_reminder_afternoon));
        //分钟数据
        String[] minuteItem = new String[60];
        // Minutes are padded to two digits, so 5 becomes "05" plus the minute unit. Hours 0 to 11
        // are not padded, and in both lists the position equals the numeric value.
        for (int i = 0; i < 60; i++) {
            if(i < 10){
                minuteItem[i] = "0"+i+getString(R.string.minute);
            }else {
                minuteItem[i] = i+getString(R.string.minute);
            }
        }
        mMinuteItems = Arrays.asList(minuteItem);
        //小时数据
        String[] hourItem = new String[12];
        for (int i = 0; i < 12; i++) {
            hourItem[i] = i+getString(R.string.hour);
        }
        mHourItems = Arrays.asList(hourItem);

        wheelViewDay.setOffset(2);
        wheelViewDay.setItems(mDayItems);
        wheelViewDay.setSelection(dayIndex);
        // Each listener only records the position; nothing is computed from the wheels until save.
        wheelViewDay.setOnWheelPickerListener(new WheelView.OnWheelPickerListener() {
            @Override
            public void wheelSelect(int position, String content) {
                dayIndex = position;
            }
        });

        wheelViewHour.setOffset(2);
        wheelViewHour.setItems(mHourItems);
        wheelViewHour.setSelection(hourIndex);
        wheelViewHour.setOnWheelPickerListener(new WheelView.OnWheelPickerListener() {
            @Override
            public void wheelSelect(int position, String content) {
                hourIndex = position;
            }
        });

        wheelViewMinutes.setOffset(2);
        wheelViewMinutes.setItems(mMinuteItems);
        wheelViewMinutes.setSelection(minutesIndex);
        wheelViewMinutes.setOnWheelPickerListener(new WheelView.OnWheelPickerListener() {
            @Override
            public void wheelSelect(int position, String content) {
                Log.e("TAG", position+"+"+content);
                minutesIndex = position;
            }
        });
    }

    /**分别设置时分上次选择的时间*/
    private void getTime(int time){
        // Setting HOUR_OF_DAY and reading AM_PM and HOUR back splits a 24-hour time into the wheel
        // form. For example, 15:30 gives dayIndex 1, hourIndex 3 and minutesIndex 30, and 0:05
        // gives dayIndex 0, hourIndex 0 and minutesIndex 5.
        Calendar reminderTime = Calendar.getInstance();
        reminderTime.set(Calendar.HOUR_OF_DAY, reminder.getHour());
        reminderTime.set(Calendar.MINUTE, reminder.getMinute());
        reminderTime.set(Calendar.SECOND, 0);
        reminderTime.set(Calendar.MILLISECOND, 0);

        if (reminderTime.get(Calendar.AM_PM) == Calendar.AM) {
            dayIndex = 0;
        }else {
            dayIndex = 1;
        }
        hourIndex = reminderTime.get(Calendar.HOUR);
        minutesIndex = reminderTime.get(Calendar.MINUTE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //返回
            case R.id.base_btn_back:
                this.finish();
                break;
            //保存
            case R.id.base_right_text:
                // Update is chosen only when the UPDATE_REMINDER_KEY extra equals
                // UPDATE_REMINDER_VALUE; a missing or different value creates a new reminder.
                String updateFlag = getIntent().getStringExtra(UPDATE_REMINDER_KEY);
                if (updateFlag!=null && updateFlag.equals(UPDATE_REMINDER_VALUE)){
                    updateReminder();
                }else {
                    saveReminder();
                }
                break;
            //提醒重复
            case R.id.reminder_repeat_RL:
                intoRepeat();
                break;
            //提醒内容
            case R.id.reminder_comment_RL:
                intoComment();
                break;
            //手机铃声
            case R.id.reminder_mobileRing_RL:
                intoRing();
                break;
            default:
                break;
        }
    }

    /**进入选择提醒重复的时间窗口*/
    private void intoRepeat(){
        RepeatPopupWindow repeatWin = new RepeatPopupWindow(this, findViewById(R.id.add_reminder));
        repeatWin.setRepeatFlag(repeatFlag);
        repeatWin.setReminderSetting(new IAddReminderSetting() {
            @Override
            public void complementSetting(String result) {
                //此时设置界面结果为每天和每周
                repeatResult.setText(result);
                // The preset window reports only label text, so the mask is picked by comparing
                // with the every-day label; any other text is taken as Monday to Friday.
                if(result.equals(getString(R.string.add_reminder_repeat_day))){
                    weekMask = EVERY_DAY;
                    repeatFlag = EVERY_DAY;
                }else {
                    weekMask = MONDAY_TO_FRIDAY;
                    repeatFlag = MONDAY_TO_FRIDAY;
                }
            }
        });
        repeatWin.setShowCustomWin(new RepeatPopupWindow.ShowCustomRepeatWin() {
            @Override
            public void showCustomWin() {
                showCustomRepeatWin();//进入自定义重复窗口
            }
        });
        repeatWin.show();
    }

    /**进入自定义提醒重复窗口*/
    private void showCustomRepeatWin(){
        CustomRepeatPopupWindow repeat = new CustomRepeatPopupWindow(this, findViewById(R.id.add_reminder));
        repeat.setRepeat(repeatFlag);
        repeat.setReminderSetting(new IAddReminderSetting() {
            @Override
            public void complementSetting(String result) {
                refreshRepeatText(result);
            }
        });
        repeat.show();
    }

    /**重新刷新提醒重复栏目的文本内容*/
    private void refreshRepeatText(String result){
        //设置通知重复的界面
        repeatResult.setText(getWeekStr(result));
        // The custom window returns the mask as decimal text, which getWeekStr has already parsed
        // into weekMask; Integer.valueOf throws NumberFormatException on non-numeric text.
        repeatFlag = Integer.valueOf(result);
    }

    /**根据提醒时间的标识设置提醒内容在界面显示*/
    private String getWeekStr(String result){
        String str = "";
        // Side effect: weekMask takes the parsed value, and refreshRepeatText relies on this to
        // update the mask that gets saved.
        weekMask = Integer.valueOf(result);
        if(weekMask == EVERY_DAY){
            str = getString(R.string.add_reminder_repeat_day);
        }else if (weekMask == MONDAY_TO_FRIDAY){
            str = getString(R.string.add_reminder_repeat_week);
        }else {
            // A temporary Reminder is used only to run its per-day checks on the mask. Days are
            // listed Monday first, each followed by a comma.
            Reminder reminder = new Reminder();
            reminder.setWeekMask(weekMask);
            if(reminder.isMondayAlarm()){
                str += getString(R.string.add_reminder_custom_monday)+",";
            }
            if (reminder.isTuesdayAlarm()){
                str += getString(R.string.add_reminder_custom_tuesday)+",";
            }
            if (reminder.isWednesdayAlarm()){
                str += getString(R.string.add_reminder_custom_wednesday)+",";
            }
            if(reminder.isThursdayAlarm()){
                str += getString(R.string.add_reminder_custom_thursday)+",";
            }
            if (reminder.isFridayAlarm()){
                str += getString(R.string.add_reminder_custom_friday)+",";
            }
            if (reminder.isSaturdayAlarm()){
                str += getString(R.string.add_reminder_custom_sat)+",";
            }
            if (reminder.isSundayAlarm()){
                str += getString(R.string.add_reminder_custom_sun)+",";
            }

            // Drops the final comma, so "Mon,Wed," becomes "Mon,Wed"; a mask that matches no day
            // leaves an empty string.
            if(str.length() > 0 && str.lastIndexOf(",") == str.length()-1){
                 str = str.substring(0, str.length()-1);
            }
        }
        return str;
    }

    //进入提醒内容窗口
    private void intoComment(){
        CommentPopupWindow commentWin = new CommentPopupWindow(this, findViewById(R.id.add_reminder));
        // The window opens with the note currently shown, and its result replaces that label,
        // which is where both save paths read the note.
        commentWin.setComment(commentResult.getText().toString());
        commentWin.setReminderSetting(new IAddReminderSetting() {
            @Override
            public void complementSetting(String result) {
                commentResult.setText(result);
            }
        });
        commentWin.show();
    }

    private void intoRing(){
        MobileRingPopupWindow win = new MobileRingPopupWindow(AddReminderActivity.this, findViewById(R.id.add_reminder));
        win.setRingTitle(ringResult.getText().toString());
        win.setReminderSetting(new IAddReminderSetting() {
            @Override
            public void complementSetting(String result) {
                // An empty or null result keeps the previous ringtone and its label.
                if (result == null || result.equals("")){
                    return;
                }else {
                    ringUri = Uri.parse(result);
                }
                ringResult.setText(RingtoneManager.getRingtone(AddReminderActivity.this,Uri.parse(result)).getTitle(AddReminderActivity.this));
            }
        });
        win.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try{
            // Any result reaching this activity is read as a ringtone pick, whatever requestCode
            // or resultCode is. ringUri is assigned before the title lookup, so the new value is
            // kept even if that lookup throws. A null data Intent throws first and leaves ringUri
            // unchanged, and every failure is only printed.
            ringUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            ringResult.setText(RingtoneManager.getRingtone(AddReminderActivity.this, ringUri).getTitle(AddReminderActivity.this));
            Log.i("pickedUri", RingtoneManager.getRingtone(AddReminderActivity.this, ringUri).getTitle(AddReminderActivity.this));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //修改定时提醒
    private void updateReminder(){
        // Edits the reminder received in the intent in place; without one, save does nothing and
        // no loading indicator starts.
        if (reminder != null){
            reminder.note = commentResult.getText().toString() == null ? "" : commentResult.getText().toString();
            // time is seconds after midnight, and afternoon adds 12 hours. For example, afternoon,
            // hour 3, minute 30 gives 3*3600 + 43200 + 1800 = 55800.
            if(dayIndex == 0){
                reminder.time = hourIndex*3600+minutesIndex*60;
            }else {
                reminder.time = hourIndex*3600+12*3600+minutesIndex*60;
            }
            reminder.weekMask = weekMask;
            reminder.ringUrl = getRingUrl();

            // The loading indicator is stopped by the matching success or failure callback.
            startLoading("");
            NetworkManager.getInstance().updateReminder(reminder, this);
        }
    }

    private void saveReminder(){
        Reminder reminder = new Reminder();
        String code = getReminderId();
        reminder.setId(code);
        reminder.note = commentResult.getText().toString() == null ? "" : commentResult.getText().toString();
        // Only new reminders are switched on here; an update keeps the existing open state.
        reminder.open = true;
        if(dayIndex == 0){
            reminder.time = hourIndex*3600+minutesIndex*60;
        }else {
            reminder.time = hourIndex*3600+12*3600+minutesIndex*60;
        }
        reminder.weekMask = weekMask;
        reminder.ringUrl = getRingUrl();

        startLoading("");
        NetworkManager.getInstance().createReminder(reminder, this);
    }

    /**
     * The new id is the largest stored numeric id plus one, or "0" when the table is empty. For
     * example, stored ids 3, 10 and 9 sort to 3, 9, 10 and give "11". The whole table is read and
     * sorted on each save.
     */
    private String getReminderId(){
        int code = 0;
        List<Reminder> reminders = new ArrayList<>();
        ReminderTableManager db = (ReminderTableManager)DBManager.getInstance(this).getTableManager("reminderTable");
        reminders = db.queryAllReminder();
        Collections.sort(reminders, new Comparator<Reminder>() {
            @Override
            public int compare(Reminder lhs, Reminder rhs) {
                // Ids are compared as numbers ("10" after "9"), so every stored id must be numeric.
                return Integer.valueOf(lhs.getId()).compareTo(Integer.valueOf(rhs.getId()));
            }
        });
        if(reminders != null && reminders.size() > 0){
            code = Integer.valueOf(reminders.get(reminders.size()-1).getId()) + 1;
        }
        return code+"";
    }

    /**
     * Both save paths call this while building the Reminder, so the default it finds is also kept
     * for later saves from this screen.
     */
    private String getRingUrl(){
        String ringUrl = ringUri != null ? ringUri.toString() : null;
        if (ringUrl != null){
        }else {
            // With no ringtone chosen, the system default is used and also kept in ringUri. With no
            // default either the reminder keeps no ring, and its alarm looks for the default again.
            ringUri = RingtoneManager.getActualDefaultRingtoneUri(AddReminderActivity.this, RingtoneManager.TYPE_RINGTONE);
            ringUrl = ringUri != null ? ringUri.toString() : null;
        }
        return ringUrl;
    }

    @Override
    public void onUpdateReminderSuccess(Reminder reminder) {
        // The server has accepted the edit; the local table is updated to match, and
        // SetAlarmService receives the saved reminder under the "Reminder" extra.
        ReminderTableManager db = (ReminderTableManager)DBManager.getInstance(this).getTableManager("reminderTable");
        db.updateReminder(reminder);

        Intent setAlarmService = new Intent(this,SetAlarmService.class);
        setAlarmService.putExtra("Reminder", reminder);
        startService(setAlarmService);

        finish();
        stopLoading();
    }

    @Override
    public void onUpdateReminderFailed(ACException exception) {
        // The screen stays open with its edits, so the user can save again.
        stopLoading();
        showErrorTip(R.string.network_error);
    }

    @Override
    public void onCreateReminderSuccess(Reminder reminder) {
        ReminderTableManager db = (ReminderTableManager)DBManager.getInstance(this).getTableManager("reminderTable");
        // The created reminder is stored locally and passed to SetAlarmService in the same way as
        // an update.
        db.insertNewReminder(reminder);

        Intent setAlarmService = new Intent(this,SetAlarmService.class);
        setAlarmService.putExtra("Reminder", reminder);
        startService(setAlarmService);

        // The list screen is opened only when no running instance is recorded (a list that went
        // over to the guide stays recorded, finished), so the user lands on it after the first
        // reminder is created.
        if(ReminderActivity.instance == null || ReminderActivity.instance.isFinishing()){
            Intent intentReminder = new Intent(this, ReminderActivity.class);
            startActivity(intentReminder);
        }

        stopLoading();
        // A recorded guide screen is also closed, so back does not return to it.
        if (ReminderGuideActivity.instance != null){
            ReminderGuideActivity.instance.finish();
        }
        finish();
    }

    @Override
    public void onCreateReminderFailed(ACException exception) {
        stopLoading();
        showErrorTip(R.string.network_error);
    }

    private RelativeLayout mTipsLayout;
    private TextView mTips;
    private ImageView mTipsIcon;
    /**
     * Shows the red banner and gives the area set through setOccupyColor the same color. After
     * 2000 ms it hides the banner and resets that color to transparent.
     */
    private void showErrorTip(int contentId) {
        mTipsLayout.setVisibility(View.VISIBLE);
        mTipsLayout.setBackgroundColor(Color.parseColor("#a33f3f"));
        mTipsIcon.setImageResource(R.drawable.login_failed_icon);
        mTips.setText(contentId);
        setOccupyColor(Color.parseColor("#a33f3f"));
        mTipsLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTipsLayout.setVisibility(View.GONE);
                setOccupyColor(Color.TRANSPARENT);
            }
        }, 2000);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
