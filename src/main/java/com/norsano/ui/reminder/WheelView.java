package com.norsano.ui.reminder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norsano.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器: 选中项上下各显示 offset 项, 停止滚动时对齐到最近的一项,
 * 选中项变化时回调 wheelSelect(位置, 内容). setSelection 不回调.
 */
public class WheelView extends ScrollView {

	public interface OnWheelPickerListener {
		void wheelSelect(int position, String item);
	}

	private static final int SETTLE_DELAY = 50;

	private LinearLayout mContainer;
	private List<String> mItems = new ArrayList<String>();
	private int mOffset = 1;
	private int mItemHeight;
	private int mSelectedIndex;
	private int mLastScrollY = -1;
	private boolean mTouching;
	private boolean mScrollPending;
	private OnWheelPickerListener mListener;
	private Paint mLinePaint = new Paint();

	private Runnable mSettleTask = new Runnable() {

		@Override
		public void run() {
			if (mTouching) {
				return;
			}
			if (getScrollY() != mLastScrollY) {
				// 仍在滚动
				mLastScrollY = getScrollY();
				postDelayed(this, SETTLE_DELAY);
				return;
			}
			settle();
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		setOverScrollMode(OVER_SCROLL_NEVER);
		mItemHeight = UIUtils.dip2px(context, 40);
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.VERTICAL);
		addView(mContainer);
		mLinePaint.setColor(Color.parseColor("#24ceaa"));
		mLinePaint.setStrokeWidth(UIUtils.dip2px(context, 1));
	}

	public void setOffset(int offset) {
		mOffset = offset;
		refreshItems();
	}

	public void setItems(List<String> items) {
		mItems = new ArrayList<String>(items);
		if (mSelectedIndex >= mItems.size()) {
			mSelectedIndex = Math.max(0, mItems.size() - 1);
		}
		refreshItems();
	}

	public void setSelection(int position) {
		mSelectedIndex = position;
		updateItemViews();
		// 布局后才能滚到位, 见 onLayout
		mScrollPending = true;
		requestLayout();
	}

	public void setOnWheelPickerListener(OnWheelPickerListener listener) {
		mListener = listener;
	}

	// 上下各 offset 个空白项, 中间为内容项
	private void refreshItems() {
		mContainer.removeAllViews();
		for (int i = -mOffset; i < mItems.size() + mOffset; i++) {
			TextView view = new TextView(getContext());
			view.setGravity(Gravity.CENTER);
			view.setTextColor(Color.WHITE);
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			view.setText(i >= 0 && i < mItems.size() ? mItems.get(i) : "");
			mContainer.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, mItemHeight);
		}
		updateItemViews();
		requestLayout();
	}

	private void updateItemViews() {
		for (int i = 0; i < mContainer.getChildCount(); i++) {
			mContainer.getChildAt(i).setAlpha(i - mOffset == mSelectedIndex ? 1f : 0.4f);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(mItemHeight * (mOffset * 2 + 1), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mScrollPending) {
			mScrollPending = false;
			scrollTo(0, mSelectedIndex * mItemHeight);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		removeCallbacks(mSettleTask);
		mLastScrollY = t;
		postDelayed(mSettleTask, SETTLE_DELAY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		mTouching = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
		if (!mTouching) {
			removeCallbacks(mSettleTask);
			mLastScrollY = getScrollY();
			postDelayed(mSettleTask, SETTLE_DELAY);
		}
		return super.onTouchEvent(ev);
	}

	// 对齐到最近的一项, 选中项变化时回调
	private void settle() {
		if (mItems.isEmpty() || mScrollPending) {
			return;
		}
		int index = Math.min(mItems.size() - 1, Math.max(0, Math.round((float) getScrollY() / mItemHeight)));
		if (getScrollY() != index * mItemHeight) {
			smoothScrollTo(0, index * mItemHeight);
		}
		if (index != mSelectedIndex) {
			mSelectedIndex = index;
			updateItemViews();
			if (mListener != null) {
				mListener.wheelSelect(index, mItems.get(index));
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// 选中框上下两条线
		float top = getScrollY() + mOffset * mItemHeight;
		canvas.drawLine(0, top, getWidth(), top, mLinePaint);
		canvas.drawLine(0, top + mItemHeight, getWidth(), top + mItemHeight, mLinePaint);
	}
}
