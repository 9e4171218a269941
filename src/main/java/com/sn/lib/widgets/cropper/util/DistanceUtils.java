/*
 * Static, stateless geometry helper for the crop window; the private constructor blocks instances.
 */
package com.sn.lib.widgets.cropper.util;

/**
 * 裁剪框的几何计算
 */
public class DistanceUtils {

    private DistanceUtils() {
    }

    /**
     * 两点之间的直线距离, 例如 (0, 0) 到 (30, 40) 为 50
     */
    public static float calculateDistance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }
}
