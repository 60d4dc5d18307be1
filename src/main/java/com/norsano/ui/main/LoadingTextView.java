/*
 * TextView that can animate trailing dots. startLoading() posts a runnable that every 500 ms
 * redraws the saved base text with zero to three dots appended. stopLoading() cancels the runnable
 * and restores the base text.
 */
package com.norsano.ui.main;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norsano.ui.base.BaseTextView;

public class LoadingTextView extends BaseTextView {

    private static final int MAX_DOT_NUM = 3;

    private int mDotNum;

    private CharSequence mText;

    private enum STATUS {
        idle,
        loading
    }

    private STATUS mStatus = STATUS.idle;

    public LoadingTextView(Context context) {
        super(context);
    }

    public LoadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        // Only text set while not loading is saved, so the dotted frames set during loading never
        // replace the saved base text. The status is still null while TextView's constructor sets
        // the layout's text.
        if (mStatus != STATUS.loading) {
            mText = text;
        }
    }

    public void startLoading() {
        // The guard stops a second call from posting another copy of the runnable, which would
        // double the frame rate.
        if (mStatus != STATUS.loading) {
            mStatus = STATUS.loading;
            mDotNum = 0;
            postDelayed(mRunnable, 500);
        }
    }

    public void stopLoading() {
        if (mStatus != STATUS.idle) {
            removeCallbacks(mRunnable);
            // Restores the text saved before loading began.
            setText(mText);
            mStatus = STATUS.idle;
        }
    }

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // The modulo by MAX_DOT_NUM + 1 cycles the count 1, 2, 3, 0, 1 and so on, so the bare
            // base text is one of the four frames.
            mDotNum = (mDotNum + 1) % (MAX_DOT_NUM + 1);
            StringBuilder builder = new StringBuilder(mText);
            for (int i = 0; i < mDotNum; i++) {
                builder.append(".");
            }
            setText(builder);
            // Reposts itself until stopLoading() removes it.
            postDelayed(mRunnable, 500);
        }
    };
}
