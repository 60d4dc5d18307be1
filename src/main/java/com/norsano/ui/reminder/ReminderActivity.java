/*
 * Shows the saved reminders in a swipe list and lets the user add reminders while fewer than three
 * exist. Tapping the modify button switches to an edit mode in which tapping a row opens it in
 * AddReminderActivity. A reminder is deleted on the server first and then removed locally. Each
 * onResume reloads the rows from the reminder table, rebuilds the adapter and swipe menu, and then
 * calls refreshView. refreshView refills the same list object the adapter holds, so the adapter
 * sees fresh rows. When no reminders are left, the screen starts ReminderGuideActivity and
 * finishes.
 */
package com.norsano.ui.reminder;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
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
import com.norsano.ui.base.MyDialog;
import com.norsano.ui.device.swipelist.SwipeMenu;
import com.norsano.ui.device.swipelist.SwipeMenuCreator;
import com.norsano.ui.device.swipelist.SwipeMenuItem;
import com.norsano.ui.device.swipelist.SwipeMenuListView;
import com.norsano.ui.reminder.service.SetAlarmService;
import com.norsano.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 提醒列表
 */
public class ReminderActivity extends BaseActivity implements
		View.OnClickListener, NetworkManager.IDeleteReminderListener {

	/**
	 * Set in onCreate so other classes can reach the running list screen; cleared in onDestroy.
	 */
	public static ReminderActivity instance = null;

	private ButtonImageView backBtn;
	private BaseTextView mTitleText;
	/**
	 * Left-hand finish text, shown in place of the back button while modify mode is on; tapping it
	 * leaves modify mode.
	 */
	private BaseTextView complementText;

	// 添加提醒时间计划按钮
	private RelativeLayout addReminderBtn;
	// 添加按钮的图标
	private ImageView addReminderBtnImg;

	/**
	 * Second right-hand button; tapping it enters modify mode, but only when at least one reminder
	 * exists.
	 */
	private ButtonImageView modifyBtn;

	private ReminderTableManager reminderTableManager;

	private SwipeMenuListView reminderListView;
	/**
	 * Shared with the adapter by reference. refreshView clears and refills this object in place,
	 * while prepareReminderData and refreshList replace it with a new query result.
	 */
	private List<Reminder> reminderList = new ArrayList<Reminder>();
	private ReminderListAdapter mAdapter;

	/**
	 * True only while modify mode is on, and only then does a row tap open the editor; every
	 * onResume resets it to false.
	 */
	private boolean mIsModify;

	private MyDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reminder);
		instance = this;
		// Only views and listeners are set up here; data loading waits for onResume, so returning
		// from the editor shows fresh rows.
		prepareView();
	}

	private void prepareView() {

		addReminderBtnImg = (ImageView) findViewById(R.id.base_right_btn);
		addReminderBtnImg.setBackgroundResource(R.drawable.add);
		addReminderBtnImg.setVisibility(View.VISIBLE);
		addReminderBtn = (RelativeLayout) findViewById(R.id.layout_base_right_btn);
		addReminderBtn.setOnClickListener(this);

		backBtn = (ButtonImageView) findViewById(R.id.base_btn_back);
		backBtn.setOnClickListener(this);

		modifyBtn = (ButtonImageView) findViewById(R.id.base_right_second_btn);
		modifyBtn.setOnClickListener(this);
		modifyBtn.setBackgroundResource(R.drawable.reminder_modify);
		modifyBtn.setVisibility(View.VISIBLE);

		mTitleText = (BaseTextView) findViewById(R.id.base_titile);
		mTitleText.setText(R.string.reminder_title_txt);

		complementText = (BaseTextView) findViewById(R.id.base_left_text);
		complementText.setText(getString(R.string.finish));
		complementText.setOnClickListener(this);

		// Views of the error tip bar, filled by showErrorTip and hidden again by
		// mHideTipsRunnable.
		mTipsLayout = (RelativeLayout) findViewById(R.id.layout_my_reminder_tips);
		mTips = (TextView) findViewById(R.id.my_reminder_tips_content);
		mTipsIcon = (ImageView) findViewById(R.id.my_reminder_tips_icon);
	}

	private RelativeLayout mTipsLayout;
	private TextView mTips;
	private ImageView mTipsIcon;

	@Override
	protected void onResume() {
		super.onResume();
		mIsModify = false;
		backBtn.setVisibility(View.VISIBLE);
		complementText.setVisibility(View.GONE);
		// Order matters here: prepareListView needs the list loaded, and refreshView uses both
		// reminderTableManager and the mAdapter built by prepareListView.
		prepareReminderData();
		prepareListView();
		refreshView();
	}

	private void prepareListView() {
		reminderListView = (SwipeMenuListView) findViewById(R.id.reminder_list);

		if (reminderList != null) {
			mAdapter = new ReminderListAdapter(ReminderActivity.this,
					reminderList, false);
			reminderListView.setAdapter(mAdapter);

			// Three reminders is the cap: at three or more the add button is disabled, and
			// refreshView also dims it.
			if (reminderList.size() >= 3) {

				addReminderBtn.setEnabled(false);
			} else {

				addReminderBtn.setEnabled(true);
			}
		}

		// Each row's swipe menu holds one red delete item 80 dp wide. The click handler ignores
		// the item index, so a menu click always opens the delete dialog for that row.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63,
						37)));
				deleteItem.setTitle(getString(R.string.delete));
				deleteItem.setTitleColor(Color.WHITE);
				deleteItem.setTitleSize(17);
				// set width
				deleteItem.setWidth(UIUtils.dip2px(ReminderActivity.this, 80));
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		reminderListView.setMenuCreator(creator);

		reminderListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				showDeleteDialog(position);
			}
		});

		reminderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Outside modify mode a row tap does nothing. In modify mode the tapped Reminder
				// goes to AddReminderActivity together with the update flag, so that screen edits
				// the reminder instead of creating one.
				if (mIsModify) {
					Intent intent = new Intent(ReminderActivity.this,
							AddReminderActivity.class);
					intent.putExtra(AddReminderActivity.UPDATE_REMINDER_KEY, AddReminderActivity.UPDATE_REMINDER_VALUE);
					intent.putExtra(AddReminderActivity.UPDATE_REMINDER_PARAM_KEY,
							reminderList.get(position));
					startActivity(intent);
				}
			}
		});
	}

	private void prepareReminderData() {
		// Loads every stored reminder through the table manager registered under "reminderTable".
		reminderTableManager = (ReminderTableManager) DBManager.getInstance(
				this).getTableManager("reminderTable");
		reminderList = reminderTableManager.queryAllReminder();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_btn_back:
			this.finish();
			break;
		case R.id.base_left_text:
			// Leaving modify mode rebuilds the adapter without edit controls; refreshView then
			// re-queries the table and updates the add button.
			refreshList(false);
			refreshView();
			break;
		case R.id.layout_base_right_btn:
			addReminder();
			break;
		case R.id.base_right_second_btn:
			if (reminderList != null && reminderList.size() > 0) {
				refreshList(true);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 添加日程
	 */
	private void addReminder() {
		// Starts the editor only while fewer than three reminders exist, or when the list is null;
		// at three or more the tap does nothing.
		if (reminderList != null && reminderList.size() < 3) {
			Intent intent = new Intent(this, AddReminderActivity.class);
			startActivity(intent);
		} else if (reminderList == null) {
			Intent intent = new Intent(this, AddReminderActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Re-queries the table, swaps the back button and the finish text for the requested mode, and
	 * rebuilds the adapter with isModify so rows show or hide their edit controls. With an empty
	 * result the old adapter stays, and mIsModify is still updated last.
	 */
	private void refreshList(boolean isModify) {

		reminderTableManager = (ReminderTableManager) DBManager.getInstance(
				getApplicationContext()).getTableManager("reminderTable");
		reminderList = reminderTableManager.queryAllReminder();
		if (isModify) {
			complementText.setVisibility(View.VISIBLE);
			backBtn.setVisibility(View.GONE);
		} else {
			complementText.setVisibility(View.GONE);
			backBtn.setVisibility(View.VISIBLE);
		}

		if (reminderList != null && reminderList.size() > 0) {
			mAdapter = new ReminderListAdapter(ReminderActivity.this,
					reminderList, isModify);
			reminderListView.setAdapter(mAdapter);
		}

		mIsModify = isModify;
	}

	/**
	 * On confirm, the reminder is looked up by position at that moment, a loading indicator
	 * starts, and NetworkManager is asked to delete it. The result arrives in
	 * onDeleteReminderSuccess or onDeleteReminderFailed, and both stop the loading indicator.
	 */
	private void showDeleteDialog(final int position) {
		MyDialog.Builder builder = new MyDialog.Builder(ReminderActivity.this);

		View view = LayoutInflater.from(ReminderActivity.this).inflate(
				R.layout.common_dialog_view, null);
		TextView mTitle = (TextView) view.findViewById(R.id.title);
		TextView mMessage = (TextView) view.findViewById(R.id.message);
		mTitle.setText(R.string.reminder_delete_dialog_title);
		mMessage.setText(R.string.reminder_delete_dialog_message);
		builder.setContentView(view);

		builder.setPositiveButton(R.string.delete,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startLoading("");
						NetworkManager.getInstance().deleteReminder(
								reminderList.get(position), ReminderActivity.this);
					}
				}).setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * Re-queries into the existing list object instead of assigning a new one, so the adapter,
	 * which holds this same object, sees the rows when notified. With 3 rows the add button is
	 * disabled and drawn at 0.4 alpha; with 2 rows it is enabled at full alpha. With 0 rows the
	 * guide screen is started and this activity finishes.
	 */
	public void refreshView() {
		reminderList.clear();
		reminderList.addAll(reminderTableManager.queryAllReminder());
		if (reminderList != null && reminderList.size() >= 3) {
			addReminderBtn.setEnabled(false);
			addReminderBtn.setAlpha(0.4f);
		} else {
			addReminderBtn.setEnabled(true);
			addReminderBtn.setAlpha(1f);
		}

		if (reminderList == null || reminderList.size() == 0) {
			Intent reminderGuideIntent = new Intent(this,
					ReminderGuideActivity.class);
			startActivity(reminderGuideIntent);
			finish();
		}

		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		// Cleared only if this object is still the published instance, so destroying an older
		// ReminderActivity does not unset a newer one.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public void onDeleteReminderSuccess(Reminder dp) {
		stopLoading();
		reminderList.remove(dp);
		mAdapter.notifyDataSetChanged();
		reminderTableManager.deleteReminder(dp);
		SetAlarmService.CancelAlarm(ReminderActivity.this, Integer.valueOf(dp.id));
		refreshView();
	}

	@Override
	public void onDeleteReminderFailed(ACException e) {
		// On failure the reminder stays in the list, the table and the alarm schedule; only the
		// tip bar reports the network error.
		stopLoading();
		showErrorTip(R.string.network_error);
	}
	
	/**
	 * Shows the tip bar with a dark red background, the failure icon and the given text, and
	 * passes the same color to setOccupyColor. It then posts mHideTipsRunnable to run 2000 ms
	 * later.
	 */
	private void showErrorTip(int contentId) {
		mTipsLayout.setVisibility(View.VISIBLE);
		mTipsLayout.setBackgroundColor(Color.parseColor("#a33f3f"));
		mTipsIcon.setImageResource(R.drawable.login_failed_icon);
		mTips.setText(contentId);
		setOccupyColor(Color.parseColor("#a33f3f"));
		mTipsLayout.postDelayed(mHideTipsRunnable, 2000);
	}

	/**
	 * Hides the tip bar and resets the occupy color to transparent, undoing what showErrorTip set.
	 */
	private Runnable mHideTipsRunnable = new Runnable() {

		@Override
		public void run() {
			mTipsLayout.setVisibility(View.GONE);
			setOccupyColor(Color.TRANSPARENT);
		}
	};
}
