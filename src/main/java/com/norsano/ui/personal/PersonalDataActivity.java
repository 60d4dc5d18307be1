/*
 * Edits one user profile (nickname, gender, birthday, height and portrait) and sends it to the
 * server through NetworkManager. The KEY_FROM extra picks one of three modes: first user after
 * registration, adding a user, or editing an existing one. Each field dialog reports back through
 * a save callback, which writes the value into both its TextView and the working copy mUserInfo
 * and then re-checks whether the create and next-step buttons may be enabled. A portrait goes from
 * camera or album through ImageCropActivity to a temp file, which is shown and uploaded, and whose
 * download URL is then stored in mUserInfo. The network result callbacks update AccountInfo, move
 * the temp portrait to the per-user file name, and broadcast or navigate according to the mode.
 */
package com.norsano.ui.personal;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACFileInfo;
import com.norsano.R;
import com.norsano.constains.IFitScaleConstains;
import com.norsano.data.device.DeviceManager;
import com.norsano.data.network.MeasureDataManager;
import com.norsano.data.network.NetworkManager;
import com.norsano.model.AccountInfo;
import com.norsano.model.AccountInfo.UserInfo;
import com.norsano.setting.IFitScaleSettings;
import com.norsano.setting.ImageCropActivity;
import com.norsano.ui.BoundDeviceActivity;
import com.norsano.ui.base.BaseActivity;
import com.norsano.ui.base.BaseTextView;
import com.norsano.ui.base.ButtonImageView;
import com.norsano.ui.base.ButtonTextView;
import com.norsano.ui.base.CCircleImageView;
import com.norsano.ui.base.MyDialog;
import com.norsano.ui.login.LoginActivity;
import com.norsano.utils.BitmapUtils;
import com.norsano.utils.FastBlurUtil;
import com.norsano.utils.UIUtils;

import java.io.File;
import java.util.UUID;

