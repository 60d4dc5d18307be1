/*
 * onCreate builds the window itself: a vertical LinearLayout with a spacer the height of the
 * status bar on top and a FrameLayout below it taking the rest. Both setContentView overloads fill
 * only that FrameLayout, so subclasses must call super.onCreate before setContentView or
 * mContentLayout is still null. The language is applied before any view is inflated, and the
 * receiver registered there is removed in onDestroy.
 */
package com.norsano.ui.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.norsano.constains.IFitScaleConstains;
import com.norsano.setting.IFitScaleSettings;
import com.norsano.ui.dialog.LoadingDialog;

import java.util.Locale;

/**
 * 所有界面的基类: 内容放在状态栏高的占位条之下, 占位条的颜色可随提示条变化.
 * 带加载对话框, 收到退出登录广播时关闭界面, 收到语言切换广播时以新语言重建界面.
 */
public class BaseActivity extends Activity {

	private LinearLayout mRootLayout;
	private View mOccupyView;
	private FrameLayout mContentLayout;
	private LoadingDialog mLoadingDialog;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (IFitScaleConstains.MSG_LOG_OFF.equals(intent.getAction())) {
				handleLogOff();
			} else if (IFitScaleConstains.MSG_LANGUAGE_CHANGE.equals(intent.getAction())) {
				recreate();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before views are inflated so they pick up the chosen locale.
		applyLanguage();
		// With a translucent status bar the content reaches under it, which is why the spacer is
		// added.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		mRootLayout = new LinearLayout(this);
		mRootLayout.setOrientation(LinearLayout.VERTICAL);
		mOccupyView = new View(this);
		// The height comes from the system dimen; without it the spacer is 0 high.
		int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
		mRootLayout.addView(mOccupyView, ViewGroup.LayoutParams.MATCH_PARENT,
				id > 0 ? getResources().getDimensionPixelSize(id) : 0);
		mContentLayout = new FrameLayout(this);
		// Height 0 with weight 1 lets the content fill all the space below the spacer.
		mRootLayout.addView(mContentLayout, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		// The superclass method is used because this class's overrides put views into
		// mContentLayout.
		super.setContentView(mRootLayout);

		IntentFilter filter = new IntentFilter(IFitScaleConstains.MSG_LOG_OFF);
		filter.addAction(IFitScaleConstains.MSG_LANGUAGE_CHANGE);
		registerReceiver(mReceiver, filter);
	}

	// 按保存的语言设置界面资源 (1 = 中文, 2 = 英文)
	@SuppressWarnings("deprecation")
	private void applyLanguage() {
		int language = IFitScaleSettings.Language.getInt("LANGUAGE", -1);
		// Any other stored value, including the -1 default when unset, leaves the system locale in
		// place.
		if (language != IFitScaleConstains.LANGUAGE_CHINESE && language != IFitScaleConstains.LANGUAGE_ENGLISH) {
			return;
		}
		Configuration config = getResources().getConfiguration();
		config.locale = language == IFitScaleConstains.LANGUAGE_CHINESE ? Locale.SIMPLIFIED_CHINESE : Locale.ENGLISH;
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());
	}

	@Override
	public void setContentView(int layoutResID) {
		// Removing old views first makes a second call replace the content instead of stacking it.
		mContentLayout.removeAllViews();
		getLayoutInflater().inflate(layoutResID, mContentLayout, true);
	}

	@Override
	public void setContentView(View view) {
		mContentLayout.removeAllViews();
		mContentLayout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public void setBackgroundColor(int color) {
		mRootLayout.setBackgroundColor(color);
	}

	/**
	 * 设置内容上方占位条的颜色, 与提示条一致; TRANSPARENT 恢复为界面背景
	 */
	public void setOccupyColor(int color) {
		mOccupyView.setBackgroundColor(color);
	}

	public void startLoading(String text) {
		if (mLoadingDialog == null) {
			mLoadingDialog = new LoadingDialog(this);
		}
		// The dialog is created once and reused for later calls.
		mLoadingDialog.show(text);
	}

	public void stopLoading() {
		// Does nothing when no dialog exists or it is already hidden.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	/**
	 * 退出登录时调用, 默认关闭界面
	 */
	protected void handleLogOff() {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Dismissed before the window goes away.
		stopLoading();
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
}
