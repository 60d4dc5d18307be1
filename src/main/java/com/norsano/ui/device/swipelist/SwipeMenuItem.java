package com.norsano.ui.device.swipelist;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 菜单项: 背景, 文字 (颜色, 字号 sp) 和宽度 (px)
 */
public class SwipeMenuItem {

	private Context mContext;
	private Drawable mBackground;
	private String mTitle;
	private int mTitleColor;
	private int mTitleSize;
	private int mWidth;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	public Drawable getBackground() {
		return mBackground;
	}

	public void setBackground(Drawable background) {
		mBackground = background;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(int resId) {
		mTitle = mContext.getString(resId);
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public int getTitleColor() {
		return mTitleColor;
	}

	public void setTitleColor(int color) {
		mTitleColor = color;
	}

	public int getTitleSize() {
		return mTitleSize;
	}

	public void setTitleSize(int size) {
		mTitleSize = size;
	}

	public int getWidth() {
		return mWidth;
	}

	public void setWidth(int width) {
		mWidth = width;
	}
}
