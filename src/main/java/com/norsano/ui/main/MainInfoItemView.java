/*
 * One row of the measurement list. For a DataType it shows an icon, a name, a level text on a
 * level-coloured badge, a unit and the value, and it stores the type as the view's tag so a click
 * listener can tell which row was tapped. Its own touch handling gives a pressed tint and fires
 * the click only when the finger lifts inside the row.
 */
package com.norsano.ui.main;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsano.R;
import com.norsano.constains.IFitScaleConstains;
import com.norsano.model.IDataInfo.DataLevel;
import com.norsano.model.IDataInfo.DataType;
import com.norsano.model.MeasureInfo;
import com.norsano.setting.IFitScaleSettings;
import com.norsano.utils.UIUtils;

public class MainInfoItemView extends RelativeLayout {

	private ImageView mIcon;
	private TextView mName;
	private TextView mLevel;
	private TextView mUnit;
	private TextView mValue;
	
	public MainInfoItemView(Context context) {
		super(context);
		
		this.initView();
	}
	
	public MainInfoItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.initView();
	}
	
	private void initView() {
		LayoutInflater.from(this.getContext()).inflate(R.layout.main_info_item, this, true);
		mIcon = (ImageView) this.findViewById(R.id.main_info_item_icon);
		mName = (TextView) this.findViewById(R.id.main_info_item_name);
		mLevel = (TextView) this.findViewById(R.id.main_info_item_level);
		mUnit = (TextView) this.findViewById(R.id.main_info_item_unit);
		mValue = (TextView) this.findViewById(R.id.main_info_item_value);
	}
	
	public void setData(MeasureInfo info, DataType dataType){
		mIcon.setImageResource(this.getDrawableId(dataType));
		mName.setText(this.getDataStringId(dataType));

		// The level is read twice from the record, once for the text and once for the badge.
		mLevel.setText(this.getLevelStringId(dataType,info.getDataLevel(dataType)));
		mLevel.setBackgroundResource(this.getLevelBgId(info.getDataLevel(dataType),dataType));
		mUnit.setText(this.getDataUnitString(dataType));
		
		// The float value is printed with String.valueOf, so 62.5 shows as "62.5" and 0 shows as
		// "0.0".
		mValue.setText(String.valueOf(info.getDataValue(dataType)));
		
		this.setTag(dataType);
	}
	
	private int getDrawableId(DataType dataType) {
        // Weight, and any type not listed below, falls back to the weight icon.
        int id = R.drawable.main_weight;
        switch (dataType) {
			case fat:
				id =  R.drawable.main_fat;
				break;
			case muscle:
				id =  R.drawable.main_muscle;
				break;
			case bone:
				id =  R.drawable.main_bone;
				break;
			case moisture:
				id =  R.drawable.main_moisture;
				break;
			case bm:
				id =  R.drawable.main_bm;
				break;
			case bmi:
				id =  R.drawable.info_bmi;
				break;
			default:
				break;
        }
        return id;
    }

	private int getDataStringId(DataType dataType) {
        int id = R.string.weight;
        switch (dataType) {
			case fat:
				id =  R.string.fat;
				break;
			case muscle:
				id =  R.string.muscle;
				break;
			case bone:
				id =  R.string.bone;
				break;
			case moisture:
				id =  R.string.moisture;
				break;
			case bm:
				id =  R.string.bm;
				break;
			case bmi:
				id =  R.string.bmi;
				break;
			default:
				break;
        }
        return id;
    }

	/**
	 * Muscle and bone above range read as "good" instead of "high". For bm, normal reads
	 * "qualified" and low reads "unqualified". Other types read normal, high or low.
	 */
	private int getLevelStringId(DataType dataType, DataLevel dataLevel) {
        int id = R.string.normal;
        switch (dataLevel) {
			case high:
				if(dataType != DataType.muscle && dataType != DataType.bone) {
					id =  R.string.high;
				} else {
					id = R.string.good;
				}
				break;
			case low:
				if(dataType == DataType.bm){
					id = R.string.unqualified;
				}else{
					id = R.string.low;
				}
				break;
			case normal:
				if (dataType == DataType.bm) {
					id = R.string.qualified;
				}
                break;
			case unknown:
				id =  R.string.unknown;
				break;
			default:
				id =  R.string.normal;
				break;
        }
        return id;
    }

    private int getLevelBgId(DataLevel dataLevel, DataType dataType) {
        // Matches the text: high muscle or bone keeps the normal badge, so only a "high" text gets
        // the high colour, while low uses the low badge for every type, bm included.
        int id = R.drawable.bg_main_info_item_level_normal;
        switch (dataLevel) {
			case high:
				if(dataType != DataType.muscle && dataType != DataType.bone) {
					id =  R.drawable.bg_main_info_item_level_high;
				}
				break;
			case low:
				id =  R.drawable.bg_main_info_item_level_low;
				break;
			case unknown:
				id =  R.drawable.bg_main_info_item_level_unknown;
				break;
			default:
				break;
        }
        return id;
    }
	
	private String getDataUnitString(DataType dataType){
        String unit = "";
        switch (dataType) {
			case fat:
			case muscle:
			case moisture:
				unit = "%";
				break;
			// Weight and bone follow the WEIGHT_UNIT setting, jin when it is unset; bmi and any
			// other unlisted type get no unit.
			case weight:
			case bone:
				unit = IFitScaleSettings.Unit.getInt("WEIGHT_UNIT", IFitScaleConstains.UNIT_JIN) == IFitScaleConstains.UNIT_JIN ? this
						.getContext().getString(R.string.jin) : this.getContext().getString(R.string.kg);
				break;
			case bm:
				unit = "Kcal";
				break;
			default:
				break;
        }
        return unit;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A clickable row returns true for every action, so it keeps receiving the gesture after
		// DOWN; moves change nothing.
		boolean result = true;
		if (this.isClickable()) {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				this.setBackgroundColor(Color.parseColor("#1a000000"));
			} else if (action == MotionEvent.ACTION_UP) {
				this.setBackgroundColor(Color.TRANSPARENT);
				// The click fires only if the UP lies inside the row, so sliding off drops it; a
				// CANCEL, sent when a parent intercepts the drag, only clears the tint.
				if (UIUtils.isInMyView(event, this, new int[2])) {
					this.performClick();
				}
			} else if (action == MotionEvent.ACTION_CANCEL) {
				this.setBackgroundColor(Color.TRANSPARENT);
			}
		} else {
			// A row becomes clickable once a click listener is set on it; until then the default
			// handling applies.
			result = super.onTouchEvent(event);
		}
		return result;
	}
}
