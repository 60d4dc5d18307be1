package com.norsano.ui.reminder.window.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norsano.R;

import java.util.List;

/**
 * 铃声文件列表；行是可勾选的 (CheckedTextView)，由 ListView 的单选状态勾选
 */
public class RingListAdapter extends BaseAdapter
{
	private List<?> mList;

	public RingListAdapter(List<?> list)
	{
		mList = list;
	}

	@Override
	public int getCount()
	{
		return mList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ring_list_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.mRingName)).setText(getTitle(position));
		return convertView;
	}

	protected String getTitle(int position)
	{
		return String.valueOf(mList.get(position));
	}
}
