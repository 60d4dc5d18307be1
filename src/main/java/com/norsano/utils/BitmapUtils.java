/*
 * Loads, scales and renames image files through static helpers that share no state.
 */
package com.norsano.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;

public class BitmapUtils {

	/**
	 * 读取图片文件, 文件不存在时返回 null
	 */
	public static Bitmap loadBitmap(String path) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * 缩放到 w x h
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
		Matrix matrix = new Matrix();
		// Float division keeps factors below 1 from truncating to zero: 200x100 zoomed to 100x100
		// gives 0.5 across and 1.0 down.
		matrix.postScale((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static void renameFile(String from, String to) {
		new File(from).renameTo(new File(to));
	}
}
