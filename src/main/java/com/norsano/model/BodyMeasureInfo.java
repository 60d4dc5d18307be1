/*
 * Holds one body-composition reading for one user: a measure time string, a score and six values,
 * each paired with a four-number band [min, low, high, mHigh] built from that user's profile in
 * AccountInfo. Readings come from a cloud message, sorted by descending time, or from an
 * '&'-joined string saved in preferences per account and user. setUserId rebuilds every band, and
 * setDataValue rebuilds only its own type's band. The bone band reads the stored weight, so weight
 * must be set before bone, as both parsers do. When the unit setting is jin, getters double weight
 * and bone.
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

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Its enums repeat those in IDataInfo, whose DataType adds bmi.
 */
@Deprecated
public class BodyMeasureInfo implements Serializable, Comparable<BodyMeasureInfo> {
    /**
     * Ordinals index mDataValues and the rows of mDataStandards, both of which are sized from
     * values().
     */
    public enum DataType {
        weight, fat, muscle, bone, moisture, bm,
    }

    public enum DataLevel {
        high, normal, low, unknown,
    }

    /**
     * Selects how getDisplayMeasureTime slices measureTime; parseMeasureInfoFromACMsg applies one
     * mode to a whole list.
     */
    public enum DataMode {
        time, day, week,
    }

    private static final long serialVersionUID = 1390223232498692910L;

    private String userId = "";

    private String measureTime = "";

    private DataMode mDataMode = DataMode.time;

    /**
     * Set by setScore, but overwritten each time getScore runs.
     */
    private float mScore;
    private float[] mDataValues = new float[DataType.values().length];
    /**
     * One row per DataType holding min, low, high and mHigh, stored in kilograms for weight and
     * bone.
     */
    private float[][] mDataStandards = new float[DataType.values().length][4];
    private DecimalFormat format;

