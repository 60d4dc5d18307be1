/*
 * Shows a bottom popup with a male row and a female row; tapping a row shows only that row's icon,
 * passes the row's displayed text to the listener and closes the popup. show marks the row
 * matching the stored gender and reports a value to the listener right away, before the user
 * picks, then paints a blurred snapshot of the anchor behind the popup. The listener must be set
 * before show, which calls it without a null check.
 */
package com.norsano.ui.personal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsano.R;
import com.norsano.ui.base.ButtonImageView;
import com.norsano.utils.FastBlurUtil;
import com.norsano.utils.UIUtils;

public class DialogGender extends PopupWindow {
    private Context mContext;
    private View mContentView;

    private ButtonImageView icon_man;
    private ButtonImageView icon_woman;

    private TextView text_man;
    private TextView text_woman;

    private RelativeLayout item_man;
    private RelativeLayout item_woman;

    private IGenderSaveListener mListener;

    public DialogGender(Context context) {
        super(context);

        mContext = context;
        mContentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_gender, null);
        // The faint white tint sits over the blurred window background that blur sets.
        mContentView.setBackgroundColor(Color.parseColor("#1AFFFFFF"));

        item_man = (RelativeLayout) mContentView.findViewById(R.id.item_dialog_gender_man);
        item_woman = (RelativeLayout) mContentView.findViewById(R.id.item_dialog_gender_woman);
        icon_man = (ButtonImageView) mContentView.findViewById(R.id.dialog_gender_man_icon);
        icon_woman = (ButtonImageView) mContentView.findViewById(R.id.dialog_gender_woman_icon);
        text_man = (TextView) mContentView.findViewById(R.id.dialog_gender_man_text);
        text_woman = (TextView) mContentView.findViewById(R.id.dialog_gender_woman_text);

        // Male is marked on creation; show re-marks the rows each time.
        icon_man.setVisibility(View.VISIBLE);

        item_man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                icon_man.setVisibility(View.VISIBLE);
                icon_woman.setVisibility(View.GONE);
                if(icon_man.getVisibility() == View.VISIBLE && icon_woman.getVisibility() == View.GONE)
                {
                    // Sends the text shown in the man row, read from the view at tap time.
                    if(mListener != null)
                        mListener.onGenderSaved(text_man.getText().toString());
                }
                // Either row closes the popup after reporting; there is no separate save button.
                dismiss();
            }
        });

        item_woman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                icon_man.setVisibility(View.GONE);
                icon_woman.setVisibility(View.VISIBLE);
                if(icon_man.getVisibility() == View.GONE && icon_woman.getVisibility() == View.VISIBLE)
                {
                    if(mListener != null)
                        mListener.onGenderSaved(text_woman.getText().toString());
                }
                dismiss();
            }
        });

        setContentView(mContentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside touches dismiss without reporting; only a row tap or show calls the listener.
        setOutsideTouchable(true);
        setFocusable(true);

        setAnimationStyle(R.style.BottomPopAnimation);
    }

    /**
     * gender must be non-null; it is compared as exact text with the gender_man and gender_woman
     * strings.
     */
    public void show(View anchor, String gender) {
        /** 判断用户性别 */
        if(gender.equals(mContext.getString(R.string.gender_man)))
        {
            icon_man.setVisibility(View.VISIBLE);
            icon_woman.setVisibility(View.GONE);
            // Reports the man row's text at once, so just opening the dialog calls the listener.
            mListener.onGenderSaved(text_man.getText().toString());
        }
        else if(gender.equals(mContext.getString(R.string.gender_woman)))
        {
            icon_woman.setVisibility(View.VISIBLE);
            icon_man.setVisibility(View.GONE);
            mListener.onGenderSaved(text_woman.getText().toString());
        }
        else
        {
            // Any other value, including the "not filled" text, marks male but is reported back
            // unchanged, so nothing is saved until the user picks.
            icon_man.setVisibility(View.VISIBLE);
            icon_woman.setVisibility(View.GONE);
            mListener.onGenderSaved(gender);
        }
        blur(anchor);
        showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Same backdrop as the other personal dialogs: the anchor snapshot, bottom-aligned on a dark
     * canvas as tall as the measured content, lightened and blurred into the window background.
     */
    private void blur(View anchor) {
        anchor.buildDrawingCache();
        Bitmap bmp = anchor.getDrawingCache();

        //将弹出窗体的大小计算出来，bitmap的长度是全屏。高度当为弹出窗体的高度
        mContentView.measure(View.MeasureSpec.makeMeasureSpec(UIUtils.getScreenWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(UIUtils.getScreenHeight(), View.MeasureSpec.AT_MOST));

        int width = UIUtils.getScreenWidth();
        int height = mContentView.getMeasuredHeight();

        Bitmap overlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        canvas.drawColor(Color.parseColor("#2a2a2a"));

        // Aligns the snapshot's bottom with the overlay's bottom; a taller snapshot gets a
        // negative offset that clips its upper part.
        canvas.drawBitmap(bmp, 0, height - bmp.getHeight(), null);
        bmp.recycle();

        canvas.drawColor(Color.parseColor("#1affffff"), PorterDuff.Mode.ADD);
        overlay = FastBlurUtil.createBlurBitmapSync(overlay);

        setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), overlay));
        anchor.destroyDrawingCache();
    }

    /**
     * 向监听者通知性别改变
     */
    public interface IGenderSaveListener{
        /**
         * Gets either a row's text or, from show, the unmatched stored value unchanged.
         */
        void onGenderSaved(String gender);
    }

    /**
     * Replaces any earlier listener; it must be called before show.
     */
    public void setGenderSaveListener(IGenderSaveListener listener){
        this.mListener = listener;
    }
}
