/*
 * Shows a splash screen with a bubble animation, then sends the user to the next screen. init
 * builds twelve bubble views and three animators for each one, and startAnim plays them all
 * together and removes the bubbles when they finish. A tap on either button first checks the
 * stored credentials. When both are present, it logs in through the cloud account manager, saves
 * the account and fetches the user list through NetworkManager, and the callbacks then pick the
 * main, personal-data or login screen. Otherwise the tapped button opens register or login, and
 * each navigation method finishes this activity.
 */
package com.norsano;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.ProgressCallback;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACUserInfo;
import com.bradalin.utils.LogUtil;
import com.norsano.constains.IFitScaleConstains;
import com.norsano.data.db.DBManager;
import com.norsano.data.db.DeviceTableManager;
import com.norsano.data.network.NetworkManager;
import com.norsano.model.AccountInfo;
import com.norsano.model.Device;
import com.norsano.model.MeasureInfo;
import com.norsano.setting.IFitScaleSettings;
import com.norsano.ui.BoundDeviceActivity;
import com.norsano.ui.base.BaseActivity;
import com.norsano.ui.login.LoginActivity;
import com.norsano.ui.login.RegisterActivity;
import com.norsano.ui.main.MainActivity;
import com.norsano.ui.personal.PersonalDataActivity;
import com.norsano.utils.ButtonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseActivity implements View.OnClickListener,
		NetworkManager.IGetUserListListener, NetworkManager.IGetAllMeasureDataListener {

	/**
	 * Holds three animators per bubble, in the order translationX, translationY, alpha. init fills
	 * it before startAnim hands the whole list to one AnimatorSet, so init must run first.
	 */
	private ArrayList<Animator> animators = new ArrayList<Animator>();
	private ImageButton firstButton, loginButton;
	private FrameLayout mBubbleContainer;
	/**
	 * Pixel diameters of the twelve bubbles, indexed by bubble number. They are converted from dp,
	 * so a bubble has the same physical size at any screen density.
	 */
	private int[] size;

	private float[][] ptX = {
			{ -150f, 150f, 10f, -200f, 60f, -70f },
			{ -270f, 250f, 200f, -290f, 260f, -320f } };

	private float[][] ptY = {
			{ -80f, -50f, -50f, 40f, 10f, 30f },
			{ -125f, 100f, -120f, 100f, 80f, 10f } };
	/**
	 * Rows are keyframes 1 to 3 and columns are bubbles; each alpha animation starts at 0 before
	 * reaching these values.
	 */
	private float[][] alpha;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		setBackgroundColor(Color.parseColor("#2a2a2a"));
		// findViews must run before init, because init sets listeners on the buttons and adds
		// views to the container. init must run before startAnim, because it fills animators.
		findViews();
		init();
		startAnim();
	}

	private void findViews() {
		firstButton = (ImageButton) findViewById(R.id.first);
		loginButton = (ImageButton) findViewById(R.id.login);
		mBubbleContainer = (FrameLayout) findViewById(R.id.bubble_container);
	}

	private void init() {
		firstButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		
		size = new int[] { dp2px(24), dp2px(26), dp2px(28), dp2px(34),
				dp2px(36), dp2px(39), dp2px(40), dp2px(42), dp2px(44),
				dp2px(48), dp2px(49), dp2px(52) };

		// Column i gives bubble i's offsets from the container centre at the three keyframes that
		// follow the start at 0. These are raw pixels, not converted from dp. For bubble 3 the X
		// path is 0 → 150 → 270 → 270.
		ptX = new float[][] {
				{ 0f, 10f, -60f, 150f, -160f, -40f, 0f, 20f, -70f, 100f, -80f,0f },
				{ 0f, 20f, -150f, 270f, -320f, -90f, 0f, 30f, -120f, 180f, -190f, -100f },
				{ 0f, 40f, -290f, 270f, 0f, -170f, 44f, 190f, -190f, 270f, -300f, -100f }};

		ptY = new float[][] {
				{ 0f, -40f, -35f, -60f, -70f, 15f, 0f,-20f, -80f, 16f, 20f, 0f },
				{ 0f, -90f, -65f, -130f, -140f, 30f, 0f, -25f, -120f, 32f, 40f, -80f },
				{ -80f, -140f, -99f, -130f, 0f, 45f, 44f, -120f, -170f, 64f, 60f, -80f }};

		alpha = new float[][] {
				{ 0, 1f, 0.8f, 1f, 1f, 0.6f, 0f,0f, 0.3f, 0.7f, 0.4f, 1f },
				{ 1f, 0.6f, 0.4f, 0f, 0f,  0.9f, 1f,1f, 0.8f, 0.4f, 0.9f, 0f },
				{0.2f, 0.1f, 0.1f, 0f, 0f, 0.3f, 0.2f, 0.1f, 0.3f, 0.2f, 0.1f, 0f}};

		// The bound 12 must match the length of size and of every row in ptX, ptY and alpha, or
		// the indexing below throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < 12; i++) {
			ImageView bubble = new ImageView(this);
			bubble.setImageResource(R.drawable.bubble);
			bubble.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			// Gravity.CENTER starts every bubble at the container centre, so the translations are
			// measured from that point.
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(size[i], size[i], Gravity.CENTER);
			bubble.setLayoutParams(param);
			mBubbleContainer.addView(bubble);
			ObjectAnimator transXAnimator = ObjectAnimator.ofFloat(bubble,
					"translationX", 0, ptX[0][i], ptX[1][i], ptX[2][i]);
			ObjectAnimator transYAnimator = ObjectAnimator.ofFloat(bubble,
					"translationY", 0, ptY[0][i], ptY[1][i], ptY[2][i]);

			ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(bubble,
					"alpha", 0, alpha[0][i], alpha[1][i], alpha[2][i]);

			animators.add(transXAnimator);
			animators.add(transYAnimator);
			animators.add(alphaAnimator);
		}
	}

	private void startAnim() {
		AnimatorSet set = new AnimatorSet();
		set.playTogether(animators);
		// The set's duration and interpolator override those of each child, so all bubbles move in
		// step and reach their last keyframe together after 1400 ms.
		set.setDuration(1400);
		set.setInterpolator(new AccelerateDecelerateInterpolator());
		set.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// AnimatorSet also calls onAnimationEnd after a cancel, so the bubble views are
				// removed in both cases instead of staying on screen at their final alpha.
				animatorEnd();
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

		});

		set.start();
	}

	private void animatorStart() {

	}

	private void animatorEnd() {
		mBubbleContainer.removeAllViews();
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		// Taps that ButtonUtils reports as a fast double click on the same view are ignored, so
		// navigation does not start twice.
		if (!ButtonUtils.isFastDoubleClick(vId)) {
			String userName = IFitScaleSettings.Login
					.getString("LAST_LOGIN_USER_NAME");
			String password = IFitScaleSettings.Login
					.getString("LAST_LOGIN_PASSWORD");
			// Stored credentials take priority over which button was pressed: with a saved
			// username and password, either button starts auto login.
			if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
				tryAutoLogin();
			} else if (vId == R.id.first) {
				gotoRegister();
			} else if (vId == R.id.login) {
				gotoLogin();
			}
		}
	}

	private void tryAutoLogin() {
		String userName = IFitScaleSettings.Login
				.getString("LAST_LOGIN_USER_NAME");
		String password = IFitScaleSettings.Login
				.getString("LAST_LOGIN_PASSWORD");
		Log.e("miaoyu", "tryAutoLogin userName = " + userName);
		// The credentials are read again here, and if either is empty the user goes straight to
		// the login screen.
		if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
			AC.accountMgr().login(userName, password,
					new PayloadCallback<ACUserInfo>() {
						@Override
						public void success(ACUserInfo accountInfo) {
							// The account must be saved before the user list is handled, because
							// checkHeadPortrait reads the account id from AccountInfo.
							AccountInfo.getInstance().saveAccountInfo(
									accountInfo);
							getUserList();
						}

						@Override
						public void error(ACException e) {
							// Any login error sends the user to the login screen, where the
							// credentials can be entered by hand.
							gotoLogin();
						}

					});
		} else {
			gotoLogin();
		}
	}

	protected void gotoLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		// SINGLE_TOP with CLEAR_TOP reuses an existing instance of the target and removes the
		// activities above it, and finish drops the splash from the back stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	protected void gotoMain() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	protected void gotoRegister() {
		Intent intent = new Intent(this, RegisterActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * Network
	 */
	private void getUserList() {
		// This activity is the listener, so the result arrives in onQueryUserListSuccess or
		// onQueryUserListFailed.
		NetworkManager.getInstance().getAllUsers(this);
	}

	@Override
	public void onQueryUserListSuccess(List<AccountInfo.UserInfo> userList) {
		// A null or empty list means no user profile exists yet, so the personal-data screen
		// opens. Otherwise the main screen opens if a device is stored locally or any user has a
		// cached latest measurement. Only when neither holds are the latest measurements fetched
		// from the network first.
		if (userList != null && userList.size() > 0) {
			AccountInfo.getInstance().saveUserList(userList);
			// Portrait downloads run asynchronously and are not awaited, so navigation can happen
			// before they finish.
			checkHeadPortrait(userList);
			List<Device> deviceList = ((DeviceTableManager) DBManager.getInstance(this).getTableManager("deviceTable")).queryAllDevice();
			if (deviceList != null && deviceList.size() > 0) {
				gotoMain();
			} else if(hasLocalData(userList)){
				gotoMain();
			} else {
				NetworkManager.getInstance().getAllLatestMeasureData(this);
			}
		} else {
			editUserInfo();
		}
	}

	@Override
	public void onQueryUserListFailed(ACException e) {
		gotoLogin();
	}

	/**
	 * Returns true at the first user with a latest measurement in shared preferences; an empty
	 * list yields false.
	 */
	private boolean hasLocalData(List<AccountInfo.UserInfo> userList) {
		boolean hasLocalData = false;
		for(AccountInfo.UserInfo userInfo : userList) {
			MeasureInfo measureInfo = MeasureInfo.getLatestMeasureInfoFromSharePreference(userInfo.getUserId());
			if(measureInfo != null) {
				hasLocalData = true;
				break;
			}
		}
		return hasLocalData;
	}
	
	@Override
	public void onQueryAllMeasureDataSuccess(List<MeasureInfo> dataList) {
		// Both branches open the main screen, so the fetch result only delays navigation until the
		// request completes.
		if(dataList == null || dataList.size() <= 0) {
			gotoMain();
		} else {
			gotoMain();
		}
	}

	@Override
	public void onQueryAllMeasureDataFailed(ACException e) {
		// A failed measurement fetch still opens the main screen, whereas a failed user list
		// returns to login.
		gotoMain();
	}

	// 检查用户头像，从网络下载
	private void checkHeadPortrait(List<AccountInfo.UserInfo> userList) {
		for(final AccountInfo.UserInfo userinfo : userList) {
			// For example, account 7 and user 3 give PORTRAIT_PATH + "73headPortrait.jpg".
			final File file = new File(IFitScaleConstains.PORTRAIT_PATH
					+ AccountInfo.getInstance().getAccountId() + userinfo.getUserId() + IFitScaleConstains.PORTRAIT_NAME);
			// An existing file is never replaced, so a new portrait URL is not downloaded while
			// the old file is present.
			if (!file.exists()) {
				if(!TextUtils.isEmpty(userinfo.getPortraitDownloadUrl())) {
					String url = userinfo.getPortraitDownloadUrl();
					AC.fileMgr().downloadFile(file, url, 0, new ProgressCallback() {
			            @Override
			            public void progress(double process) {
			            }
			        }, new VoidCallback() {
			            @Override
			            public void success() {
			            }

			            @Override
			            public void error(ACException e) {
			                LogUtil.d("ACService", e.getErrorCode() + "-->" + e.getMessage());
			                // Deleting the target after a failure keeps a partial file from
			                // passing the exists check above and blocking the next attempt.
			                file.delete();
			            }
			        });
				}
			}
		}
	}
	
	private void editUserInfo() {
		Intent intent = new Intent(this, PersonalDataActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Tags the launch with KEY_FROM set to FROM_REGISTER (1), so the target can tell where it
		// was opened from.
		intent.putExtra(IFitScaleConstains.KEY_FROM, IFitScaleConstains.FROM_REGISTER);
		startActivity(intent);
		finish();
	}
	
	private void boundDevice() {
		Intent intent = new Intent(this, BoundDeviceActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(IFitScaleConstains.KEY_FROM, IFitScaleConstains.FROM_REGISTER);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Scales by the display density and truncates to int; for example, 24 dp is 48 px at density
	 * 2.0 and 36 px at density 1.5.
	 */
	private int dp2px(int dpValue) {  
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getApplicationContext().getResources().getDisplayMetrics());  
    } 
}
