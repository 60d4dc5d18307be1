/*
 * Lazily built singleton. shareToMedia saves the bitmap through MyUtils.savePng and sends the file
 * in an ACTION_SEND intent limited to the package chosen for the SHARE_MEDIA value. When no
 * activity in that package handles it, the package is cleared and a chooser opens instead.
 */
package com.norsano.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.norsano.utils.my.MyUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;

/**
 * 分享图片: 把图片存为 PNG, 用系统的发送 Intent 交给所选平台的应用;
 * 该应用未安装时让用户自己选择.
 */
public class UmengShareHelper {

	public static final int REQUEST_SHARE = 0x00000010;

	private static UmengShareHelper sInstance;

	public static UmengShareHelper getInstance() {
		if (sInstance == null) {
			sInstance = new UmengShareHelper();
		}
		return sInstance;
	}

	/**
	 * 经系统发送 Intent 分享不需要平台的 SSO 登录, 无需登记
	 */
	public void addSso(Activity activity) {
	}

	public void shareToMedia(Activity activity, SHARE_MEDIA media, Bitmap bitmap) {
		File file = MyUtils.savePng(bitmap);
		// Without a saved file the call returns silently.
		if (file == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/png");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		intent.setPackage(getPackage(media));
		try {
			// Started with REQUEST_SHARE; the chooser fallback is started without asking for a
			// result.
			activity.startActivityForResult(intent, REQUEST_SHARE);
		} catch (ActivityNotFoundException e) {
			intent.setPackage(null);
			activity.startActivity(Intent.createChooser(intent, null));
		}
	}

	/**
	 * 平台应用返回的结果 (REQUEST_SHARE) 不带分享状态, 无需处理
	 */
	public void setSsoCallBack(int requestCode, int resultCode, Intent data) {
	}

	private static String getPackage(SHARE_MEDIA media) {
		// Both WEIXIN values share one package; any value not listed falls to the default package.
		switch (media) {
		case WEIXIN:
		case WEIXIN_CIRCLE:
			return "com.tencent.mm";
		case QQ:
			return "com.tencent.mobileqq";
		case QZONE:
			return "com.qzone";
		default:
			return "com.sina.weibo";
		}
	}
}
