/*
 * Shows a bottom popup with a text field for editing the nickname. show fills the field with the
 * current name, paints a blurred snapshot of the anchor as background and displays the popup. Save
 * reports the field's text to the listener and closes only when the text is non-empty; cancel
 * closes without a callback.
 */
package com.norsano.ui.personal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.norsano.R;
import com.norsano.ui.base.BaseTextView;
import com.norsano.ui.base.EditTextWithDel;
import com.norsano.utils.FastBlurUtil;
import com.norsano.utils.UIUtils;

public class DialogNickName extends PopupWindow {
    private Context mContext;
    private View mContentView;

    private BaseTextView cancleEdit;
    private BaseTextView saveEdit;
    private EditTextWithDel text_nickName;

    private INickNameSaveListener mListener;

    public DialogNickName(Context context){
        super(context);

        mContext = context;
        mContentView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_modify_device_name, null);
        // The faint white tint sits over the blurred window background that blur sets.
        mContentView.setBackgroundColor(Color.parseColor("#1AFFFFFF"));

        cancleEdit = (BaseTextView) mContentView.findViewById(R.id.cancleEdit);
        saveEdit = (BaseTextView) mContentView.findViewById(R.id.saveEdit);
        text_nickName = (EditTextWithDel) mContentView.findViewById(R.id.modify_nickName_edit);

        cancleEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        saveEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isEmpty is true only for zero length, so a name of spaces passes and is sent as
                // typed.
                if (TextUtils.isEmpty(text_nickName.getText().toString())) {
                    // The popup stays open so the user can type a name and save again.
                    Toast.makeText(mContext, "请输入昵称", Toast.LENGTH_SHORT).show();

                } else {
                    // With no listener the text is dropped, but the popup still closes.
                    if(mListener != null)
                        mListener.onNickNameSaved(text_nickName.getText().toString());
                    dismiss();
                }
            }
        });

        setContentView(mContentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
        // These let the keyboard open for the field and resize the layout instead of covering it.
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setAnimationStyle(R.style.BottomPopAnimation);
    }

    public void show(View anchor, String name) {
        // The field is refilled each time, replacing any text left from an earlier unsaved edit.
        text_nickName.setText(name);
        blur(anchor);
        showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Builds the background from the anchor snapshot, bottom-aligned on a dark canvas as tall as
     * the measured content, then lightened and blurred.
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

        // Bottom alignment keeps only the snapshot rows that lie behind the popup.
        canvas.drawBitmap(bmp, 0, height - bmp.getHeight(), null);
        bmp.recycle();

        canvas.drawColor(Color.parseColor("#1affffff"), PorterDuff.Mode.ADD);
        overlay = FastBlurUtil.createBlurBitmapSync(overlay);

        setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), overlay));
        anchor.destroyDrawingCache();
    }

    /**
     * 向监听者通知昵称改变
     */
    public interface INickNameSaveListener{
        /**
         * Gets the non-empty field text exactly as typed.
         */
        void onNickNameSaved(String nickName);
    }

    /**
     * Replaces any earlier listener.
     */
    public void setNickNameSaveListener(INickNameSaveListener listener){
        this.mListener = listener;
    }
}
