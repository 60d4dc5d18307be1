/*
 * refresh reloads mUsers from AccountInfo at creation and on any of the four user broadcasts, and
 * the adapter reads it for each row. A row shows the nickname and the portrait file named from
 * account id, user id and PORTRAIT_NAME, or a gender drawable when that file does not load. The
 * receiver registered in onCreate is removed in onDestroy.
 */
package com.norsano.ui.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norsano.R;
import com.norsano.constains.IFitScaleConstains;
import com.norsano.model.AccountInfo;
import com.norsano.ui.base.BaseActivity;
import com.norsano.ui.personal.PersonalDataActivity;
import com.norsano.utils.BitmapUtils;

import java.util.List;

/**
 * 账户管理：列出账户下的用户及头像；添加用户打开 PersonalDataActivity(from=2)，点用户打开它(from=3)。
 * 用户增删改或切换的广播到来时刷新列表。
 */
public class AccountManageActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Null until the first refresh; the adapter reports zero rows then.
	 */
	private List<AccountInfo.UserInfo> mUsers;
	private UserAdapter mAdapter = new UserAdapter();

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every registered action reloads the whole list.
			refresh();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_manage);
		findViewById(R.id.btn_account_manage_back).setOnClickListener(this);
		// Every click other than back comes from the add row, so onClick treats it as a create
		// request.
		findViewById(R.id.layout_account_manage_add).setOnClickListener(this);
		ListView list = (ListView) findViewById(R.id.account_list);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);
		refresh();

		IntentFilter filter = new IntentFilter();
		filter.addAction(IFitScaleConstains.MSG_USER_ADD);
		filter.addAction(IFitScaleConstains.MSG_USER_INFO_CHANGE);
		filter.addAction(IFitScaleConstains.MSG_USER_DELETE);
		filter.addAction(IFitScaleConstains.MSG_USER_CHANGE);
		registerReceiver(mReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		// Matches the registration in onCreate.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private void refresh() {
		mUsers = AccountInfo.getInstance().getUserInfoList();
		// The list is replaced rather than edited, so the adapter must be told to redraw.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_account_manage_back) {
			finish();
		} else {
			Intent intent = new Intent(this, PersonalDataActivity.class);
			intent.putExtra(IFitScaleConstains.KEY_FROM, IFitScaleConstains.FROM_ACCOUNT_CREATE);
			startActivity(intent);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, PersonalDataActivity.class);
		intent.putExtra(IFitScaleConstains.KEY_FROM, IFitScaleConstains.FROM_ACCOUNT_SAVE);
		// The position indexes the current mUsers, which is what the adapter drew.
		intent.putExtra(PersonalDataActivity.USERINFO, mUsers.get(position));
		startActivity(intent);
	}

	private class UserAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// A null list counts as empty.
			return mUsers == null ? 0 : mUsers.size();
		}

		@Override
		public Object getItem(int position) {
			return mUsers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; each field below is set again so no earlier user's data
			// remains.
			if (convertView == null) {
				convertView = LayoutInflater.from(AccountManageActivity.this).inflate(R.layout.account_list_item, parent, false);
			}
			AccountInfo.UserInfo user = mUsers.get(position);
			((TextView) convertView.findViewById(R.id.accountManage_nickname)).setText(user.getNickname());
			ImageView portrait = (ImageView) convertView.findViewById(R.id.img_accountManage_portrait);
			// The portrait is read from storage each time a row is drawn.
			Bitmap bitmap = BitmapUtils.loadBitmap(IFitScaleConstains.PORTRAIT_PATH + AccountInfo.getInstance().getAccountId()
					+ user.getUserId() + IFitScaleConstains.PORTRAIT_NAME);
			if (bitmap != null) {
				portrait.setImageBitmap(bitmap);
			} else {
				// Any gender other than GENDER_MALE gets the woman drawable.
				portrait.setImageResource(user.getGender() == AccountInfo.UserInfo.GENDER_MALE ? R.drawable.head_portrait_man : R.drawable.head_portrait_woman);
			}
			return convertView;
		}
	}
}
