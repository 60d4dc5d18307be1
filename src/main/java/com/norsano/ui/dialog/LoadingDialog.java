package com.norsano.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsano.R;

/**
 * Non-cancelable dialog that shows a message beside a spinning image while work runs.
 */
public class LoadingDialog extends Dialog {

	private ImageView mScanning;
	private TextView mLoadingText;

	private RotateAnimation mAnimation;

	public LoadingDialog(Context context) {
		super(context, R.style.DialogStyle);

		View view = LayoutInflater.from(context).inflate(
				R.layout.scanning_dialog, null);
		mScanning = (ImageView) view.findViewById(R.id.dialog_loading);
		mLoadingText = (TextView) view.findViewById(R.id.dialog_loading_text);
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setCancelable(false);
	}

	public void show(String loadingText) {
		mLoadingText.setText(loadingText);
		// The rotation is built once and reused on later calls. It turns about the image centre at
		// a constant speed, repeating without end, with 800 ms per full turn.
		if (mAnimation == null) {
			mAnimation = new RotateAnimation(0.0f, 360.0f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			mAnimation.setInterpolator(new LinearInterpolator());
			mAnimation.setRepeatCount(RotateAnimation.INFINITE);
			mAnimation.setDuration(800l);
		}
		mScanning.startAnimation(mAnimation);
		// Only this overload sets the text and starts the spin; the inherited no-argument show
		// does neither.
		super.show();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Clearing the animation stops the endless rotation once the dialog is gone.
		mScanning.clearAnimation();
	}
}
