/*
 * Shows a bottom popup for picking a height in centimetres on a TargetWeightView ruler whose
 * positions hold the values 0 to 400. The ruler reports each move through onChartSelectedChange,
 * which rewrites the label as the value followed by "cm"; save hands that label text to the
 * listener. show sets the ruler and label from a stored height, or to 160 when it equals the
 * not_filled text, then paints a blurred anchor snapshot behind the popup.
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
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.norsano.R;
import com.norsano.ui.base.BaseTextView;
import com.norsano.ui.weight.TargetWeightView;
import com.norsano.utils.FastBlurUtil;
import com.norsano.utils.UIUtils;

public class DialogTargetHeight extends PopupWindow implements TargetWeightView.ISelectedChangeListener{
    private Context mContext;
    private View mContentView;
    private IHeightSaveListener mListener;

    private BaseTextView btn_cancel;
    private BaseTextView btn_save;
    private BaseTextView text_title;
    private BaseTextView text_cur_height;
    private TargetWeightView view_height;

    /**
     * Position i holds value i, so a ruler position is also the height in centimetres.
     */
    private int[] mValues;

    public DialogTargetHeight(Context context)
    {
        super(context);
        mContext = context;

        mContentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_target_height, null);
        mContentView.setBackgroundColor(Color.parseColor("#1AFFFFFF"));

        btn_cancel = (BaseTextView) mContentView.findViewById(R.id.dialog_target_height_cancle);
        btn_save = (BaseTextView)  mContentView.findViewById(R.id.dialog_target_height_save);
        text_title = (BaseTextView) mContentView.findViewById(R.id.dialog_target_height_title_middle);
        text_cur_height = (BaseTextView) mContentView.findViewById(R.id.target_cur_height);
        view_height = (TargetWeightView) mContentView.findViewById(R.id.target_height);

        text_title.setText(R.string.dialog_target_height_title);

        //初始化数据
        mValues = new int[401];

        for(int i = 0; i<= 400; i++){
            mValues[i] = i;
        }

        // 2*401/5 is 802/5, which integer division makes 160, matching the 160cm label below.
        view_height.setData(mValues, 2*mValues.length/5);
        view_height.setSelectedChangeListener(this);
        text_cur_height.setText(String.valueOf(160) + "cm");

        OnItemClick();

        setContentView(mContentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setAnimationStyle(R.style.BottomPopAnimation);
    }

    private void OnItemClick() {
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the label text such as "172cm", not a bare number.
                if(mListener != null)
                    mListener.onHeightsaved(text_cur_height.getText().toString());
                dismiss();
            }
        });
    }

    /**
     * height must be non-null; its first run of digits becomes the ruler position, so "172cm"
     * selects 172, and text without digits makes Integer.valueOf throw NumberFormatException. The
     * label shows the stored text unchanged.
     */
    public void show(View anchor, String height) {
        if(height.equals(mContext.getString(R.string.not_filled))) {
            text_cur_height.setText(String.valueOf(160) + "cm");
            view_height.setData(mValues, 160);
        }
        else{
            view_height.setData(mValues, Integer.valueOf(DialogBirthday.getNumbers(height)));
            text_cur_height.setText(height);
        }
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

        // Bottom alignment keeps only the snapshot rows behind the popup.
        canvas.drawBitmap(bmp, 0, height - bmp.getHeight(), null);
        bmp.recycle();

        canvas.drawColor(Color.parseColor("#1affffff"), PorterDuff.Mode.ADD);
        overlay = FastBlurUtil.createBlurBitmapSync(overlay);

        setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), overlay));
        anchor.destroyDrawingCache();
    }

    /**
     * position must lie in 0 to 400 to index mValues; the label then reads like "175cm".
     */
    @Override
    public void onChartSelectedChange(int position) {
        text_cur_height.setText(String.valueOf(mValues[position]) + "cm");
    }

    public interface IHeightSaveListener{
        /**
         * Gets the label text with its cm unit.
         */
        void onHeightsaved(String height);
    }

    /**
     * Replaces any earlier listener; save skips the callback when none is set.
     */
    public void setHeightSavedListener(IHeightSaveListener listener){
        this.mListener = listener;
    }
}
