/*
 * Holds one body-composition measurement for one user: values per DataType stored in kg and
 * rounded to one decimal, plus a cached four-point standard range per type that is built from the
 * user's profile the first time a value of that type is set. Reads convert weight and bone to the
 * configured display unit, and getDataLevel compares a value against its range. Records come
 * either from server ACMsg rows or from the "&"-joined string that toString writes to a settings
 * key per account and user. Because standards are computed once and cached, the userId, and for
 * bone the weight, must be set before setDataValue is called.
 */
package com.norsano.model;

import android.text.TextUtils;

import com.bradalin.cloudservice.AC;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;
import com.norsano.R;
import com.norsano.constains.IFitScaleConstains;
import com.norsano.setting.IFitScaleSettings;
import com.norsano.utils.TimeUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class MeasureInfo implements Serializable, Comparable<MeasureInfo>, IDataInfo {

	private static final long serialVersionUID = 8457171242487137837L;

	private String userId;
	private String measureTime;
	private float mScore;

	private DataMode mDataMode;
	private Map<DataType, Float> mDataMap;
	private Map<DataType, float[]> mStandardMap;
	/**
	 * Rounds to one decimal with DecimalFormat's default half-even rounding, e.g. 60.26 becomes
	 * "60.3"; values below 1 come out as ".0" or ".5", which Float.valueOf still parses.
	 */
	private DecimalFormat format = new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.ENGLISH));

	public MeasureInfo() {
		super();

		this.userId = "";
		this.measureTime = "";
		this.mDataMode = DataMode.time;
		this.mDataMap = new HashMap<DataType, Float>();
		this.mStandardMap = new HashMap<DataType, float[]>();
	}

	/**
	 * Expects at least four "&"-separated fields, userId, entire time, score and a Gson map; fewer
	 * fields throw ArrayIndexOutOfBoundsException, and a non-numeric score throws
	 * NumberFormatException.
	 */
	public MeasureInfo(String data) {
		this();

		String[] dataStr = data.split("&");
		this.setUserId(dataStr[0]);
		this.setMeasureTime(dataStr[1]);
		// This score only lasts until the next getScore, which recomputes it.
		this.setScore(Float.valueOf(dataStr[2]));

		String dataString = dataStr[3];
		Gson gson = new Gson();
		// Gson turns the JSON keys into DataType constants by name.
		Map<DataType, Float> dataTypeList = gson.fromJson(dataString, new TypeToken<HashMap<DataType, Float>>() {
		}.getType());

		// In DataType order, so weight is set before bone and the bone standard sees the weight.
		for (DataType dataType : new TreeMap<DataType, Float>(dataTypeList).keySet()) {
			this.setDataValue(dataType, dataTypeList.get(dataType).floatValue());
		}
	}

	/**
	 * @return userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @param userId
	 *            要设置的userId
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public DataMode getDataMode() {
		return mDataMode;
	}

	public void setDataMode(DataMode dataMode) {
		mDataMode = dataMode;
	}

	/**
	 * 获取该计量的完整时间，带年、月、日、几时、几分。格式：yyyy-MM-dd HH:MM
	 * 
	 * @return 返回该计量信息的测量时间
	 */
	public String getEntireMeasureTime() {
		return measureTime;
	}

	/**
	 * 设置该计量的完整时间。格式：yyyy-MM-dd HH:MM
	 */
	public void setMeasureTime(String measureTime) {
		this.measureTime = measureTime;
	}

	public float getScore() {
		// Recomputes and overwrites mScore on each call, from this record's user's target weight,
		// both in kg whatever the unit setting.
		// Example: weight 50, target 60 gives 100*50/60 = 83.33, formatted to 83.3.
		float weight = this.getWeightKg();
		// If getUserInfoById returns null for this userId, this line throws a
		// NullPointerException, unlike createStandard, which checks for null.
		double targetWeight = AccountInfo.getInstance().getUserInfoById(this.userId).getTargetWeightKg();

		// 分数为体重与目标体重中较小者占较大者的百分比
		if (weight == 0 || targetWeight == 0) {
			this.mScore = 0;
		} else if (weight < targetWeight) {
			this.mScore = Float.valueOf(format.format(100 * weight / targetWeight));
		} else {
			this.mScore = Float.valueOf(format.format(100 * targetWeight / weight));
		}

		return mScore;
	}

	public void setScore(float score) {
		this.mScore = score;
	}

	/**
	 * 设置某一项数值 <br/>
	 * 使用示例：<br/>
	 * setDataValue(DataType.weight, 60) setDataValue(DataType.bmi, 20) ...
	 */
	public void setDataValue(DataType dataType, float value) {
		// createStandard does nothing for a type that already has a range, so changing weight
		// later leaves an existing bone range as it was.
		this.mDataMap.put(dataType, Float.valueOf(format.format(value)));
		createStandard(dataType);
	}

	/**
	 * 根据枚举类型获取对应数据数值 <br/>
	 * 使用示例：<br/>
	 * getDataValue(DataType.weight) getDataValue(DataType.bmi) ...
	 */
	public float getDataValue(DataType dataType) {
		// An absent type and a stored 0 both read as 0, so callers cannot tell them apart.
		if (!this.mDataMap.containsKey(dataType)) {
			return 0;
		}

		// Only weight and bone are converted: 60 kg reads as 132.0 with the English language and
		// as 120.0 otherwise.
		if (this.isUnitJin(dataType)) {
			if (this.isLanguageEnglish()) {
				return Float.valueOf(format.format(this.mDataMap.get(dataType).floatValue() * 2.2f));
			}

			return Float.valueOf(format.format(this.mDataMap.get(dataType).floatValue() * 2));
		}

		return this.mDataMap.get(dataType).floatValue();
	}

	public void clearDataValue() {
		this.mDataMap.clear();
	}

	public int getDataValueSize() {
		return this.mDataMap.size();
	}

	/**
	 * Returns the stored kg value with no unit conversion, which is what the score and the bone
	 * standard need.
	 */
	public float getWeightKg() {
		if (this.mDataMap.containsKey(DataType.weight)) {
			return this.mDataMap.get(DataType.weight).floatValue();
		}

		return 0;
	}

	/**
	 * Bone in raw stored kg, like getWeightKg.
	 */
	public float getBoneKg() {
		return this.mDataMap.containsKey(DataType.bone) ? this.mDataMap.get(DataType.bone).floatValue() : 0;
	}

	public float[] getDataStandard(DataType dataType) {
		float[] array = null;

		if (this.mStandardMap.containsKey(dataType)) {
			// The clone keeps callers and the conversion below from changing the cached range.
			array = this.mStandardMap.get(dataType).clone();

			if (this.isUnitJin(dataType)) {
				for (int i = 0; i < array.length; i++) {
					if (this.isLanguageEnglish()) {
						array[i] *= 2.2046f;
					} else {
						array[i] *= 2;
					}
				}
			}
		} else {
			// A type with no range yet gets four zeros, so getDataLevel returns high for any
			// positive value of it.
			array = new float[4];
		}

		return array;
	}

	/**
	 * The value and the range come out in the same unit; values equal to either normal bound count
	 * as normal. Example: height 200 cm gives a weight range of 0, 73.6, 100, 128, so 70 kg in a
	 * non-jin unit is low.
	 */
	public DataLevel getDataLevel(DataType dataType) {
		DataLevel level = DataLevel.unknown;

		float value = this.getDataValue(dataType);
		float[] array = this.getDataStandard(dataType);

		// A 0 value, whether stored or absent, is always unknown, whatever the range.
		if (value == 0) {
			level = DataLevel.unknown;
		} else if (value < array[1]) {
			level = DataLevel.low;
		} else if (value > array[2]) {
			level = DataLevel.high;
		} else {
			level = DataLevel.normal;
		}

		return level;
	}

	/**
	 * Assumes measureTime is laid out as yyyy-MM-dd HH:mm: substring(5, 16) keeps month, day, hour
	 * and minute, and (5, 10) keeps month and day; a shorter string throws
	 * StringIndexOutOfBoundsException.
	 */
	public String getDisplayMeasureTime() {
		String result = "";

		if (!TextUtils.isEmpty(this.measureTime)) {
			if (this.getDataMode() == DataMode.time) {
				result = this.measureTime.substring(5, 16);
			} else if (this.getDataMode() == DataMode.day) {
				result = this.measureTime.substring(5, 10);
			} else {
				// Any mode other than time and day shows a range running from this date to the
				// date TimeUtils returns.
				String endDay = TimeUtils.getWeekendTime(this.measureTime);
				result = this.measureTime.substring(5, 10) + " -- " + endDay.substring(5, 10);
			}
		} else {
			result = AC.context.getString(R.string.no_measure_yet);
		}

		return result;
	}

	/**
	 * Returns null, not an empty list, when "data" is missing or empty. Results are sorted newest
	 * first by comparing measureTime strings.
	 */
	public static List<MeasureInfo> parseMeasureInfoFromACMsg(ACMsg resp, DataMode dataMode) {
		List<MeasureInfo> measureInfoList = null;
		List<ACObject> objList = resp.getList("data");
		if (objList != null && objList.size() > 0) {
			measureInfoList = new ArrayList<MeasureInfo>();
			for (ACObject obj : objList) {
				MeasureInfo measureInfo = new MeasureInfo();
				// The user id is set before any value so each standard is built for this user, and
				// weight is set before bone so the bone range sees the weight.
				measureInfo.setUserId(String.valueOf(obj.getInt("uid")));
				measureInfo.setDataMode(dataMode);
				measureInfo.setMeasureTime(obj.getString("measured_time"));
				measureInfo.setScore(obj.getFloat("score"));
				measureInfo.setDataValue(DataType.weight, obj.getFloat("weight"));
				measureInfo.setDataValue(DataType.fat, obj.getFloat("fat"));
				measureInfo.setDataValue(DataType.muscle, obj.getFloat("muscle"));
				measureInfo.setDataValue(DataType.bone, obj.getFloat("bone"));
				measureInfo.setDataValue(DataType.moisture, obj.getFloat("moisture"));
				// The server's bmr field is stored under DataType.bm; bmi is never set here.
				measureInfo.setDataValue(DataType.bm, obj.getFloat("bmr"));
				measureInfoList.add(measureInfo);
			}

			Collections.sort(measureInfoList);
			Collections.reverse(measureInfoList);
		}
		return measureInfoList;
	}

	public static MeasureInfo getLatestMeasureInfoFromSharePreference(String userId) {
		// Key is the account id, "_", the user id, then "LAST_MEASURE_INFO"; a missing or empty
		// entry gives null.
		String data = IFitScaleSettings.Data.getString(AccountInfo.getInstance().getAccountId() + "_" + userId
				+ "LAST_MEASURE_INFO");
		if (!TextUtils.isEmpty(data)) {
			return new MeasureInfo(data);
		} else {
			return null;
		}
	}

	public static void saveMeasureInfoToSharePreference(MeasureInfo measureInfo) {
		// Stores toString, which calls getScore, so the user must be known to AccountInfo when
		// this is called.
		IFitScaleSettings.Data.setString(AccountInfo.getInstance().getAccountId() + "_" + measureInfo.getUserId()
				+ "LAST_MEASURE_INFO", measureInfo.toString());
	}

	public static void deleteSharePreferenceMeasure(String userId) {
		// Writes an empty string instead of removing the key, which the getter above treats as no
		// record.
		IFitScaleSettings.Data.setString(AccountInfo.getInstance().getAccountId() + "_" + userId + "LAST_MEASURE_INFO",
				"");
	}

	@Override
	public String toString() {
		// Only userId, time, score and mDataMap are written; the data mode and the standards are
		// not, so reloading resets the mode to time and rebuilds the ranges from the current
		// profile.
		Gson gson = new Gson();
		return this.getUserId() + "&" + this.getEntireMeasureTime() + "&" + this.getScore() + "&"
				+ gson.toJson(mDataMap);
	}
	
	@Override
	public int compareTo(MeasureInfo another) {
		// Comparing strings matches time order only while every measureTime has the same
		// zero-padded layout.
		return this.measureTime.compareTo(another.measureTime);
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;

		if (o == null) {
			result = false;
		} else if (o == this) {
			result = true;
		} else if (o instanceof MeasureInfo) {
			MeasureInfo item = (MeasureInfo) o;
			// Two records are equal when both the user and the time match; hashCode uses only the
			// time, so equal records always share a hash.
			if (!this.userId.equals(item.getUserId()) || !this.measureTime.equals(item.getEntireMeasureTime())) {
				result = false;
			} else {
				result = true;
			}
		}

		return result;
	}

	@Override
	public int hashCode() {
		return measureTime.hashCode();
	}

	public boolean isValidData() {
		// Needs positive fat and weight; isValidDataLow below also accepts fat equal to 0.
		if (this.getDataValue(DataType.fat) > 0 && this.getDataValue(DataType.weight) > 0) {
			return true;
		}

		return false;
	}

	public boolean isValidDataLow() {
		if (this.getDataValue(DataType.fat) >= 0 && this.getDataValue(DataType.weight) > 0) {
			return true;
		}

		return false;
	}

	/**
	 * 是否为不含脂肪率的测量数据
	 */
	public boolean isBody() {
		// True both when fat is stored as 0 and when it was never set.
		return this.getDataValue(DataType.fat) == 0;
	}

	public static DataType[] getBodyDataTypes() {
		return new DataType[] { DataType.weight, DataType.bmi };
	}

	public static DataType[] getScaleDataTypes() {
		// Same six types, in the same order, that parseMeasureInfoFromACMsg fills.
		return new DataType[] { DataType.weight, DataType.fat, DataType.muscle, DataType.bone, DataType.moisture,
				DataType.bm };
	}

	/**
	 * Since createStandard skips types that already have a range, this only adds ranges for types
	 * without one, including types with no value, and does not refresh existing ones.
	 */
	public void reCreateDataStandards() {
		for (DataType dt : DataType.values()) {
			this.createStandard(dt);
		}
	}

	// 标准值依次为：最小值、正常下限、正常上限、最大值
	private void createStandard(DataType dataType) {
		if (this.mStandardMap.containsKey(dataType)) {
			return;
		}

		// These defaults stay when the user is unknown, the gender matches neither constant, or
		// the type has no case below, as with bmi.
		float min = 0.00f;
		float normal = 33.00f;
		float high = 67.00f;
		float max = 100.00f;

		AccountInfo.UserInfo userInfo = AccountInfo.getInstance().getUserInfoById(this.userId);
		if (userInfo != null) {
			switch (dataType) {
			case fat:
				int gender = userInfo.getGender();
				int age = TimeUtils.getAge(userInfo.getBirthday());
				if (age <= 30 && gender == AccountInfo.UserInfo.GENDER_FEMALE) {
					normal = 17.00f;
					high = 24.00f;
					max = 30.00f;
				} else if (age <= 30 && gender == AccountInfo.UserInfo.GENDER_MALE) {
					normal = 14.00f;
					high = 20.00f;
					max = 25.00f;
				} else if (age > 30 && gender == AccountInfo.UserInfo.GENDER_FEMALE) {
					normal = 20.00f;
					high = 27.00f;
					max = 33.00f;
				} else if (age > 30 && gender == AccountInfo.UserInfo.GENDER_MALE) {
					normal = 17.00f;
					high = 23.00f;
					max = 30.00f;
				}
				break;

			case weight:
				// Height is in cm, so it becomes metres and the bounds are BMI 18.4, 25 and 32
				// times height squared; min stays 0.
				float height = (float) userInfo.getHeight() / 100;
				normal = height * height * 18.4f;
				high = height * height * 25.0f;
				max = height * height * 32.0f;
				break;

			case muscle:
				if (userInfo.getGender() == AccountInfo.UserInfo.GENDER_FEMALE) {
					// Muscle and moisture change only the normal bounds; max stays 100.
					normal = 69.00f;
					high = 78.00f;
				} else {
					normal = 73.00f;
					high = 82.00f;
				}
				break;

			case moisture:
				if (userInfo.getGender() == AccountInfo.UserInfo.GENDER_MALE) {
					normal = 55.00f;
					high = 69.50f;
				} else {
					normal = 50.00f;
					high = 69.50f;
				}
				break;

			case bone:
				// With no weight set yet this is 0, which falls into the lightest band for either
				// gender.
				float weightBone = this.getWeightKg();
				gender = userInfo.getGender();
				if (weightBone < 60 && gender == AccountInfo.UserInfo.GENDER_MALE) {
					normal = 2.40f;
					high = 2.60f;
					max = 3.60f;
				} else if (weightBone >= 60 && weightBone < 75 && gender == AccountInfo.UserInfo.GENDER_MALE) {
					normal = 2.80f;
					high = 3.00f;
					max = 4.00f;
				} else if (weightBone >= 75 && gender == AccountInfo.UserInfo.GENDER_MALE) {
					normal = 3.10f;
					high = 3.30f;
					max = 4.30f;
				} else if (weightBone < 45 && gender == AccountInfo.UserInfo.GENDER_FEMALE) {
					normal = 1.70f;
					high = 1.90f;
					max = 2.90f;
				} else if (weightBone >= 45 && weightBone < 60 && gender == AccountInfo.UserInfo.GENDER_FEMALE) {
					normal = 2.10f;
					high = 2.30f;
					max = 3.30f;
				} else if (weightBone >= 60 && gender == AccountInfo.UserInfo.GENDER_FEMALE) {
					normal = 2.50f;
					high = 2.70f;
					max = 3.70f;
				}
				break;

			case bm:
				gender = userInfo.getGender();// 1表示男性
				age = TimeUtils.getAge(userInfo.getBirthday());
				if (age <= 2) {
					if (gender == AccountInfo.UserInfo.GENDER_MALE) {
						normal = 700.00f;
					} else {
						normal = 700.00f;
					}
				} else if (age <= 5) {
					if (gender == AccountInfo.UserInfo.GENDER_MALE) {
						normal = 900.00f;
					} else {
						normal = 860.00f;
					}
				} else if (age <= 8) {
					if (gender == AccountInfo.UserInfo.GENDER_MALE) {
						normal = 1090.00f;
					} else {
						normal = 1000.00f;
					}
				} else if (age <= 11) {
					if (gender == AccountInfo.UserInfo.GENDER_MALE) {
						normal = 1290.00f;
					} else {
						normal = 1180.00f;
					}
				} else if (age <= 14) {
					if (gender == AccountInfo.UserInfo.GENDER_MALE) {
						normal = 1480.00f;
					} else {
						normal = 1340.00f;
					}
				} else if (age <= 17) {
					if (gender == AccountInfo.UserInfo.GENDER_MALE) {
						normal = 1610.00f;
					} else {
						normal = 1300.00f;
					}
				} else if (age <= 29) {
					if (gender == AccountInfo.UserInfo.GENDER_MALE) {
						normal = 1550.00f;
					} else {
						normal = 1210.00f;
					}
				} else if (age <= 49) {
					if (gender == AccountInfo.UserInfo.GENDER_MALE) {
						normal = 1500.00f;
					} else {
						normal = 1170.00f;
					}
				} else if (age <= 69) {
					if (gender == AccountInfo.UserInfo.GENDER_MALE) {
						normal = 1350.00f;
					} else {
						normal = 1110.00f;
					}
				} else {
					if (gender == AccountInfo.UserInfo.GENDER_MALE) {
						normal = 1220.00f;
					} else {
						normal = 1010.00f;
					}
				}
				// The upper normal bound is twice the lower one and there is no real maximum.
				high = normal * 2;
				max = Float.MAX_VALUE;
				break;

			default:
				break;
			}

		}

		// Unlike the "#.0" field, "0.0" keeps a leading zero; each bound is rounded to one decimal
		// before caching.
		DecimalFormat format = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.ENGLISH));
		min = Float.valueOf(format.format(min));
		normal = Float.valueOf(format.format(normal));
		high = Float.valueOf(format.format(high));
		max = Float.valueOf(format.format(max));

		this.mStandardMap.put(dataType, new float[] { min, normal, high, max });
	}

	private boolean isUnitJin(DataType dataType) {
		if ((dataType == DataType.weight) || (dataType == DataType.bone)) {
			// When no unit has been saved, jin is the default.
			int weightUnit = IFitScaleSettings.Unit.getInt("WEIGHT_UNIT", IFitScaleConstains.UNIT_JIN);
			if (IFitScaleConstains.UNIT_JIN == weightUnit) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 是否当前语言是英文
	 */
	private boolean isLanguageEnglish() {
		// When no language has been saved, English is the default.
		int langIndex = IFitScaleSettings.Unit.getInt("LANGUAGE", IFitScaleConstains.LANGUAGE_ENGLISH);
		if (IFitScaleConstains.LANGUAGE_ENGLISH == langIndex) {
			return true;
		}

		return false;
	}
}
