/*
 * Popup listing the device's built-in ringtones for a reminder. On load, getRing queries
 * MediaStore's internal audio for ringtone rows sorted by title key. It builds a RingParam with
 * title and content URI for each row and remembers the row whose title equals ringTitle, which the
 * list then marks as checked. Tapping a row sends that ringtone's URI string to the
 * IAddReminderSetting callback and closes the popup. The background is a blurred snapshot of the
 * parent, 176dp tall.
 */
package com.norsano.ui.reminder.window;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norsano.R;
import com.norsano.ui.base.CommonPopupWindow;
import com.norsano.ui.reminder.IAddReminderSetting;
import com.norsano.ui.reminder.window.adapter.MobileRingListAdapter;
import com.norsano.utils.FastBlurUtil;
import com.norsano.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class MobileRingPopupWindow extends CommonPopupWindow implements
		AdapterView.OnItemClickListener
{

	private LinearLayout mContentView;
	private ListView mListView;
	private MobileRingListAdapter mAdapter;
	private List<String> mList = new ArrayList<String>();
	/**
	 * List position i matches element i here, which onItemClick relies on to pick the URI.
	 */
	private List<RingParam> mRingList = new ArrayList<RingParam>();

	private Context mContext;
	/**
	 * Stays 0, the first row, when no title matches ringTitle.
	 */
	private int curSelectedIndex = 0;

	private IAddReminderSetting reminderSetting;

	private String ringTitle;

	private View parent;

	public MobileRingPopupWindow(Context context, View parent)
	{
		super(context, parent);
		mContext = context;
		this.parent = parent;
	}

	/**
	 * Must be set to a non-null value before the content loads, because getRing calls equals on it
	 * for every row.
	 */
	public void setRingTitle(String ringTitle)
	{
		this.ringTitle = ringTitle;
	}

	@Override
	public View loadContentView()
	{
		mContentView = (LinearLayout) LayoutInflater.from(mContext).inflate(
				R.layout.mobile_ring_list_win, null);

		mListView = (ListView) mContentView
				.findViewById(R.id.mobile_ring_listview);
		// getRing must run before the adapter is built, so that mRingList and curSelectedIndex are
		// already filled.
		getRing();

		mAdapter = new MobileRingListAdapter(mRingList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setItemChecked(curSelectedIndex, true);
		blur();
		return mContentView;
	}

	private void getRing()
	{
		// 查询系统内置的铃声，得到一个游标
		ContentResolver mResolver = mContext.getContentResolver();
		// The selection keeps only rows whose IS_RINGTONE column is not "0", and "title_key"
		// orders them by normalized title.
		Cursor cursor = mResolver.query(
				MediaStore.Audio.Media.INTERNAL_CONTENT_URI, null,
				MediaStore.Audio.Media.IS_RINGTONE + " != ?",
				new String[] { "0" }, "title_key");
		// 再去取，使用cursor的循环来取

		for (int i = 0; i < cursor.getCount(); i++)
		{
			// The loop runs exactly getCount times, so moveToNext moves onto each row once and
			// never past the end.
			cursor.moveToNext();
			// 歌曲ID:
			long id = cursor.getLong(cursor
					.getColumnIndex(MediaStore.Audio.Media._ID));
			// 歌曲名
			String title = cursor.getString(cursor
					.getColumnIndex(MediaStore.Audio.Media.TITLE));
			cursor.getString(cursor
					.getColumnIndex(MediaStore.Audio.Media.DATA));
			cursor.getString(cursor
					.getColumnIndex(MediaStore.Audio.Media.IS_RINGTONE));

			RingParam param = new RingParam();
			param.setTitle(title);

			Uri ringtoneUri = Uri.withAppendedPath(
					MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
					String.valueOf(id));
			param.setRingUri(ringtoneUri.toString());
			if (ringTitle.equals(title))
			{
				// If several rows share the title, the last one wins, because later matches
				// overwrite the index.
				curSelectedIndex = i;
			}
			mRingList.add(param);
		}
		cursor.close();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		if (reminderSetting != null)
		{
			reminderSetting.complementSetting(mRingList.get(position)
					.getRingUri());
		}
		dismiss();
	}

	public void setReminderSetting(IAddReminderSetting reminderSetting)
	{
		this.reminderSetting = reminderSetting;
	}

	private void blur()
	{
		parent.buildDrawingCache();
		Bitmap bmp = parent.getDrawingCache();
		int width = UIUtils.getScreenWidth();
		// The strip is the bottom 176dp of the parent snapshot; the steps match the blur in
		// CustomRepeatPopupWindow.
		int height = UIUtils.dip2px(mContext, 176);
		Bitmap overlay = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(overlay);
		canvas.drawColor(Color.parseColor("#2a2a2a"));
		canvas.drawBitmap(bmp, 0, -(bmp.getHeight() - height), null);
		bmp.recycle();
		canvas.drawColor(Color.parseColor("#1affffff"), PorterDuff.Mode.ADD);
		overlay = FastBlurUtil.createBlurBitmapSync(overlay);
		mContentView.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(),
				overlay));
		parent.destroyDrawingCache();
	}

}