public class PersonalDataActivity extends BaseActivity implements View.OnClickListener, DialogNickName.INickNameSaveListener,
		DialogGender.IGenderSaveListener, DialogBirthday.IBirthdaySaveListener, DialogTargetHeight.IHeightSaveListener,
		NetworkManager.IUpdateUserDataListener, NetworkManager.ICreateUserDataListener, NetworkManager.IDeleteUserDataListener {
	private Context mContext;
	/**
	 * Mode read from the KEY_FROM extra and compared against FROM_REGISTER, FROM_ACCOUNT_CREATE
	 * and FROM_ACCOUNT_SAVE. It decides which buttons initView shows and what the create and
	 * update callbacks do afterward.
	 */
	private int from;
	private DialogNickName nameWin;
	private DialogGender genderWin;
	private DialogBirthday birthdayWin;
	private DialogTargetHeight heightWin;
	public static final String USERINFO = "userinfo";
	private RelativeLayout layout_head_portrait, layout_nickName, layout_gender, layout_birthday, layout_height;
	private CCircleImageView headPortrait;
	private TextView nickName, gender, birthday, height;
	private TextView text_prompt;
	private BaseTextView title_text;
	private ButtonTextView btn_create, btn_save, next_step, btn_delete, btn_set_user;
	private ButtonImageView left_back;
	private PhotoChooseDialog mPhotoChooseDialog;
	/**
	 * Working copy that every field dialog writes into; the create, save and next-step handlers
	 * build their requests from it. In save mode it is replaced by the UserInfo passed in the
	 * intent.
	 */
	private AccountInfo.UserInfo mUserInfo = new AccountInfo.UserInfo();
	/**
	 * Holds whichever confirm dialog was built last, either the log-out prompt or the delete
	 * prompt.
	 */
	private MyDialog dialog;
	/**
	 * True until the next-step button has sent its first request; the first press creates the user
	 * and each later press sends an update instead.
	 */
	private boolean firstClick = true;
	/**
	 * Portrait URL when editing began and when save was pressed; onUpdateUserDataSuccess moves and
	 * reloads the portrait file only when they differ. Both stay null outside save mode, and
	 * TextUtils.equals treats two nulls as equal.
	 */
	private String mPortraitUrl_before, mPortraitUrl_after;
	/**
	 * Content view of the photo dialog, assigned when PhotoChooseDialog inflates its layout.
	 */
	private View mContentView;

	/**
	 * The layout must be set before initView, because initView looks up every view by id.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_data);
		mContext = this;
		initView();
	}

	// dialog for choosing photo -------------------------------------------------
	public class PhotoChooseDialog extends Dialog {
		/**
		 * Bottom sheet offering camera, album or cancel; its three buttons share mPhotoListener,
		 * which belongs to the enclosing activity.
		 */
		Context mContext;
		TextView mCamera, mAlbum, mCancel;

		public PhotoChooseDialog(Context context) {
			super(context, R.style.DialogStyle);
			mContext = context;
			initView();
		}

		private void initView() {
			// The inflated view is also stored in the activity's mContentView field.
			mContentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_photo, null);
			setContentView(mContentView);
			// Anchors the window to the bottom edge at full screen width and content height, using
			// the bottom pop animation style.
			Window window = getWindow();
			window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
			window.setWindowAnimations(R.style.BottomPopAnimation); // 添加动画
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setLayout(lp.width, lp.height);// 设置窗口大小

			mCamera = (TextView) findViewById(R.id.dialog_photo_camera);
			mAlbum = (TextView) findViewById(R.id.dialog_photo_album);
			mCancel = (TextView) findViewById(R.id.dialog_photo_cancel);
			mCamera.setOnClickListener(mPhotoListener);
			mAlbum.setOnClickListener(mPhotoListener);
			mCancel.setOnClickListener(mPhotoListener);
		}
	}

	/**
	 * Dismisses the dialog first for every button, so cancel needs nothing more. Camera and album
	 * then start picker activities whose results arrive in onActivityResult.
	 */
	private View.OnClickListener mPhotoListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mPhotoChooseDialog.dismiss();
			switch (v.getId()) {
			case R.id.dialog_photo_camera:
				takePic();
				break;
			case R.id.dialog_photo_album:
				showAlbum();
				break;

			case R.id.dialog_photo_cancel:
				mPhotoChooseDialog.dismiss();

			default:
				break;
			}
		}

	};

	// init the view -----------------------------------------------------------------
	private void initView() {
		// Wires every button and row to onClick, then sets up the screen for the mode read from
		// the intent. The intent must carry extras containing KEY_FROM.
		title_text = (BaseTextView) findViewById(R.id.personal_data_title);
		left_back = (ButtonImageView) findViewById(R.id.btn_personal_data_back);
		left_back.setOnClickListener(this);
		next_step = (ButtonTextView) findViewById(R.id.btn_nextStep);
		next_step.setOnClickListener(this);
		btn_save = (ButtonTextView) findViewById(R.id.btn_user_save);
		btn_save.setOnClickListener(this);
		btn_create = (ButtonTextView) findViewById(R.id.btn_user_create);
		btn_create.setOnClickListener(this);

		layout_head_portrait = (RelativeLayout) findViewById(R.id.layout_head_portriat);
		layout_head_portrait.setOnClickListener(this);
		layout_nickName = (RelativeLayout) findViewById(R.id.layout_nickName);
		layout_nickName.setOnClickListener(this);
		layout_gender = (RelativeLayout) findViewById(R.id.layout_gender);
		layout_gender.setOnClickListener(this);
		layout_birthday = (RelativeLayout) findViewById(R.id.layout_birthday);
		layout_birthday.setOnClickListener(this);
		layout_height = (RelativeLayout) findViewById(R.id.layout_height);
		layout_height.setOnClickListener(this);

		btn_delete = (ButtonTextView) findViewById(R.id.btn_user_delete);
		btn_delete.setOnClickListener(this);
		btn_set_user = (ButtonTextView) findViewById(R.id.btn_user_current);
		btn_set_user.setOnClickListener(this);
		headPortrait = (CCircleImageView) findViewById(R.id.img_head_portriat);
		nickName = (TextView) findViewById(R.id.tv_nackName);
		gender = (TextView) findViewById(R.id.tv_gender);
		birthday = (TextView) findViewById(R.id.tv_birthday);
		height = (TextView) findViewById(R.id.tv_height);

		text_prompt = (TextView) findViewById(R.id.personal_data_prompt_text);

		from = getIntent().getExtras().getInt(IFitScaleConstains.KEY_FROM);
		// Registration and add-user modes both start with their submit button disabled. The field
		// callbacks enable it once no row shows the not-filled text.
		if (from == IFitScaleConstains.FROM_REGISTER) { // the first time to create user
			next_step.setVisibility(View.VISIBLE);
			next_step.setEnabled(false);
			text_prompt.setVisibility(View.VISIBLE);
			btn_set_user.setVisibility(View.GONE);
			title_text.setText(R.string.personal_data_title1);
		} else if (from == IFitScaleConstains.FROM_ACCOUNT_CREATE) { // adding new user
			btn_create.setVisibility(View.VISIBLE);
			btn_create.setEnabled(false);
			btn_set_user.setVisibility(View.GONE);
			title_text.setText(R.string.personal_data_title2);
		} else if (from == IFitScaleConstains.FROM_ACCOUNT_SAVE) { // existing user
			btn_save.setVisibility(View.VISIBLE);
			btn_set_user.setVisibility(View.VISIBLE);
			mUserInfo = (AccountInfo.UserInfo) getIntent().getSerializableExtra(USERINFO);
			mPortraitUrl_before = mUserInfo.getPortraitDownloadUrl();
			title_text.setText(mUserInfo.getNickname());
			if (mUserInfo.isMainUser()) {
				btn_delete.setVisibility(View.GONE);
			} else {
				btn_delete.setVisibility(View.VISIBLE);
			}

			nickName.setText(mUserInfo.getNickname());
			// Gender is stored as 1 for man and 2 for woman; any other value leaves the gender
			// text as the layout set it.
			int sex = mUserInfo.getGender();
			if (sex == 1) {
				gender.setText(R.string.gender_man);
			} else if (sex == 2) {
				gender.setText(R.string.gender_woman);
			}

			// The per-user portrait file is PORTRAIT_PATH + account id + user id + PORTRAIT_NAME;
			// for account "a1" and user "7" the middle part is "a17". When loadBitmap returns
			// null, loadPortrait falls back to a gender default.
			Bitmap bitmap = BitmapUtils.loadBitmap(IFitScaleConstains.PORTRAIT_PATH + AccountInfo.getInstance().getAccountId()
					+ mUserInfo.getUserId() + IFitScaleConstains.PORTRAIT_NAME);
			loadPortrait(bitmap);

			birthday.setText(mUserInfo.getBirthday());
			// Height is shown with a "cm" suffix. onHeightsaved runs saved text through
			// DialogBirthday.getNumbers before parsing it.
			height.setText(String.valueOf(mUserInfo.getHeight()) + "cm");
			Log.e("PersonalData","mUserInfo.portrait=="+ mUserInfo.getPortraitDownloadUrl());

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_personal_data_back:
			// Re-reads the mode from the intent. In registration mode, leaving means logging out,
			// so a confirm dialog is shown first; in other modes the screen just finishes.
			from = getIntent().getExtras().getInt(IFitScaleConstains.KEY_FROM);
			if (from == IFitScaleConstains.FROM_REGISTER) { // first create user
				MyDialog.Builder builder = new MyDialog.Builder(this);
				builder.setMessage(R.string.log_out_prompt)
						.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Log-out clears the stored login name and password and broadcasts
								// MSG_LOG_OFF. It then opens LoginActivity with CLEAR_TOP, which
								// removes activities above an existing LoginActivity in the task.
								IFitScaleSettings.Login.setString("LAST_LOGIN_USER_NAME", "");
								IFitScaleSettings.Login.setString("LAST_LOGIN_PASSWORD", "");
								mContext.sendBroadcast(new Intent(IFitScaleConstains.MSG_LOG_OFF));
								Intent intent = new Intent(mContext, LoginActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				dialog = builder.create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			} else {
				finish();
			}
			break;

		case R.id.btn_nextStep:
			UserInfo firstUser = new UserInfo();
			// A null portrait URL is replaced with "" before the request is built, and
			// onCreateUserDataSuccess calls equals on that URL.
			if(mUserInfo.getPortraitDownloadUrl() == null){
				mUserInfo.setPortraitDownloadUrl("");
			}
			firstUser.setNickname(mUserInfo.getNickname());
			firstUser.setGender(mUserInfo.getGender());
			firstUser.setBirthday(mUserInfo.getBirthday());
			firstUser.setHeight(mUserInfo.getHeight());
			firstUser.setPortraitDownloadUrl(mUserInfo.getPortraitDownloadUrl());

			startLoading("");
			// Any later press, whether or not the first create succeeded, sends an update with
			// user id "0" instead of creating again.
			if (firstClick) {
				NetworkManager.getInstance().createUser(firstUser, this);
				firstClick = false;
			} else {
				firstUser.setUserId("0");
				NetworkManager.getInstance().updateUserInfoData(firstUser, this);
				firstClick = false;
			}
			break;
		case R.id.btn_user_save:
			// Builds the update from mUserInfo, including its user id, and records the URL being
			// saved in mPortraitUrl_after for the comparison in onUpdateUserDataSuccess.
			UserInfo savedUser = new UserInfo(mUserInfo);
			if(mUserInfo.getPortraitDownloadUrl() == null){
				mUserInfo.setPortraitDownloadUrl("");
			}
			savedUser.setUserId(mUserInfo.getUserId());
			savedUser.setNickname(mUserInfo.getNickname());
			savedUser.setGender(mUserInfo.getGender());
			savedUser.setBirthday(mUserInfo.getBirthday());
			savedUser.setHeight(mUserInfo.getHeight());
			savedUser.setPortraitDownloadUrl(mUserInfo.getPortraitDownloadUrl());
			mPortraitUrl_after = savedUser.getPortraitDownloadUrl();
			startLoading("");
			Log.e("PersonalData","userinfo3=="+savedUser.getPortraitDownloadUrl());
			NetworkManager.getInstance().updateUserInfoData(savedUser, this);

			break;

		case R.id.btn_user_create:
			// Add-user mode builds the same request as next step but always creates; the
			// server-assigned id comes back in onCreateUserDataSuccess.
			UserInfo newUser = new UserInfo();
			if(mUserInfo.getPortraitDownloadUrl() == null){
				mUserInfo.setPortraitDownloadUrl("");
			}
			newUser.setNickname(mUserInfo.getNickname());
			newUser.setGender(mUserInfo.getGender());
			newUser.setBirthday(mUserInfo.getBirthday());
			newUser.setHeight(mUserInfo.getHeight());
			Log.e("PersonalData","portraitUrl-3:"+mUserInfo.getPortraitDownloadUrl());
			newUser.setPortraitDownloadUrl(mUserInfo.getPortraitDownloadUrl());
			startLoading("");
			NetworkManager.getInstance().createUser(newUser, this);
			break;
		case R.id.layout_head_portriat:
			// The photo dialog is built on first use, reused afterward, and not shown again while
			// it is already visible.
			if (mPhotoChooseDialog == null) {
				mPhotoChooseDialog = new PhotoChooseDialog(mContext);
			}
			if (!mPhotoChooseDialog.isShowing()) {
				mPhotoChooseDialog.show();
			}
			break;
		case R.id.layout_nickName:
			// Each field dialog is built once and reused. The listener is set again on every open,
			// and the dialog opens with the row's current value.
			if (nameWin == null) {
				nameWin = new DialogNickName(mContext);
			}

			nameWin.setNickNameSaveListener(this);
			if (!nameWin.isShowing()) {
				nameWin.show(findViewById(R.id.layout_personal_data), mUserInfo.getNickname());
			}
			break;
		case R.id.layout_gender:
			if (genderWin == null) {
				genderWin = new DialogGender(mContext);
			}
			genderWin.setGenderSaveListener(this);
			if (!genderWin.isShowing()) {
				// Gender, birthday and height dialogs receive the displayed text, so an empty row
				// passes the not-filled string.
				genderWin.show(findViewById(R.id.layout_personal_data), gender.getText().toString());
			}
			break;
		case R.id.layout_birthday:
			if (birthdayWin == null) {
				birthdayWin = new DialogBirthday(mContext);
			}
			birthdayWin.setSaveBirthdayListener(this);
			if (!birthdayWin.isShowing()) {
				birthdayWin.show(findViewById(R.id.layout_personal_data), birthday.getText().toString());
			}
			break;
		case R.id.layout_height:
			if (heightWin == null) {
				heightWin = new DialogTargetHeight(mContext);
			}
			heightWin.setHeightSavedListener(this);
			if (!heightWin.isShowing()) {
				heightWin.show(findViewById(R.id.layout_personal_data), height.getText().toString());
			}
			break;

		case R.id.btn_user_current:
			Toast.makeText(this, getString(R.string.change_user), Toast.LENGTH_LONG).show();
			// Only when the chosen user differs from the current one does this save the new
			// current user and refresh measure data and the device profile. The screen closes
			// either way.
			String userId = AccountInfo.getInstance().getCurrentUserId();
			if (!userId.equals(mUserInfo.getUserId())) {
				AccountInfo.getInstance().saveCurrentUser(mUserInfo.getUserId());
				MeasureDataManager.getInstance(this).changeUser();
				DeviceManager.getInstance(this).setProfile();
			}
			finish();
			break;

		case R.id.btn_user_delete:
			showUserDeleteDialog();
			break;

		default:
			break;
		}
	}

	/**
	 * Updates the cached account, then moves the temp portrait to the per-user file only if the
	 * URL changed during editing. Registration mode goes on to BoundDeviceActivity and keeps this
	 * screen in the back stack. Other modes broadcast MSG_USER_INFO_CHANGE with the user id and
	 * close. The success toast shows in both cases.
	 */
	@Override
	public void onUpdateUserDataSuccess(UserInfo userInfo) {
		
		AccountInfo accountInfo = AccountInfo.getInstance();
		accountInfo.updateUser(userInfo);
		if (!TextUtils.equals(mPortraitUrl_before, mPortraitUrl_after)) {
			BitmapUtils.renameFile(IFitScaleConstains.PORTRAIT_PATH + IFitScaleConstains.TEMP_PORTRAIT_NAME,
					IFitScaleConstains.PORTRAIT_PATH + accountInfo.getAccountId()
					+ userInfo.getUserId() + IFitScaleConstains.PORTRAIT_NAME);
			Bitmap bitmap = BitmapUtils.loadBitmap(IFitScaleConstains.PORTRAIT_PATH + accountInfo.getAccountId()
					+ userInfo.getUserId() + IFitScaleConstains.PORTRAIT_NAME);
			loadPortrait(bitmap);
		} 
		if (from == IFitScaleConstains.FROM_REGISTER) { // first create user
			Intent intent = new Intent(this, BoundDeviceActivity.class);
			intent.putExtra(IFitScaleConstains.KEY_FROM, IFitScaleConstains.FROM_REGISTER);
			startActivity(intent);
			stopLoading();
		} else {
			Intent intent = new Intent(IFitScaleConstains.MSG_USER_INFO_CHANGE);
			intent.putExtra("userId", userInfo.getUserId());
			sendBroadcast(intent);
			stopLoading();
			finish();
		}
		Toast.makeText(mContext, R.string.modify_user_success, Toast.LENGTH_SHORT).show();

	}

	/**
	 * Leaves all edits in place so the request can be sent again.
	 */
	@Override
	public void onUpdateUserDataFailed(ACException e) {
		Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
		stopLoading();
	}

	/**
	 * Stores the server-assigned id on mUserInfo and adds the user to AccountInfo. A non-empty
	 * portrait URL means a portrait was uploaded, so the temp file is renamed to PORTRAIT_PATH +
	 * account id + new id + PORTRAIT_NAME and shown.
	 */
	@Override
	public void onCreateUserDataSuccess(UserInfo userInfo) {
		AccountInfo accountInfo = AccountInfo.getInstance();
		accountInfo.addUser(userInfo);
		mUserInfo.setUserId(userInfo.getUserId());

		if (!mUserInfo.getPortraitDownloadUrl().equals("")) {
			BitmapUtils.renameFile(IFitScaleConstains.PORTRAIT_PATH + IFitScaleConstains.TEMP_PORTRAIT_NAME,
					IFitScaleConstains.PORTRAIT_PATH + accountInfo.getAccountId()
					+ userInfo.getUserId() + IFitScaleConstains.PORTRAIT_NAME);
			Bitmap bitmap = BitmapUtils.loadBitmap(IFitScaleConstains.PORTRAIT_PATH + accountInfo.getAccountId()
					+ userInfo.getUserId() + IFitScaleConstains.PORTRAIT_NAME);
			loadPortrait(bitmap);
		}
		// Registration moves on to device binding and closes. Add-user broadcasts MSG_USER_ADD
		// with the full UserInfo and closes.
		if (from == IFitScaleConstains.FROM_REGISTER) { // first create user
			Intent intent = new Intent(this, BoundDeviceActivity.class);
			intent.putExtra(IFitScaleConstains.KEY_FROM, IFitScaleConstains.FROM_REGISTER);
			startActivity(intent);
			stopLoading();
			finish();
		} else if (from == IFitScaleConstains.FROM_ACCOUNT_CREATE) {
			Intent intent = new Intent(IFitScaleConstains.MSG_USER_ADD);
			intent.putExtra("userInfo", userInfo);
			sendBroadcast(intent);
			stopLoading();
			finish();
		}

		Toast.makeText(mContext, getString(R.string.create_user_success), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows a fixed message and clears the loading state, keeping the entered data.
	 */
	@Override
	public void onCreateUserDataFailed(ACException e) {
		Toast.makeText(mContext, "网络连接失败", Toast.LENGTH_SHORT).show();
		stopLoading();
	}

	/**
	 * Builds a confirm dialog with a two-line message. Only the positive button sends the delete
	 * request, and loading stays visible until a delete callback arrives.
	 */
	private void showUserDeleteDialog() {
		MyDialog.Builder delBuilder = new MyDialog.Builder(this);

		View view = LayoutInflater.from(this).inflate(R.layout.common_dialog_view, null);
		TextView mTitle = (TextView) view.findViewById(R.id.title);
		TextView mMessage = (TextView) view.findViewById(R.id.message);
		mTitle.setText(R.string.user_delete);
		String delMessage = getString(R.string.personal_data_user_delete_dialog_message1) + "\n"
				+ getString(R.string.personal_data_user_delete_dialog_message2);
		mMessage.setText(delMessage);
		delBuilder.setContentView(view);
		delBuilder.setPositiveButton(R.string.delete_confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				startLoading("");
				NetworkManager.getInstance().deleteUser(mUserInfo.getUserId(), PersonalDataActivity.this);
				dialog.dismiss();
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface mdialog, int which) {
				mdialog.dismiss();
			}
		});
		dialog = delBuilder.create();
		dialog.show();
	}

	/**
	 * Replaces mUserInfo with the cached entry for the returned id, removes that entry from
	 * AccountInfo, then broadcasts MSG_USER_DELETE with the id and closes.
	 */
	@Override
	public void onDeleteUserDataSuccess(String userId) {
		mUserInfo = AccountInfo.getInstance().getUserInfoById(userId);
		AccountInfo.getInstance().deleteUser(mUserInfo);
		Intent intent = new Intent(IFitScaleConstains.MSG_USER_DELETE);
		intent.putExtra("userId", mUserInfo.getUserId());
		sendBroadcast(intent);
		stopLoading();
		finish();
	}

	@Override
	public void onDeleteUserDataFailed(ACException e) {
		Toast.makeText(mContext, getString(R.string.delete_error), Toast.LENGTH_SHORT).show();
		stopLoading();
	}

/////////////////////take a photo/////////////////////////////////////////////////////////////////////////////
	private void takePic() {
		// The camera writes its photo to PHOTO_PATH, and onActivityResult reads it back by the
		// same path rather than from the returned intent.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(IFitScaleConstains.PHOTO_PATH)));
		startActivityForResult(intent, IFitScaleConstains.REQUEST_CAMERA);
	}

	/**
	 * Lets the user pick any image type from external media; the chosen content URI comes back as
	 * the result intent's data.
	 */
	private void showAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, IFitScaleConstains.REQUEST_ALBUM);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored. Camera and album results both go to
		// ImageCropActivity under the "uri" key. The crop result is read from the temp portrait
		// file, shown at once, and uploaded.
		if (resultCode == RESULT_OK) {
			if (requestCode == IFitScaleConstains.REQUEST_CAMERA) { // 相机
				Uri uri = Uri.fromFile(new File(IFitScaleConstains.PHOTO_PATH));
				if (uri != null) {
					Intent intent = new Intent(this, ImageCropActivity.class);
					Bundle bundle = new Bundle();
					bundle.putParcelable("uri", uri);
					intent.putExtras(bundle);
					startActivityForResult(intent, IFitScaleConstains.REQUEST_CROP_IMAGE);
				} else {
					Toast.makeText(mContext, R.string.load_photo_error, Toast.LENGTH_SHORT).show();
				}
			} else if (requestCode == IFitScaleConstains.REQUEST_ALBUM) { // 相册
				Uri uri = data.getData();
				Intent intent = new Intent(this, ImageCropActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("uri", uri);
				intent.putExtras(bundle);
				startActivityForResult(intent, IFitScaleConstains.REQUEST_CROP_IMAGE);
			} else if (requestCode == IFitScaleConstains.REQUEST_CROP_IMAGE) { // 裁剪后的头像
				Bitmap bitmap = BitmapUtils.loadBitmap(IFitScaleConstains.PORTRAIT_PATH + IFitScaleConstains.TEMP_PORTRAIT_NAME);
				loadPortrait(bitmap);
				uploadPortrait();
			}
		}
	}

	/**
	 * 上传头像文件
	 */
	private void uploadPortrait() {
		// A random UUID names each upload, so every new portrait becomes a new remote file under
		// the account id, and getUrl must receive the same name.
		final String name = UUID.randomUUID().toString();
		ACFileInfo fileInfo = new ACFileInfo(AccountInfo.getInstance().getAccountId(), name);
		fileInfo.setFile(new File(IFitScaleConstains.PORTRAIT_PATH + IFitScaleConstains.TEMP_PORTRAIT_NAME));
		// The upload is asynchronous and its error is shown as a network error. The URL reaches
		// mUserInfo only after both the upload and getUrl succeed. A save or create sent before
		// that carries whatever URL mUserInfo held at the time.
		AC.fileMgr().uploadFile(fileInfo, null, new VoidCallback() {

			@Override
			public void success() {
				getUrl(name);
			}

			@Override
			public void error(ACException e) {
				Toast.makeText(PersonalDataActivity.this, getString(R.string.network_error) + e.getErrorCode(),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 获取头像url
	 * 
	 * @param name
	 *            文件名
	 */
	protected void getUrl(final String name) {
		// Rebuilds the file descriptor from the same account id and name used for the upload and
		// asks for its download URL.
		ACFileInfo fileInfo = new ACFileInfo(AccountInfo.getInstance().getAccountId(), name);
		AC.fileMgr().getDownloadUrl(fileInfo, 0L, new PayloadCallback<String>() {

			@Override
			public void success(String url) {
				// This is the only place mUserInfo receives an uploaded portrait's URL; when save
				// is pressed, that URL becomes mPortraitUrl_after.
				mUserInfo.setPortraitDownloadUrl(url);
			}

			@Override
			public void error(ACException e) {
				Toast.makeText(PersonalDataActivity.this, getString(R.string.network_error) + e.getErrorCode(),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * A non-null bitmap is scaled to 30dp square through dip2px before display. A null bitmap
	 * shows the default for the displayed gender, or leaves the current image untouched when the
	 * gender text is neither man nor woman.
	 */
	private void loadPortrait(Bitmap bitmap) {
		if (bitmap != null) {
			Bitmap scaled = BitmapUtils.zoomBitmap(bitmap, UIUtils.dip2px(mContext, 30), UIUtils.dip2px(mContext, 30));
			headPortrait.setImageDrawable(new BitmapDrawable(getResources(), scaled));
		} else {
			if (gender.getText().equals(getString(R.string.gender_man))) {
				headPortrait.setImageResource(R.drawable.default_portrait_man);
			} else if (gender.getText().equals(getString(R.string.gender_woman))) {
				headPortrait.setImageResource(R.drawable.default_portrait_woman);
			}
		}
	}
	/**
	 * Unlike loadPortrait's fallback, any gender text other than woman, including the not-filled
	 * text, yields the man default.
	 */
	private void setPortrait() {
		if (gender.getText().equals(getString(R.string.gender_man))) {
			headPortrait.setImageResource(R.drawable.default_portrait_man);
		} else {
			if (gender.getText().equals(getString(R.string.gender_woman))) {
				headPortrait.setImageResource(R.drawable.default_portrait_woman);
			} else {
				headPortrait.setImageResource(R.drawable.default_portrait_man);
			}
		}
	}

	/**
	 * Each field callback ends with the same check: the create and next-step buttons are enabled
	 * only when none of the four rows shows the not-filled string.
	 */
	@Override
	public void onNickNameSaved(String name) {
		nickName.setText(name);
		mUserInfo.setNickname(name);
		if (nickName.getText().toString().equals(mContext.getString(R.string.not_filled))
				|| gender.getText().toString().equals(mContext.getString(R.string.not_filled))
				|| birthday.getText().toString().equals(mContext.getString(R.string.not_filled))
				|| height.getText().toString().equals(mContext.getString(R.string.not_filled))) {
			btn_create.setEnabled(false);
			next_step.setEnabled(false);
		} else {
			btn_create.setEnabled(true);
			next_step.setEnabled(true);
		}
	}

	@Override
	public void onGenderSaved(String gendertx) {
		gender.setText(gendertx);
		int sex;
		if (gendertx.equals(mContext.getString(R.string.gender_man))) {
			sex = 1;
			mUserInfo.setGender(sex);
		} else if (gendertx.equals(mContext.getString(R.string.gender_woman))) {
			sex = 2;
			mUserInfo.setGender(sex);
		}
		// If a saved portrait exists for this user, it is shown. Otherwise, if the current image
		// is pixel-identical to either default, the URL is cleared and the default for the new
		// gender is shown. A non-default picture with no saved file is left as it is.
		Bitmap bitmap = BitmapUtils.loadBitmap(IFitScaleConstains.PORTRAIT_PATH + AccountInfo.getInstance().getAccountId()
				+ mUserInfo.getUserId() + IFitScaleConstains.PORTRAIT_NAME);
		Drawable drawable = headPortrait.getDrawable();
		BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;   
	    Bitmap shownBitmap = bitmapDrawable.getBitmap(); 
	    Bitmap manDefault = BitmapFactory.decodeResource(getResources(),R.drawable.default_portrait_man);
	    Bitmap womanDefault = BitmapFactory.decodeResource(getResources(),R.drawable.default_portrait_woman);
	    boolean isManDefault = isEquals(shownBitmap, manDefault);
	    boolean isWomanDefault = isEquals(shownBitmap, womanDefault);
		if (bitmap != null) {
			loadPortrait(bitmap);
		}else if (isManDefault || isWomanDefault) {
			mUserInfo.setPortraitDownloadUrl("");
			Log.e("PersonalData","portraitUrl-2:"+mUserInfo.getPortraitDownloadUrl());
			setPortrait();
		}
		if (nickName.getText().toString().equals(mContext.getString(R.string.not_filled))
				|| gender.getText().toString().equals(mContext.getString(R.string.not_filled))
				|| birthday.getText().toString().equals(mContext.getString(R.string.not_filled))
				|| height.getText().toString().equals(mContext.getString(R.string.not_filled))) {
			btn_create.setEnabled(false);
			next_step.setEnabled(false);
		} else {
			btn_create.setEnabled(true);
			next_step.setEnabled(true);
		}
	}

	@Override
	public void onBirthdaySaved(String birth) {
		birthday.setText(birth);
		mUserInfo.setBirthday(birth);
		if (nickName.getText().toString().equals(mContext.getString(R.string.not_filled))
				|| gender.getText().toString().equals(mContext.getString(R.string.not_filled))
				|| birthday.getText().toString().equals(mContext.getString(R.string.not_filled))
				|| height.getText().toString().equals(mContext.getString(R.string.not_filled))) {
			btn_create.setEnabled(false);
			next_step.setEnabled(false);
		} else {
			btn_create.setEnabled(true);
			next_step.setEnabled(true);
		}
	}

	@Override
	public void onHeightsaved(String heightx) {
		height.setText(heightx);
		// Integer.parseInt throws NumberFormatException unless getNumbers returns a plain decimal
		// integer.
		String str = DialogBirthday.getNumbers(heightx);
		mUserInfo.setHeight(Integer.parseInt(str));

		if (nickName.getText().toString().equals(mContext.getString(R.string.not_filled))
				|| gender.getText().toString().equals(mContext.getString(R.string.not_filled))
				|| birthday.getText().toString().equals(mContext.getString(R.string.not_filled))
				|| height.getText().toString().equals(mContext.getString(R.string.not_filled))) {
			btn_create.setEnabled(false);
			next_step.setEnabled(false);
		} else {
			btn_create.setEnabled(true);
			next_step.setEnabled(true);
		}
	} 

	private void blur(View anchor) { 
		anchor.buildDrawingCache();
		Bitmap bmp = anchor.getDrawingCache();

		mContentView.measure(View.MeasureSpec.makeMeasureSpec(UIUtils.getScreenWidth(), View.MeasureSpec.EXACTLY), 
				View.MeasureSpec.makeMeasureSpec(UIUtils.getScreenHeight(), View.MeasureSpec.AT_MOST));
		int width = UIUtils.getScreenWidth();
		int height = mContentView.getMeasuredHeight();
		Bitmap overlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(overlay);
		canvas.drawColor(Color.parseColor("#2a2a2a"));
		canvas.drawBitmap(bmp, 0, height - bmp.getHeight(), null);
		bmp.recycle();
		canvas.drawColor(Color.parseColor("#1aFFFFFF"), PorterDuff.Mode.ADD);
		overlay = FastBlurUtil.createBlurBitmapSync(overlay);
		mContentView.setBackgroundDrawable(new BitmapDrawable(getResources(), overlay));
		anchor.destroyDrawingCache();
	}
	
	/**
	 * Compares sizes first, then every pixel column by column, returning false at the first
	 * mismatch. Two matching 100x100 bitmaps cost 10,000 getPixel comparisons.
	 */
	public boolean isEquals(Bitmap b1,Bitmap b2){
		  boolean ret = false;
		  if(b1.getWidth() == b2.getWidth() && b1.getHeight() == b2.getHeight()){
		   int xCount = b1.getWidth();
		   int yCount = b1.getHeight();
		   for(int x=0;x<xCount;x++){
		    for(int y=0;y<yCount;y++){
		     if(b1.getPixel(x, y) != b2.getPixel(x, y)){
		      return ret;
		     }
		    }
		   }
		   ret = true;
		  }
		  return ret;
		}
}
