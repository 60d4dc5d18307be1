/*
 * Detail card for one measured value of one data type. show() fills in an icon, a name line with
 * value and unit, a definition or target-weight line, an evaluation tip and the StandardView. It
 * then paints a blurred copy of the parent's contents as its rounded background and makes itself
 * visible. For the main user's weight, the definition line instead gives the distance to the
 * target weight. When no target is set, it shows a clickable prompt that opens
 * TargetWeightActivity.
 */
package com.norsano.ui.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsano.R;
import com.norsano.constains.IFitScaleConstains;
import com.norsano.model.AccountInfo;
import com.norsano.model.IDataInfo;
import com.norsano.model.MeasureInfo;
import com.norsano.setting.IFitScaleSettings;
import com.norsano.ui.weight.TargetWeightActivity;
import com.norsano.utils.FastBlurUtil;
import com.norsano.utils.UIUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DataDetailView extends LinearLayout implements View.OnClickListener {

    /**
     * Type passed to the last show(); null until show() is first called.
     */
    private IDataInfo.DataType mCurDataType;
    private ImageView mClose;

    private ImageView mIcon;
    private TextView mName;
    private TextView mDefine;
    private StandardView mStandardView;
    private TextView mEvaluation;

    public DataDetailView(Context context) {
        super(context);
        initView();
    }

    public DataDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView(){
        LayoutInflater.from(getContext()).inflate(R.layout.main_data_detail,this,true);
        mClose = (ImageView) findViewById(R.id.data_detail_close);

        mIcon = (ImageView) findViewById(R.id.data_detail_type_icon);
        mName = (TextView) findViewById(R.id.data_detail_name);
        mDefine = (TextView) findViewById(R.id.data_detail_define);
        mStandardView = (StandardView) findViewById(R.id.data_detail_standard);
        mEvaluation = (TextView) findViewById(R.id.data_detail_evaluation);
    }

    public void show(MeasureInfo info, IDataInfo.DataType type){
        mCurDataType = type;

        mIcon.setImageResource(getDrawableId(type));
        // Title, two spaces, the value, then the unit with no space before it.
        mName.setText(getDataString(type) + "  " + info.getDataValue(type) + getDataUnitString(type));

        // Only the main user's weight readings get the target-weight text; every other case shows
        // the fixed definition for the type.
        if(type == IDataInfo.DataType.weight && AccountInfo.UserInfo.isMainUser(info.getUserId())){
            AccountInfo.UserInfo userInfo = AccountInfo.getInstance().getUserInfoById(info.getUserId());
            // A target of 0 counts as unset: the line becomes a prompt, and this view becomes its
            // click listener so a tap opens TargetWeightActivity.
            if (userInfo.getTargetWeight() == 0) {
                mDefine.setText(R.string.no_target_weight);
                mDefine.setTextAppearance(getContext(), R.style.white_13);
                mDefine.setOnClickListener(this);
            } else {
                // English symbols, so Float.valueOf can read the text back in any locale.
                DecimalFormat decimalFormat=new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.ENGLISH));
                // Rounds the gap to one decimal by formatting and parsing it back. A reading of
                // 65.27 with target 60 gives 5.27, formatted as "5.3", so distance is 5.3. The
                // "#.0" pattern writes 0.43 as ".4", which Float.valueOf still reads.
                float distance = Float.valueOf(decimalFormat.format(Math.abs(info.getDataValue(IDataInfo.DataType.weight) - userInfo.getTargetWeight())));
                String weightUnit = getDataUnitString(IDataInfo.DataType.weight);

                String text = "";
                // A target below the reading picks the less text; an equal or higher target picks
                // the more text. For example, target 60 and reading 65.3 use the less text with 60
                // and 5.3 plus the unit.
                if (userInfo.getTargetWeight() < info.getDataValue(IDataInfo.DataType.weight)) {
                    text = String.format(getContext().getString(R.string.to_target_weight_less),
                            userInfo.getTargetWeight() + weightUnit, distance + weightUnit);
                } else {
                    text = String.format(getContext().getString(R.string.to_target_weight_more),
                            userInfo.getTargetWeight() + weightUnit, distance + weightUnit);
                }
                mDefine.setText(text);
                mDefine.setTextAppearance(getContext(), R.style.white_13_40);
                // The same view serves every show() call, so the listener is cleared here or a
                // prompt shown earlier would stay clickable.
                mDefine.setOnClickListener(null);
            }

        }else{
            mDefine.setText(getDefineId(type));
            mDefine.setTextAppearance(getContext(), R.style.white_13_40);
            mDefine.setOnClickListener(null);
        }

        mEvaluation.setText(getTipsId(type));
        mStandardView.setData(info,type);
        mStandardView.setVisibility(View.VISIBLE);

        // Runs after the new content is set, so measure() sizes the background for it, and before
        // the card becomes visible.
        blur();

        setVisibility(VISIBLE);
    }

    private void blur(){
        // Drops the earlier blurred background so it is not part of the parent snapshot taken
        // next.
        setBackgroundColor(Color.TRANSPARENT);
        ViewGroup blurView = (ViewGroup) getParent();
        blurView.destroyDrawingCache();
        blurView.buildDrawingCache();
        Bitmap bmp = blurView.getDrawingCache();
        // The card may not be laid out yet, so it is measured here. The width comes exactly from
        // its layout params and the height is at most the screen height; both bitmaps use this
        // size.
        measure(MeasureSpec.makeMeasureSpec(getLayoutParams().width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(UIUtils.getScreenHeight(), MeasureSpec.AT_MOST));
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        Bitmap overlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        canvas.drawColor(Color.parseColor("#2a2a2a"));
        // Centres the parent snapshot on the card. With a 1080 px wide parent and a 960 px wide
        // card, the x offset is -(1080 - 960) / 2 = -60, so the middle 960 columns land on the
        // card.
        canvas.drawBitmap(bmp, -(bmp.getWidth() - width) / 2, -(bmp.getHeight() - height) / 2, null);
        bmp.recycle();
        // ADD mode brightens every pixel slightly with faint white before the blur.
        canvas.drawColor(Color.parseColor("#1affffff"), PorterDuff.Mode.ADD);

        overlay = FastBlurUtil.createBlurBitmapSync(overlay);

        Bitmap bg = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas bgCanvas = new Canvas(bg);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        BitmapShader bitmapShader = new BitmapShader(overlay, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(bitmapShader);
        // The blurred bitmap is drawn through a clamped shader into a rectangle with 8 dp rounded
        // corners; pixels outside the corners stay transparent.
        bgCanvas.drawRoundRect(new RectF(0, 0, width, height), UIUtils.dip2px(getContext(), 8), UIUtils.dip2px(getContext(), 8), paint);

        setBackgroundDrawable(new BitmapDrawable(getResources(), bg));

        // Frees the parent's drawing cache once the background is built.
        blurView.destroyDrawingCache();
    }

    /**
     * A type not listed keeps the weight icon from the initialiser; getDefineId and getTipsId fall
     * back to their weight resources the same way.
     */
    private int getDrawableId(IDataInfo.DataType type) {
        int id = R.drawable.share_weight;
        switch (type) {
            case weight:
                id = R.drawable.share_weight;
                break;
            case fat:
                id = R.drawable.share_fat;
                break;
            case muscle:
                id = R.drawable.share_muscle;
                break;
            case bone:
                id = R.drawable.share_bone;
                break;
            case moisture:
                id = R.drawable.share_moisture;
                break;
            case bm:
                id = R.drawable.share_bm;
                break;
        }
        return id;
    }

    private String getDataString(IDataInfo.DataType dataType) {
        String title = "";
        switch (dataType) {
            case weight:
                title = getResources().getString(R.string.weight);
                break;
            case fat:
                title = getResources().getString(R.string.fat);
                break;
            case muscle:
                title = getResources().getString(R.string.muscle);
                break;
            case bone:
                title = getResources().getString(R.string.bone);
                break;
            case moisture:
                title = getResources().getString(R.string.moisture);
                break;
            case bm:
                title = getResources().getString(R.string.bm);
                break;
            default:
                title = getResources().getString(R.string.weight);
                break;
        }
        return title;
    }

    /**
     * Weight and bone share the stored weight unit setting. Jin is the default when nothing is
     * stored, and any other setting gives kg. Fat, muscle and moisture use %, bm uses Kcal, and
     * any other type gets an empty unit.
     */
    private String getDataUnitString(IDataInfo.DataType dataType){
        String unit = "";
        switch (dataType) {
            case weight:
            case bone:
                // a stored unit setting of 2 means jin
                int weightSetting = IFitScaleSettings.Unit.getInt("WEIGHT_UNIT", IFitScaleConstains.UNIT_JIN);
                if (weightSetting == IFitScaleConstains.UNIT_JIN) {
                    unit = getContext().getString(R.string.jin);
                } else {
                    unit = getContext().getString(R.string.kg);
                }
                break;
            case fat:
            case muscle:
            case moisture:
                unit = "%";
                break;
            case bm:
                unit = "Kcal";
                break;
        }
        return unit;
    }

    private int getDefineId(IDataInfo.DataType type) {
        int id = R.string.define_weight;
        switch (type) {
            case weight:
                id = R.string.define_weight;
                break;
            case fat:
                id = R.string.define_fat;
                break;
            case muscle:
                id = R.string.define_muscle;
                break;
            case bone:
                id = R.string.define_bone;
                break;
            case moisture:
                id = R.string.define_moisture;
                break;
            case bm:
                id = R.string.define_bm;
                break;
        }
        return id;
    }

    private int getTipsId(IDataInfo.DataType type) {
        int id = R.string.tip_weight;
        switch (type) {
            case weight:
                id = R.string.tip_weight;
                break;
            case fat:
                id = R.string.tip_fat;
                break;
            case muscle:
                id = R.string.tip_muscle;
                break;
            case bone:
                id = R.string.tip_bone;
                break;
            case moisture:
                id = R.string.tip_moisture;
                break;
            case bm:
                id = R.string.tip_bm;
                break;
        }
        return id;
    }

    /**
     * The close button's action is left to the owner.
     */
    public void setCloseClickListener(View.OnClickListener clickListener){
        mClose.setOnClickListener(clickListener);
    }

    @Override
    public void onClick(View v) {
        // Only the definition line is handled, and this view is its listener only while the
        // no-target prompt is shown.
        if(v == mDefine){
            getContext().startActivity(new Intent(getContext(), TargetWeightActivity.class));
        }
    }



    public IDataInfo.DataType getCurDataType(){
        return mCurDataType;
    }
}
