/*
 * onCreate decodes the picture once through loadSquare and keeps it in mBitmap, which the pick
 * button compresses to JPEG at quality 90. Every click, including cancel, finishes, and only a
 * successful write sets a result. Any load failure becomes a null bitmap, a toast and an immediate
 * finish.
 */
package com.norsano.setting;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.norsano.R;
import com.norsano.constains.IFitScaleConstains;
import com.norsano.ui.base.BaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 裁剪头像：显示"uri"指向的图片的中间正方形，确认后写入 PORTRAIT_PATH + TEMP_PORTRAIT_NAME 并返回 RESULT_OK。
 */
public class ImageCropActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Largest side kept, in pixels.
	 */
	private static final int SIZE = 480;
	private Bitmap mBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_image);
		ImageView image = (ImageView) findViewById(R.id.crop_image);
		findViewById(R.id.crop_image_pick).setOnClickListener(this);
		findViewById(R.id.crop_image_cancel).setOnClickListener(this);
		mBitmap = loadSquare((Uri) getIntent().getParcelableExtra("uri"));
		if (mBitmap == null) {
			Toast.makeText(this, R.string.load_photo_error, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		image.setImageBitmap(mBitmap);
	}

	// 读取图片并裁出中间的正方形，边长不超过 SIZE
	private Bitmap loadSquare(Uri uri) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass reads only the dimensions into outWidth and outHeight.
			opts.inJustDecodeBounds = true;
			decode(uri, opts);
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = 1;
			// Doubles the sample size while the shorter side would still be at least SIZE after
			// the next halving: a 4000x3000 picture stops at 4 (3000/8 = 375 < 480) and decodes as
			// 1000x750.
			while (Math.min(opts.outWidth, opts.outHeight) / (opts.inSampleSize * 2) >= SIZE) {
				opts.inSampleSize *= 2;
			}
			Bitmap src = decode(uri, opts);
			int side = Math.min(src.getWidth(), src.getHeight());
			// Offsets centre the square: for 1000x750 the square is 750 wide at x = 125.
			Bitmap square = Bitmap.createBitmap(src, (src.getWidth() - side) / 2, (src.getHeight() - side) / 2, side, side);
			// A 750 side is scaled down to 480; a side at or below 480 is kept as it is.
			return side > SIZE ? Bitmap.createScaledBitmap(square, SIZE, SIZE, true) : square;
		} catch (Exception e) {
			return null;
		}
	}

	private Bitmap decode(Uri uri, BitmapFactory.Options opts) throws Exception {
		// file: uris are opened as paths; others go through the ContentResolver.
		InputStream in = "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath())
				: getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, opts);
		} finally {
			in.close();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.crop_image_pick) {
			File file = new File(IFitScaleConstains.PORTRAIT_PATH + IFitScaleConstains.TEMP_PORTRAIT_NAME);
			// Creates the portrait directory when it is missing.
			file.getParentFile().mkdirs();
			try {
				FileOutputStream out = new FileOutputStream(file);
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				setResult(RESULT_OK);
			} catch (Exception e) {
				Toast.makeText(this, R.string.load_photo_error, Toast.LENGTH_SHORT).show();
			}
		}
		finish();
	}
}
