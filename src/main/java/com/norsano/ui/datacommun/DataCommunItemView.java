/*
 * A single list row built by inflating its layout into this LinearLayout. setData fills in the
 * time, a unit label taken from a stored setting, and the weight value. It then looks up the
 * record's user: with no match it shows a default portrait and a guest label, otherwise the
 * nickname plus a cached portrait bitmap, or a default picked by gender.
 */
package com.norsano.ui.datacommun;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsano.R;
import com.norsano.constains.IFitScaleConstains;
import com.norsano.model.AccountInfo;
import com.norsano.model.IDataInfo;
import com.norsano.model.MeasureInfo;
import com.norsano.setting.IFitScaleSettings;
import com.norsano.ui.base.CCircleImageView;
import com.norsano.utils.BitmapUtils;

public class DataCommunItemView extends LinearLayout {
    private TextView mTime;
    private CCircleImageView mPortrait;
    private TextView mName;
    private TextView mUnit;
    private TextView mValue;

    public DataCommunItemView(Context context) {
        super(context);
        initViews();
    }

    public DataCommunItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Attaching to this view makes the inflated children its own, so the findViewById calls
        // below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.data_commun_list_item, this, true);
        mTime = (TextView) findViewById(R.id.data_commun_item_time);
        mPortrait = (CCircleImageView) findViewById(R.id.data_commun_item_portrait);
        mName = (TextView) findViewById(R.id.data_commun_item_name);
        mUnit = (TextView) findViewById(R.id.data_commun_item_unit);
        mValue = (TextView) findViewById(R.id.data_commun_item_value);
    }

    public void setData(MeasureInfo info) {
        mTime.setText(info.getDisplayMeasureTime());
        // Jin is the default when the setting is absent; only the label is chosen here, and the
        // number comes straight from getDataValue.
        final int unit = IFitScaleSettings.Unit.getInt("WEIGHT_UNIT", IFitScaleConstains.UNIT_JIN);
        if (unit == IFitScaleConstains.UNIT_JIN) {
            mUnit.setText(getContext().getString(R.string.jin));
        } else {
            mUnit.setText(getContext().getString(R.string.kg));
        }
        mValue.setText(String.valueOf(info.getDataValue(IDataInfo.DataType.weight)));
        final AccountInfo.UserInfo userInfo = AccountInfo.getInstance().getUserInfoById(info.getUserId());
        // No matching user leads to the default man portrait and the fixed guest text.
        if (userInfo == null) {
            mPortrait.setImageResource(R.drawable.head_portrait_man);
            mName.setText("访客");
        } else {
            mName.setText(userInfo.getNickname());
            //先显示头像缓存
            StringBuilder builder = new StringBuilder();
            builder.append(IFitScaleConstains.PORTRAIT_PATH);
            builder.append(AccountInfo.getInstance().getAccountId());
            builder.append(userInfo.getUserId());
            builder.append(IFitScaleConstains.PORTRAIT_NAME);
            Bitmap portrait = BitmapUtils.loadBitmap(builder.toString());
            // When no cached bitmap is loaded, the default portrait is chosen by the user's
            // gender.
            if (portrait != null) {
                mPortrait.setImageBitmap(portrait);
            } else {
                mPortrait.setImageResource(userInfo.getGender() == AccountInfo.UserInfo.GENDER_MALE ? R.drawable.head_portrait_man : R.drawable.head_portrait_woman);
            }
        }
    }
}