    public BodyMeasureInfo() {
        // English symbols keep the decimal separator a dot, so Float.valueOf can parse the
        // one-decimal text whatever the device locale.
        format = new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.ENGLISH));
    }

    public BodyMeasureInfo(String myData) {
        this();

        // Reads the string written by toString. Fields 0 to 8 are userId, measure time, score,
        // weight, fat, muscle, bone, moisture and bm. With fewer than nine fields it throws
        // ArrayIndexOutOfBoundsException.
        String[] datas = myData.split("&");
        // userId comes first so each band is built for this user's profile, and weight comes
        // before bone because the bone band reads the stored weight.
        setUserId(datas[0]);
        setMeasureTime(datas[1]);
        setScore(Float.valueOf(datas[2]));
        setDataValue(DataType.weight, Float.valueOf(datas[3]));
        setDataValue(DataType.fat, Float.valueOf(datas[4]));
        setDataValue(DataType.muscle, Float.valueOf(datas[5]));
        setDataValue(DataType.bone, Float.valueOf(datas[6]));
        setDataValue(DataType.moisture, Float.valueOf(datas[7]));
        setDataValue(DataType.bm, Float.valueOf(datas[8]));
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;

        // Every band depends on the user's profile, so changing the user rebuilds all six.
        reCreateDataStandards();
    }

    public DataMode getDataMode() {
        return mDataMode;
    }

    public void setDataMode(DataMode dataMode) {
        this.mDataMode = dataMode;
    }

    public String getDisplayMeasureTime() {
        String time = "";
        if (!TextUtils.isEmpty(measureTime)) {
            if (getDataMode() == DataMode.time) {
                // Time mode drops the first five characters and keeps the next eleven, so
                // measureTime needs at least 16 characters; day mode keeps characters 5 to 9.
                time = measureTime.substring(5, 16);

            } else if (getDataMode() == DataMode.day) {
                time = measureTime.substring(5, 10);

            } else {
                // Week mode shows the same five-character slice of the start and of the week end
                // from TimeUtils.getWeekendTime, joined by " -- ".
                String weekEnd = TimeUtils.getWeekendTime(measureTime);
                time = measureTime.substring(5, 10) + " -- " + weekEnd.substring(5, 10);
            }
        } else {
            time = AC.context.getString(R.string.no_measure_yet);
        }

        return time;
    }

    public String getEntireMeasureTime() {
        return measureTime;
    }

    public void setMeasureTime(String measureTime) {
        this.measureTime = measureTime;
    }

    /**
     * The score is recomputed on every call and replaces the stored mScore. The target comes from
     * this record's userId, and both weights are compared in kilograms.
     */
    public float getScore() {
        float weight = getWeightKg();
        // The user must be in AccountInfo's loaded list for this lookup.
        double targetWeight = AccountInfo.getInstance().getUserInfoById(userId).getTargetWeightKg();
        if (weight == 0 || targetWeight == 0) {
            mScore = 0;
        } else {
            // The smaller weight is divided by the larger, so for positive weights the score is at
            // most 100. For example, 60 kg against a 70 kg target gives 85.714…, stored as 85.7,
            // and 80 kg against 70 gives 87.5.
            if (weight < targetWeight) {
                mScore = Float.valueOf(format.format(100.0F * weight / targetWeight));
            } else {
                mScore = Float.valueOf(format.format(100.0 * targetWeight / weight));
            }
        }
        return mScore;
    }

    public void setScore(float mScore) {
        this.mScore = mScore;
    }

    public float getDataValue(DataType dataType) {
        // With the jin unit, which is the default, weight and bone are doubled, so 65.4 kg reads
        // as 130.8; other types return as stored.
        if ((dataType == DataType.weight || dataType == DataType.bone)
                && IFitScaleConstains.UNIT_JIN == IFitScaleSettings.Unit.getInt("WEIGHT_UNIT", IFitScaleConstains.UNIT_JIN)) {
            return mDataValues[dataType.ordinal()] * 2;
        }

        return mDataValues[dataType.ordinal()];
    }

    public float getWeightKg() {
        // The raw stored weight, unaffected by the unit setting; the score, the bone band and
        // toString depend on it.
        return mDataValues[DataType.weight.ordinal()];
    }

    public void setDataValue(DataType dataType, float value) {
        // Rounds to one decimal before storing, then rebuilds only this type's band, so setting
        // weight leaves the bone band built from the earlier weight.
        mDataValues[dataType.ordinal()] = Float.valueOf(format.format(value));
        createDataStandard(dataType);
    }

    /**
     * Starts from the placeholder band 0, 33, 67, 100. It stays when the user is not in
     * AccountInfo and when a gender matches no branch below; muscle and moisture also keep its
     * mHigh of 100.
     */
    private void createDataStandard(DataType dataType) {
        float min = 0F;
        float low = 33F;
        float high = 67F;
        float mHigh = 100F;

        AccountInfo.UserInfo userInfo = AccountInfo.getInstance().getUserInfoById(userId);
        if (userInfo != null) {
            switch (dataType) {
                case weight: {
                    // Height is in centimetres, so the bands are the weights at BMI 18.4, 25 and
                    // 32. For example, at 160 cm, 2.56 m² gives 47.1, 64.0 and 81.9 kg.
                    float height = userInfo.getHeight() / 100F;

                    min = 0F;
                    low = height * height * 18.4F;
                    high = height * height * 25F;
                    mHigh = height * height * 32F;
                }
                break;
                case fat: {// 脂肪
                    int gender = userInfo.getGender();
                    int age = TimeUtils.getAge(userInfo.getBirthday());

                    min = 0f;
                    // Age 30 falls in the younger bands.
                    if (age <= 30 && gender == AccountInfo.UserInfo.GENDER_FEMALE) {
                        low = 17;
                        high = 24;
                        mHigh = 30;

                    } else if (age <= 30 && gender == AccountInfo.UserInfo.GENDER_MALE) {
                        low = 14;
                        high = 20;
                        mHigh = 25;

                    } else if (age > 30 && gender == AccountInfo.UserInfo.GENDER_FEMALE) {
                        low = 20;
                        high = 27;
                        mHigh = 33;

                    } else if (age > 30 && gender == AccountInfo.UserInfo.GENDER_MALE) {
                        low = 17;
                        high = 23;
                        mHigh = 30;
                    }
                }
                break;
                case muscle: {// 肌肉
                    int gender = userInfo.getGender();

                    min = 0f;
                    // Any gender other than female gets the male values.
                    low = gender == AccountInfo.UserInfo.GENDER_FEMALE ? 69 : 73;
                    high = gender == AccountInfo.UserInfo.GENDER_FEMALE ? 78
                            : 82;
                }
                break;
                case bone: {// 骨量
                    // Uses the weight already stored, in kilograms, so the bone band follows
                    // whatever weight was set before bone.
                    float weight = getWeightKg();
                    int gender = userInfo.getGender();

                    min = 0f;
                    // Male brackets split at 60 and 75 kg, female at 45 and 60 kg; in every
                    // bracket mHigh is high plus one.
                    if (weight < 60 && gender == AccountInfo.UserInfo.GENDER_MALE) {
                        low = 2.4F;
                        high = 2.6F;
                        mHigh = 3.6F;
                    } else if (weight >= 60 && weight < 75 && gender == AccountInfo.UserInfo.GENDER_MALE) {
                        low = 2.8F;
                        high = 3F;
                        mHigh = 4F;
                    } else if (weight >= 75 && gender == AccountInfo.UserInfo.GENDER_MALE) {
                        low = 3.1F;
                        high = 3.3F;
                        mHigh = 4.3F;
                    } else if (weight < 45 && gender == AccountInfo.UserInfo.GENDER_FEMALE) {
                        low = 1.7F;
                        high = 1.9F;
                        mHigh = 2.9F;
                    } else if (weight >= 45 && weight < 60 && gender == AccountInfo.UserInfo.GENDER_FEMALE) {
                        low = 2.1F;
                        high = 2.3F;
                        mHigh = 3.3F;
                    } else if (weight >= 60 && gender == AccountInfo.UserInfo.GENDER_FEMALE) {
                        low = 2.5F;
                        high = 2.7F;
                        mHigh = 3.7F;
                    }
                }
                break;
                case moisture: {// 水分含量
                    int gender = userInfo.getGender();

                    min = 0f;
                    // Male gets 55 and any other gender 50.
                    low = gender == AccountInfo.UserInfo.GENDER_MALE ? 55 : 50;
                    high = 69.5F;
                }
                break;
                case bm: {// 基础代谢
                    int gender = userInfo.getGender();
                    int age = TimeUtils.getAge(userInfo.getBirthday());

                    min = 0f;
                    // Only low varies by age bracket and gender, and at age 2 or under both
                    // genders get 700. For example, a male aged 25 gets low 1550, and therefore
                    // high 3100 below.
                    if (age <= 2) {
                        if (gender == AccountInfo.UserInfo.GENDER_MALE) {
                            low = 700;
                        } else {
                            low = 700;
                        }
                    } else if (age <= 5) {
                        if (gender == AccountInfo.UserInfo.GENDER_MALE) {
                            low = 900;
                        } else {
                            low = 860;
                        }
                    } else if (age <= 8) {
                        if (gender == AccountInfo.UserInfo.GENDER_MALE) {
                            low = 1090;
                        } else {
                            low = 1000;
                        }
                    } else if (age <= 11) {
                        if (gender == AccountInfo.UserInfo.GENDER_MALE) {
                            low = 1290;
                        } else {
                            low = 1180;
                        }
                    } else if (age <= 14) {
                        if (gender == AccountInfo.UserInfo.GENDER_MALE) {
                            low = 1480;
                        } else {
                            low = 1340;
                        }
                    } else if (age <= 17) {
                        if (gender == AccountInfo.UserInfo.GENDER_MALE) {
                            low = 1610;
                        } else {
                            low = 1300;
                        }
                    } else if (age <= 29) {
                        if (gender == AccountInfo.UserInfo.GENDER_MALE) {
                            low = 1550;
                        } else {
                            low = 1210;
                        }
                    } else if (age <= 49) {
                        if (gender == AccountInfo.UserInfo.GENDER_MALE) {
                            low = 1500;
                        } else {
                            low = 1170;
                        }
                    } else if (age <= 69) {
                        if (gender == AccountInfo.UserInfo.GENDER_MALE) {
                            low = 1350;
                        } else {
                            low = 1110;
                        }
                    } else {
                        if (gender == AccountInfo.UserInfo.GENDER_MALE) {
                            low = 1220;
                        } else {
                            low = 1010;
                        }
                    }
                    high = low * 2.0F;
                    // So the bm band has no practical upper limit.
                    mHigh = Float.MAX_VALUE;
                }
                break;
                default:
                    break;
            }
        }

        // Every band value, the placeholders included, is rounded to one decimal with a dot
        // separator before it is stored.
        DecimalFormat format = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.ENGLISH));
        min = Float.valueOf(format.format(min));
        low = Float.valueOf(format.format(low));
        high = Float.valueOf(format.format(high));
        mHigh = Float.valueOf(format.format(mHigh));

        mDataStandards[dataType.ordinal()][0] = min;
        mDataStandards[dataType.ordinal()][1] = low;
        mDataStandards[dataType.ordinal()][2] = high;
        mDataStandards[dataType.ordinal()][3] = mHigh;
    }

    /**
     * Rebuilds all six bands from the current profile and stored weight; setUserId calls it.
     */
    public void reCreateDataStandards() {
        for (DataType type : DataType.values()) {
            createDataStandard(type);
        }
    }

    /**
     * 0, low, high, mHigh
     *
     * @param dataType
     * @return float[4]
     */
    public float[] getDataStandard(DataType dataType) {
        // Weight and bone bands are doubled like their values, so getDataLevel always compares
        // numbers in the same unit.
        if ((dataType == DataType.weight || dataType == DataType.bone)
                && IFitScaleConstains.UNIT_JIN == IFitScaleSettings.Unit.getInt("WEIGHT_UNIT", IFitScaleConstains.UNIT_JIN)) {
            float[] ret = new float[4];
            for (int i = 0; i < ret.length; i++) {
                ret[i] = mDataStandards[dataType.ordinal()][i] * 2;
            }

            return ret;
        }

        // In every other case this is the stored row itself, so callers must not change it.
        return mDataStandards[dataType.ordinal()];
    }

    public DataLevel getDataLevel(DataType dataType) {
        float value = getDataValue(dataType);
        float[] dataStandards = getDataStandard(dataType);
        // A zero value means there is no reading, and it is checked before the band comparisons.
        if (value == 0f) {
            return DataLevel.unknown;
        }

        // Only low and high decide the level, and a value equal to either bound counts as normal.
        // For example, with the 160 cm weight band, 70 kg is above 64.0 and so reads as high.
        if (value < dataStandards[1]) {
            return DataLevel.low;
        } else if (value > dataStandards[2]) {
            return DataLevel.high;
        }

        return DataLevel.normal;
    }

    public static List<BodyMeasureInfo> parseMeasureInfoFromACMsg(ACMsg msg, DataMode dataMode) {
        List<BodyMeasureInfo> list = null;
        // Returns null, not an empty list, when "data" is missing or empty.
        List<ACObject> objList = msg.getList("data");
        if (objList != null && objList.size() > 0) {
            list = new ArrayList<BodyMeasureInfo>(objList.size());
            for (ACObject obj : objList) {
                BodyMeasureInfo info = new BodyMeasureInfo();
                // userId is set first so each setDataValue builds its band for this user, and
                // weight is set before bone for the bone band.
                info.setUserId(String.valueOf(obj.getInt("uid")));
                info.setDataMode(dataMode);
                info.setMeasureTime(obj.getString("measured_time"));
                // The received score is stored, though getScore recomputes it from weight and
                // target.
                info.setScore(obj.getFloat("score"));
                info.setDataValue(BodyMeasureInfo.DataType.weight, obj.getFloat("weight"));
                info.setDataValue(BodyMeasureInfo.DataType.fat, obj.getFloat("fat"));
                info.setDataValue(BodyMeasureInfo.DataType.muscle, obj.getFloat("muscle"));
                info.setDataValue(BodyMeasureInfo.DataType.bone, obj.getFloat("bone"));
                info.setDataValue(BodyMeasureInfo.DataType.moisture, obj.getFloat("moisture"));
                info.setDataValue(BodyMeasureInfo.DataType.bm, obj.getFloat("bmr"));
                list.add(info);
            }

            // Sorts ascending by the measureTime string, then reverses, so the list runs from the
            // greatest measureTime to the smallest.
            Collections.sort(list);
            Collections.reverse(list);
        }
        return list;
    }

    public static BodyMeasureInfo getLatestMeasureInfoFromSharePreference(String uid) {
        BodyMeasureInfo measureInfo = null;
        // The key combines account id, "_", user id and LAST_MEASURE_INFO, so each user of each
        // account keeps one saved reading.
        String strLatestMeasure = IFitScaleSettings.Data.getString(
                AccountInfo.getInstance().getAccountId() + "_" + uid + "LAST_MEASURE_INFO");
        // A missing or empty string, as left by deleteSharePreferenceMeasure, yields null.
        if (!TextUtils.isEmpty(strLatestMeasure)) {

            measureInfo = new BodyMeasureInfo(strLatestMeasure);
        }

        return measureInfo;
    }

    public static void saveMeasureInfoToSharePreference(BodyMeasureInfo info) {
        // Overwrites any earlier saved reading for this user with the toString form.
        IFitScaleSettings.Data.setString(
                AccountInfo.getInstance().getAccountId() + "_" + info.getUserId() + "LAST_MEASURE_INFO",
                info.toString());
    }

    /**
     * Serializes the record as '&'-separated fields, readable by {@link #BodyMeasureInfo(String)}.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        // The field order must match the parsing constructor. Weight and bone are written in
        // kilograms, as stored, and the score written is the recomputed one. split drops the
        // trailing empty field.
        builder.append(getUserId()).append("&").append(getEntireMeasureTime())
                .append("&").append(getScore()).append("&")
                .append(getWeightKg()).append("&")
                .append(getDataValue(DataType.fat)).append("&")
                .append(getDataValue(DataType.muscle)).append("&")
                .append(mDataValues[DataType.bone.ordinal()]).append("&")
                .append(getDataValue(DataType.moisture)).append("&")
                .append(getDataValue(DataType.bm)).append("&");

        return builder.toString();
    }

    public static void deleteSharePreferenceMeasure(String uid) {
        // Writes an empty string instead of removing the key, and the reader treats that as no
        // reading.
        IFitScaleSettings.Data.setString(
                AccountInfo.getInstance().getAccountId() + "_" + uid + "LAST_MEASURE_INFO", "");
    }

    @Override
    public int compareTo(BodyMeasureInfo another) {
        // Plain string order of measure times, which parseMeasureInfoFromACMsg uses for sorting.
        return measureTime.compareTo(another.measureTime);
    }

    @Override
    public boolean equals(Object o) {
        boolean ret = false;
        if (o != null) {
            if (o == this) {
                ret = true;
            } else if (o instanceof BodyMeasureInfo) {
                BodyMeasureInfo other = (BodyMeasureInfo) o;
                // Two readings are equal when both the user and the measure time match.
                ret = userId.equals(other.getUserId()) && measureTime.equals(other.getEntireMeasureTime());
            }
        }

        return ret;
    }

    @Override
    public int hashCode() {
        // Uses only measureTime, which equal readings share, so it agrees with equals.
        return measureTime.hashCode();
    }

    public boolean isValidData() {
        // Needs both fat and weight above zero; the jin doubling does not change their sign.
        return getDataValue(DataType.fat) > 0 && getDataValue(DataType.weight) > 0;
    }

    public boolean isValidDataLow() {
        // Like isValidData, but it also accepts a fat value of exactly zero.
        return getDataValue(DataType.fat) >= 0 && getDataValue(DataType.weight) > 0;
    }

    public boolean isBody() {
        // True only when fat is exactly zero.
        return getDataValue(DataType.fat) == 0;
    }
}
