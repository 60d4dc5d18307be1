/*
 * Renders a ScrollView's whole content, including parts scrolled off screen, onto a bitmap over a
 * fixed background color and writes it as share.png under the app directory; scrollviewContent2Png
 * chains the two steps and returns the file, or null when writing throws.
 */
package com.norsano.utils.my;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.ScrollView;

import com.norsano.constains.IFitScaleConstains;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MyUtils {

	/**
	 * 截取 ScrollView 的全部内容 (包括滚出屏幕的部分)
	 */
	public static Bitmap getBitmapByView(ScrollView scrollView) {
		int height = 0;
		for (int i = 0; i < scrollView.getChildCount(); i++) {
			// The bitmap height is the sum of the children's heights rather than the ScrollView's
			// own, so content past the visible area fits; Math.max keeps both sides at least 1 for
			// a view not yet laid out.
			height += scrollView.getChildAt(i).getHeight();
		}
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, scrollView.getWidth()), Math.max(1, height),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.parseColor("#2a2a2a"));
		scrollView.draw(canvas);
		return bitmap;
	}

	/**
	 * 把 ScrollView 的全部内容存为 PNG, 返回文件
	 */
	public static File scrollviewContent2Png(Activity activity, ScrollView scrollView) {
		return savePng(getBitmapByView(scrollView));
	}

	/**
	 * 存为应用目录下的 share.png, 失败时返回 null
	 */
	public static File savePng(Bitmap bitmap) {
		File file = new File(IFitScaleConstains.APP_PATH, "share.png");
		// mkdirs creates the app directory when absent; every call writes the same share.png name.
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
