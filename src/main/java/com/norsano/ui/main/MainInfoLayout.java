package com.norsano.ui.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.norsano.model.IDataInfo;
import com.norsano.model.MeasureInfo;
import com.norsano.utils.UIUtils;

/**
 * Scroll list of data rows, one per data type. MainContentView forwards real and synthetic touch
 * sequences into it and reads isTouching to decide who owns a drag.
 */
public class MainInfoLayout extends ScrollView {

	/** set mIsTouching = true on action down, set mIsTouching = false on action up */
	private boolean mIsTouching;
	
	private LinearLayout mLinearLayout;
	private View.OnClickListener mItemClickListener;
	
	public MainInfoLayout(Context context) {
		super(context);
		
		this.initView();
	}
	
	public MainInfoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.initView();
	}
	
	private void initView() {
		this.setVerticalScrollBarEnabled(false);
		
		mLinearLayout = new LinearLayout(this.getContext());
		mLinearLayout.setOrientation(LinearLayout.VERTICAL);
		this.addView(mLinearLayout);
	}
 	
	/**
	 * Sets the listener on the rows, not on the scroll view itself: on the existing rows and on
	 * those that setData builds later.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		mItemClickListener = l;
		for(int i=0; i<mLinearLayout.getChildCount(); i++) {
			mLinearLayout.getChildAt(i).setOnClickListener(l);
		}
	}
	
	public void setData(MeasureInfo info){
		// Rebuilds every row, each 75 units tall. Body and scale measurements use different type
		// lists.
		mLinearLayout.removeAllViews();
		IDataInfo.DataType [] types;
		if(info.isBody()){
			types = MeasureInfo.getBodyDataTypes();
		}else{
			types = MeasureInfo.getScaleDataTypes();
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, UIUtils.dip2px(this.getContext(), 75.0f));
		for(int i=0; i<types.length; i++){
			MainInfoItemView infoItemView = new MainInfoItemView(this.getContext());
			infoItemView.setData(info, types[i]);
			// setOnClickListener(null) would make the row clickable all the same
			if (mItemClickListener != null) {
				infoItemView.setOnClickListener(mItemClickListener);
			}
			mLinearLayout.addView(infoItemView,lp);
		}
	}
	
	/**
	 * set mIsTouching = true on action down, set mIsTouching = false on action up
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Tracks whether a gesture is in progress, including synthetic DOWN/UP sent by the parent.
		// CANCEL ends it too.
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mIsTouching = true;
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				mIsTouching = false;
				break;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A disabled list consumes no touches, so they fall through to the parent.
		if(!this.isEnabled()) {
			return false;
		} else {
			return super.onTouchEvent(ev);
		}
	}
	
	public boolean isTouching() {
		return mIsTouching;
	}
}
