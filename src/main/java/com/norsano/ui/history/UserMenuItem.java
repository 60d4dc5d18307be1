/*
 * Shows one user row, inflated from a layout, with a round portrait, a nickname and a check mark.
 * setData loads the portrait file from a path built from the account id and user id, and falls
 * back to a drawable chosen by gender when no bitmap loads.
 */
package com.norsano.ui.history;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsano.R;
import com.norsano.constains.IFitScaleConstains;
import com.norsano.model.AccountInfo;
import com.norsano.ui.base.CCircleImageView;
import com.norsano.utils.BitmapUtils;

public class UserMenuItem extends RelativeLayout {

    private CCircleImageView mPortrait;
    private TextView mName;
    private ImageView mSelected;

    public UserMenuItem(Context context) {
        super(context);
        initView();
    }

    public UserMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView(){
        LayoutInflater.from(getContext()).inflate(R.layout.user_menu_item, this, true);
        mPortrait = (CCircleImageView) findViewById(R.id.user_menu_item_portrait);
        mName = (TextView) findViewById(R.id.user_menu_item_name);
        mSelected = (ImageView)findViewById(R.id.user_menu_item_selected);
    }

    public void setData(AccountInfo.UserInfo pData, boolean pSelected){
        // 设置头像
        String portraitPath = IFitScaleConstains.PORTRAIT_PATH + AccountInfo.getInstance().getAccountId() + pData.getUserId() + IFitScaleConstains.PORTRAIT_NAME;
        Bitmap bitmap = BitmapUtils.loadBitmap(portraitPath);
        // If no bitmap was loaded, GENDER_MALE gets the man drawable and any other gender gets the
        // woman drawable.
        if (bitmap != null) {
            mPortrait.setImageBitmap(bitmap);
        } else {
            mPortrait.setImageResource(pData.getGender() == AccountInfo.UserInfo.GENDER_MALE ? R.drawable.head_portrait_man : R.drawable.head_portrait_woman);
        }
        // 设置名称
        mName.setText(pData.getNickname());

        // GONE also removes the mark's space from the layout.
        mSelected.setVisibility( pSelected ? VISIBLE : GONE);
    }
}
