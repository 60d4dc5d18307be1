package com.norsano.ui.reminder.window.adapter;

import com.norsano.ui.reminder.window.RingParam;

import java.util.List;

/**
 * 手机铃声列表；行是可勾选的 (CheckedTextView)，由 ListView 的单选状态勾选
 */
public class MobileRingListAdapter extends RingListAdapter
{
	public MobileRingListAdapter(List<RingParam> list)
	{
		super(list);
	}

	@Override
	protected String getTitle(int position)
	{
		return ((RingParam) getItem(position)).getTitle();
	}
}
