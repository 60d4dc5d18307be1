/*
 * Popup that edits a device name. loadContentView inflates the edit layout, fills in the name from
 * setDeviceName, wires up cancel and save, and sets a blurred background. Save hands the raw text
 * to the IModifyName listener and then dismisses the popup. The setters affect only content built
 * by a later loadContentView call; DeviceDetailActivity calls both before show.
 */
package com.norsano.ui.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.norsano.R;
import com.norsano.ui.base.BaseTextView;
import com.norsano.ui.base.CommonPopupWindow;
import com.norsano.ui.base.EditTextWithDel;
import com.norsano.utils.FastBlurUtil;
import com.norsano.utils.UIUtils;

public class ModifyNameWin extends CommonPopupWindow {

    private EditTextWithDel edt;
    private BaseTextView cancleEdit, saveEdit;
    /**
     * Starts as an empty string, so the edit field gets text even if setDeviceName is never
     * called.
     */
    private String deviceName = "";

    private IModifyName modifyName;
    private LinearLayout mContentView;
    private Context context;
    /**
     * The anchor view whose snapshot blur() draws under the popup.
     */
    private View parent;

    public ModifyNameWin(Context context, View parent) {
        super(context, parent);
        this.context = context;
        this.parent = parent;
    }


    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    @Override
    public View loadContentView() {
        mContentView = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.popup_modify_device_name, null);
        edt = (EditTextWithDel) mContentView.findViewById(R.id.modify_nickName_edit);
        edt.setText(deviceName);

        cancleEdit = (BaseTextView) mContentView.findViewById(R.id.cancleEdit);
        saveEdit = (BaseTextView) mContentView.findViewById(R.id.saveEdit);
        cancleEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               dismiss();
            }
        });
        saveEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The text is passed on as typed, with no trimming or empty check, so an empty
                // name is delivered too.
                String result = edt.getText().toString();
                // The listener is optional. Without one, save only dismisses the popup.
                if (modifyName != null) {
                    modifyName.complementSetting(result);
                }
                dismiss();
            }
        });
        // Runs after inflation because blur measures mContentView to size the background.
        blur(parent);
        return mContentView;
    }

    public void setModifyName(IModifyName modifyName) {
        this.modifyName = modifyName;
    }

    /*
     * 实现背景模糊
     */
    private void blur(View anchor) {
        // Snapshots the anchor and measures the content at exactly screen width and at most screen
        // height. It then builds an overlay of screen width by content height: a base fill, the
        // snapshot, a brightening ADD pass, and a blur from FastBlurUtil.
        anchor.buildDrawingCache();
        Bitmap bmp = anchor.getDrawingCache();
        mContentView.measure(View.MeasureSpec.makeMeasureSpec(UIUtils.getScreenWidth(),
                View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(UIUtils.getScreenHeight(), View.MeasureSpec.AT_MOST));
        int width = UIUtils.getScreenWidth();
        int height = mContentView.getMeasuredHeight();
        Bitmap overlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        canvas.drawColor(Color.parseColor("#2a2a2a"));
        // The snapshot is drawn bottom-aligned, at y = height - bmp height. Example: with 600 px
        // of content and an 1800 px snapshot, y is -1200, so only the snapshot's last 600 px show.
        canvas.drawBitmap(bmp, 0, height - bmp.getHeight(), null);
        // The snapshot is recycled once it has been drawn, and the drawing cache is destroyed at
        // the end.
        bmp.recycle();
        canvas.drawColor(Color.parseColor("#1affffff"), PorterDuff.Mode.ADD);
        overlay = FastBlurUtil.createBlurBitmapSync(overlay);
        setBackgroundDrawable(new BitmapDrawable(context.getResources(), overlay));
        anchor.destroyDrawingCache();
    }
}
