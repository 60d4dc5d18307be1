/*
 * Blurs a bitmap cheaply by shrinking it eightfold, box-averaging the small pixel array once along
 * rows and once along columns, then stretching the result back to the source size. The two boxBlur
 * passes ping-pong between pixels and temp, so the final image lands back in pixels.
 */
package com.norsano.utils;

import android.graphics.Bitmap;

/**
 * 背景模糊: 缩小后做两遍盒式模糊再放大回原尺寸
 */
public class FastBlurUtil {

	private static final int SCALE = 8;
	private static final int RADIUS = 4;

	public static Bitmap createBlurBitmapSync(Bitmap source) {
		int w = Math.max(1, source.getWidth() / SCALE);
		int h = Math.max(1, source.getHeight() / SCALE);
		Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
		int[] pixels = new int[w * h];
		small.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] temp = new int[w * h];
		// 先横向后纵向
		boxBlur(pixels, temp, w, h, 1, w);
		// Swapping length with lines and step with lineStep turns the row pass into a column pass:
		// each column has h pixels spaced w apart, and columns start 1 apart.
		boxBlur(temp, pixels, h, w, w, 1);
		Bitmap blurred = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
		return Bitmap.createScaledBitmap(blurred, source.getWidth(), source.getHeight(), true);
	}

	// 对每一行 (步长 step, 行距 lineStep) 取半径 RADIUS 内的平均值
	private static void boxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep) {
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			for (int i = 0; i < length; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				// The window is clipped at the edges and n counts only the pixels summed: with
				// RADIUS 4, i = 0 averages 5 pixels while inner points average 9.
				for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++) {
					int c = in[base + k * step];
					a += c >>> 24;
					r += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
					n++;
				}
				out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
	}
}
