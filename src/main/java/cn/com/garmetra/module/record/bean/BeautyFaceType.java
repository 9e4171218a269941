/*
 * Preset beauty levels: TYPE_NONE zeroes both levels, and TYPE_1 to TYPE_5 raise beautyLevel from
 * 0.3205 to 1 while brightLevel stays 0.3219; value equals each constant's ordinal.
 */
package cn.com.garmetra.module.record.bean;

import com.meituan.robust.ChangeQuickRedirect;

public enum BeautyFaceType {

    TYPE_NONE(0, 0, 0),
    TYPE_1(1, 0.3205f, 0.3219f),
    TYPE_2(2, 0.4784f, 0.3219f),
    TYPE_3(3, 0.6457f, 0.3219f),
    TYPE_4(4, 0.8347f, 0.3219f),
    TYPE_5(5, 1, 0.3219f);

    public static ChangeQuickRedirect changeQuickRedirect;

    public int value;
    public float beautyLevel;
    public float brightLevel;

    BeautyFaceType(int value, float beautyLevel, float brightLevel) {
        this.value = value;
        this.beautyLevel = beautyLevel;
        this.brightLevel = brightLevel;
    }


}
