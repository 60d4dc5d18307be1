/*
 * Binds Reminder objects to list rows for ReminderActivity, showing each time in 12-hour form, its
 * repeat days as text, and an on/off switch. The list is held by reference, so changes the
 * activity makes to that same object appear after notifyDataSetChanged. In modify mode, rows show
 * delete and arrow controls instead of the switch. A switch tap saves the reminder to the reminder
 * table and starts SetAlarmService with it. A delete tap goes through a confirm dialog and
 * NetworkManager, and on success the reminder is removed locally, its alarm is cancelled and
 * ReminderActivity.refreshView is called.
 */
package com.norsano.ui.reminder;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.bradalin.service.ACException;
import com.norsano.R;
import com.norsano.data.db.DBManager;
import com.norsano.data.db.ReminderTableManager;
import com.norsano.data.network.NetworkManager;
import com.norsano.model.Reminder;
import com.norsano.ui.base.BaseTextView;
import com.norsano.ui.base.ButtonImageView;
import com.norsano.ui.base.MyDialog;
import com.norsano.ui.dialog.LoadingDialog;
import com.norsano.ui.reminder.service.SetAlarmService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ReminderListAdapter extends BaseAdapter implements NetworkManager.IDeleteReminderListener {
    /**
     * Text color for rows whose reminder is off: white with alpha 0x66 of 0xFF, about 40 percent
     * opaque. Rows that are on use opaque white.
     */
    private static final int SYNC_OFF_COLOR = Color.parseColor("#66FFFFFF");
    private static final int SYNC_ON_COLOR = Color.parseColor("#FFFFFF");
    /**
     * Week masks with the low five bits set (31) and all seven set (127).
     */
    private static final int MONDAY_TO_FRIDAY = 0x1f;
    private static final int EVERY_DAY = 0x7f;

    /**
     * The same list object the caller passes in, not a copy.
     */
    private List<Reminder> reminderList = new ArrayList<Reminder>();
    /**
     * Fixed for the life of this adapter; ReminderActivity builds a new adapter to change mode.
     */
    private boolean isModify = false;
    private Context mContext;
    /**
     * Spinner shown while a delete request started from a row's delete button is in progress.
     */
    private LoadingDialog mLoadingDialog;

	/**
	 * Row view references, cached in the row's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		public ImageView reminder_delete;
		public BaseTextView reminder_time;
		public ButtonImageView reminder_right_arrow;
		public BaseTextView reminder_time_bucket;
		public BaseTextView reminder_weekMask;
		public BaseTextView reminder_comment;
		public ButtonImageView reminder_sync;
	}

    /**
     * The context must be a ReminderActivity for a successful delete, because
     * onDeleteReminderSuccess casts it to call refreshView.
     */
    public ReminderListAdapter(Context context, List<Reminder> list, boolean isModify) {
        mContext = context;
        reminderList = list;
        this.isModify = isModify;
        mLoadingDialog = new LoadingDialog(context);
    }

    @Override
    public int getCount() {
        return reminderList.size();
    }

    @Override
    public Object getItem(int position) {
        return reminderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they shift when a reminder is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
	    // A row is inflated only when no recycled view is offered; otherwise the cached holder is
	    // reused. Every field below is rebound either way, because a recycled row may still show
	    // another reminder.
	    if (convertView == null) {
		    convertView = LayoutInflater.from(mContext).inflate(R.layout.reminder_list_item, null);
		    holder = new ViewHolder();
		    holder.reminder_delete = (ImageView) convertView.findViewById(R.id.reminder_delete_btn);
		    holder.reminder_time = (BaseTextView) convertView.findViewById(R.id.reminder_time_text);
		    holder.reminder_time_bucket = (BaseTextView) convertView.findViewById(R.id.reminder_time_bucket_text);
		    holder.reminder_weekMask = (BaseTextView) convertView.findViewById(R.id.reminder_rate_text);
		    holder.reminder_comment = (BaseTextView) convertView.findViewById(R.id.reminder_comment_text);
		    holder.reminder_sync = (ButtonImageView) convertView.findViewById(R.id.reminder_sysnc_btn);
		    holder.reminder_right_arrow = (ButtonImageView) convertView.findViewById(R.id.reminder_right_arrow_btn);
		    convertView.setTag(holder);
	    } else {
		    holder = (ViewHolder) convertView.getTag();
	    }
	
	    if (isModify) {
		    holder.reminder_delete.setVisibility(View.VISIBLE);
		    holder.reminder_right_arrow.setVisibility(View.VISIBLE);
		    holder.reminder_sync.setVisibility(View.GONE);
	    } else {
		    holder.reminder_delete.setVisibility(View.GONE);
		    holder.reminder_right_arrow.setVisibility(View.GONE);
		    holder.reminder_sync.setVisibility(View.VISIBLE);
	    }
	    Reminder reminder = reminderList.get(position);
	    // Only hour and minute go into the Calendar, so that HOUR and AM_PM can be read back; the
	    // date stays today's and is not used.
	    Calendar calendar = Calendar.getInstance();
	    calendar.set(Calendar.HOUR_OF_DAY, reminder.getHour());
	    calendar.set(Calendar.MINUTE, reminder.getMinute());
	    calendar.set(Calendar.SECOND, 0);
	    calendar.set(Calendar.MILLISECOND, 0);

	    String minutesStr;

	    // Minutes are zero-padded by hand: 5 becomes "05", while 30 stays "30".
	    if (reminder.getMinute() < 10) {
		    minutesStr = "0" + reminder.getMinute();
	    } else {
		    minutesStr = reminder.getMinute() + "";
	    }

	    // 12 小时制下 12 点显示为 12 而不是 0
	    int hour = calendar.get(Calendar.HOUR);
	    // Example: hour 13 and minute 5 give HOUR 1 and PM, shown as "1:05" with the afternoon
	    // label. Hour 0 gives HOUR 0, shown as 12 with the morning label.
	    holder.reminder_time.setText((hour == 0 ? 12 : hour) + ":" + minutesStr);
	    if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
		    holder.reminder_time_bucket.setText(mContext.getString(R.string.add_reminder_morning));
	    } else {
		    holder.reminder_time_bucket.setText(mContext.getString(R.string.add_reminder_afternoon));
	    }
	
	    holder.reminder_weekMask.setText(getWeekStr(reminder.getWeekMask()));
	    holder.reminder_comment.setText(reminder.getNote());
	
	    // 开关标记："1" 表示当前为开启状态，"0" 表示关闭状态
	    if (reminder.isOpen()) {
	    	// The tag stored under the switch's own id is what MyListener reads back to choose the
	    	// toggle direction.
	    	holder.reminder_sync.setBackgroundResource(R.drawable.switch_on);
	    	holder.reminder_sync.setTag(R.id.reminder_sysnc_btn, "1");
	    	holder.reminder_comment.setTextColor(SYNC_ON_COLOR);
		    holder.reminder_comment.setEnabled(true);
		    holder.reminder_time.setTextColor(SYNC_ON_COLOR);
		    holder.reminder_time.setEnabled(true);
		    holder.reminder_time_bucket.setTextColor(SYNC_ON_COLOR);
		    holder.reminder_time_bucket.setEnabled(true);
		    holder.reminder_weekMask.setTextColor(SYNC_ON_COLOR);
		    holder.reminder_weekMask.setEnabled(true);
	    } else {
		    holder.reminder_sync.setBackgroundResource(R.drawable.switch_off);
		    holder.reminder_sync.setTag(R.id.reminder_sysnc_btn,"0");
		    holder.reminder_comment.setTextColor(SYNC_OFF_COLOR);
		    holder.reminder_comment.setEnabled(false);
		    holder.reminder_time.setTextColor(SYNC_OFF_COLOR);
		    holder.reminder_time.setEnabled(false);
		    holder.reminder_time_bucket.setTextColor(SYNC_OFF_COLOR);
		    holder.reminder_time_bucket.setEnabled(false);
		    holder.reminder_weekMask.setTextColor(SYNC_OFF_COLOR);
		    holder.reminder_weekMask.setEnabled(false);
	    }
	
	    // New listeners on each bind capture this row's current position and holder, so a recycled
	    // view acts on the reminder it now shows.
	    holder.reminder_sync.setOnClickListener(new MyListener(position, holder));
	    holder.reminder_delete.setOnClickListener(new MyListener(position, holder));
	
	    return convertView;
    }

    /**
     * The two preset masks get fixed labels. Any other mask is checked day by day through a
     * throwaway Reminder's isXxxAlarm getters. Monday to Saturday each append their label plus "
     * ,", and Sunday appends its label plus a space; then one trailing comma is cut. Example: with
     * labels M and W, Monday and Wednesday give "M ,W ," trimmed to "M ,W ". If Sunday is included
     * the text ends in a space, so nothing is cut.
     */
    private String getWeekStr(int weekMask) {
        String str = "";
	    if (weekMask == EVERY_DAY) {
		    str = mContext.getString(R.string.add_reminder_repeat_day);
	    } else if (weekMask == MONDAY_TO_FRIDAY) {
		    str = mContext.getString(R.string.add_reminder_repeat_week);
	    } else {
		    Reminder reminder = new Reminder();
		    reminder.setWeekMask(weekMask);
		    if (reminder.isMondayAlarm()) {
			    str += mContext.getString(R.string.add_reminder_custom_monday) + " ,";
		    }
		    if (reminder.isTuesdayAlarm()) {
			    str += mContext.getString(R.string.add_reminder_custom_tuesday) + " ,";
		    }
		    if (reminder.isWednesdayAlarm()) {
			    str += mContext.getString(R.string.add_reminder_custom_wednesday) + " ,";
		    }
		    if (reminder.isThursdayAlarm()) {
			    str += mContext.getString(R.string.add_reminder_custom_thursday) + " ,";
		    }
		    if (reminder.isFridayAlarm()) {
			    str += mContext.getString(R.string.add_reminder_custom_friday) + " ,";
		    }
		    if (reminder.isSaturdayAlarm()) {
			    str += mContext.getString(R.string.add_reminder_custom_sat) + " ,";
		    }
		    if (reminder.isSundayAlarm()) {
			    str += mContext.getString(R.string.add_reminder_custom_sun) + " ";
		    }
		    if (str.lastIndexOf(",") == str.length() - 1) {
			    str = str.substring(0, str.length() - 1);
		    }
	    }
        return str;
    }

    /**
     * Title and message are joined by a newline into one message, and a touch outside cancels the
     * dialog. Confirm shows the spinner and sends the delete with this adapter as the listener,
     * looking up the reminder by position only when confirm is tapped.
     */
    private void showDeleteDialog(final int position) {
	    MyDialog.Builder builder = new MyDialog.Builder(mContext);
	    String dialogMessage = mContext.getString(R.string.reminder_delete_dialog_title) + "\n"
			    + mContext.getString(R.string.reminder_delete_dialog_message);
	    builder.setMessage(dialogMessage);
	    builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
			    dialog.dismiss();
			    mLoadingDialog.show("");
			    NetworkManager.getInstance().deleteReminder(reminderList.get(position), ReminderListAdapter.this);
		    }
	    }).setNegativeButton(R.string.cancel,
			    new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int whichButton) {
					    dialog.dismiss();
				    }
			    });
	    MyDialog dialog = builder.create();
	    dialog.setCanceledOnTouchOutside(true);
	    dialog.show();
    }

    @Override
    public void onDeleteReminderSuccess(Reminder dp) {
        mLoadingDialog.dismiss();
        reminderList.remove(dp);
        notifyDataSetChanged();
        ReminderTableManager reminderTableManager = (ReminderTableManager) DBManager.getInstance(mContext)
                .getTableManager("reminderTable");
        reminderTableManager.deleteReminder(dp);
        SetAlarmService.CancelAlarm(mContext.getApplicationContext(), Integer.valueOf(dp.id));
        ((ReminderActivity) mContext).refreshView();
    }

    @Override
    public void onDeleteReminderFailed(ACException e) {
        // On failure the reminder stays everywhere, and only a short toast reports the network
        // error.
        mLoadingDialog.dismiss();
        Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * One click handler type serves both the delete button and the switch; they are told apart by
     * view id.
     */
    private class MyListener implements View.OnClickListener {
        int mPosition;
        ViewHolder holder;

        public MyListener(int inPosition, ViewHolder holder) {
            mPosition = inPosition;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
        	// The reminder is looked up by the position captured at bind time.
        	Reminder reminder = reminderList.get(mPosition);
            switch (v.getId()) {
                case R.id.reminder_delete_btn:
                    showDeleteDialog(mPosition);
                    break;
                case R.id.reminder_sysnc_btn:
                    // Toggling flips the background, text colors, enabled state and the open flag,
                    // then saves the reminder (the table manager also sends it) and reschedules its
                    // alarm, whose copy of the reminder decides whether it rings.
                    if (v.getTag(R.id.reminder_sysnc_btn).toString().equals("0")) {
                        v.setBackgroundResource(R.drawable.switch_on);
                        v.setTag(R.id.reminder_sysnc_btn,"1");
                        holder.reminder_comment.setTextColor(SYNC_ON_COLOR);
	                    holder.reminder_comment.setEnabled(true);
	                    holder.reminder_time.setTextColor(SYNC_ON_COLOR);
	                    holder.reminder_time.setEnabled(true);
	                    holder.reminder_time_bucket.setTextColor(SYNC_ON_COLOR);
	                    holder.reminder_time_bucket.setEnabled(true);
	                    holder.reminder_weekMask.setTextColor(SYNC_ON_COLOR);
	                    holder.reminder_weekMask.setEnabled(true);
	                    reminder.setOpen(true);
                    } else {
                        v.setBackgroundResource(R.drawable.switch_off);
                        v.setTag(R.id.reminder_sysnc_btn,"0");
                        reminder.setOpen(false);
                        holder.reminder_comment.setTextColor(SYNC_OFF_COLOR);
	                    holder.reminder_comment.setEnabled(false);
	                    holder.reminder_time.setTextColor(SYNC_OFF_COLOR);
	                    holder.reminder_time.setEnabled(false);
	                    holder.reminder_time_bucket.setTextColor(SYNC_OFF_COLOR);
	                    holder.reminder_time_bucket.setEnabled(false);
	                    holder.reminder_weekMask.setTextColor(SYNC_OFF_COLOR);
	                    holder.reminder_weekMask.setEnabled(false);
                    }
                    // The table write comes after setOpen, so the stored row carries the new flag.
                    // The whole Reminder is then passed to SetAlarmService under the "Reminder"
                    // extra.
                    ReminderTableManager reminderTableManager = (ReminderTableManager) DBManager.getInstance(mContext).getTableManager("reminderTable");
	                reminderTableManager.updateReminder(reminder);
	                mContext.startService(new Intent(mContext, SetAlarmService.class).putExtra("Reminder", reminder));
                    break;
                default:
                    break;
            }
        }
    }

}
