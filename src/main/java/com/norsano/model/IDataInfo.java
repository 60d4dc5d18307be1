/*
 * Declares nested measurement enums; this DataType adds bmi after BodyMeasureInfo's six types.
 */
package com.norsano.model;

public interface IDataInfo {
    enum DataType {
        weight, fat, muscle, bone, moisture, bm,
        bmi
    }

    enum DataLevel {
        high, normal, low, unknown,
    }

    enum DataMode {
        time, day, week,
    }
}
