/*
 * Models the crop window as four enum constants, each holding one shared coordinate: x for LEFT
 * and RIGHT, y for TOP and BOTTOM. The static getWidth and getHeight read these same shared
 * values. Dragging goes through adjustCoordinate, which clamps an edge against the current value
 * of the opposite edge, so the order in which edges are adjusted changes the result. snapToRect
 * and isOutsideMargin compare an edge with the matching side of the image rectangle.
 */
package com.sn.lib.widgets.cropper.cropwindow.edge;

import android.graphics.Rect;

/**
 * 裁剪框的四条边。LEFT/RIGHT 保存 x 坐标, TOP/BOTTOM 保存 y 坐标。
 * 坐标是进程内共享的(枚举单例), 同一时间只有一个裁剪框在使用它们。
 */
public enum Edge {
    LEFT,
    TOP,
    RIGHT,
    BOTTOM;

    /**
     * 裁剪框的最小边长(px)。调整一条边时, 它与对边之间至少保留这个距离, 裁剪框不会翻转或缩成一条线
     */
    public static final int MIN_CROP_LENGTH_PX = 40;

    /**
     * Set through the enum constant, so each caller sees the same value. adjustCoordinate on one
     * edge reads the opposite edge's value, so both edges need valid coordinates before a drag
     * starts.
     */
    private float coordinate;

    public void setCoordinate(float coordinate) {
        this.coordinate = coordinate;
    }

    public float getCoordinate() {
        return coordinate;
    }

    /**
     * 平移这条边, 不做任何限制。MoveHandle 用它整体移动裁剪框
     */
    public void offset(float distance) {
        coordinate += distance;
    }

    /**
     * 裁剪框当前宽度
     */
    public static float getWidth() {
        return RIGHT.getCoordinate() - LEFT.getCoordinate();
    }

    /**
     * 裁剪框当前高度
     */
    public static float getHeight() {
        return BOTTOM.getCoordinate() - TOP.getCoordinate();
    }

    /**
     * 让这条边跟随触点: LEFT/RIGHT 取 x, TOP/BOTTOM 取 y, 再加上 touchOffset。
     * 离图片边界不到 snapMargin(或已越过边界)时贴到图片边界; 否则与对边保持至少 MIN_CROP_LENGTH_PX。
     *
     * @param imageRect   图片在视图中的边界
     * @param snapMargin  吸附距离
     * @param touchOffset 触点与这条边之间的偏移
     */
    public void adjustCoordinate(float x, float y, Rect imageRect, float snapMargin, float touchOffset) {
        switch (this) {
            case LEFT: {
                float target = x + touchOffset;
                // A target left of the image gives a negative difference, which also snaps. For
                // example, left=0, margin=30 and target=20 gives 20-0<30, so the edge snaps to 0.
                if (target - imageRect.left < snapMargin) {
                    coordinate = imageRect.left;
                } else {
                    // min keeps LEFT at least MIN_CROP_LENGTH_PX left of RIGHT. For example,
                    // RIGHT=120 and target=100 gives min(100, 80)=80.
                    coordinate = Math.min(target, RIGHT.getCoordinate() - MIN_CROP_LENGTH_PX);
                }
                break;
            }
            case TOP: {
                float target = y + touchOffset;
                if (target - imageRect.top < snapMargin) {
                    coordinate = imageRect.top;
                } else {
                    coordinate = Math.min(target, BOTTOM.getCoordinate() - MIN_CROP_LENGTH_PX);
                }
                break;
            }
            case RIGHT: {
                float target = x + touchOffset;
                // Measured inward from the image's right side, so the test mirrors LEFT's.
                if (imageRect.right - target < snapMargin) {
                    coordinate = imageRect.right;
                } else {
                    // max keeps RIGHT at least MIN_CROP_LENGTH_PX right of LEFT. For example,
                    // LEFT=50 and target=70 gives max(70, 90)=90.
                    coordinate = Math.max(target, LEFT.getCoordinate() + MIN_CROP_LENGTH_PX);
                }
                break;
            }
            case BOTTOM: {
                float target = y + touchOffset;
                if (imageRect.bottom - target < snapMargin) {
                    coordinate = imageRect.bottom;
                } else {
                    coordinate = Math.max(target, TOP.getCoordinate() + MIN_CROP_LENGTH_PX);
                }
                break;
            }
        }
    }

    /**
     * 只按 touchOffset 移动这条边(不跟随触点), 同样与对边保持至少 MIN_CROP_LENGTH_PX
     */
    public void adjustCoordinate(float touchOffset) {
        // Starts from the current coordinate and has no snap branch. For example, LEFT=50,
        // offset=10 and RIGHT=200 gives min(60, 160)=60.
        float target = coordinate + touchOffset;
        switch (this) {
            case LEFT:
                coordinate = Math.min(target, RIGHT.getCoordinate() - MIN_CROP_LENGTH_PX);
                break;
            case TOP:
                coordinate = Math.min(target, BOTTOM.getCoordinate() - MIN_CROP_LENGTH_PX);
                break;
            case RIGHT:
                coordinate = Math.max(target, LEFT.getCoordinate() + MIN_CROP_LENGTH_PX);
                break;
            case BOTTOM:
                coordinate = Math.max(target, TOP.getCoordinate() + MIN_CROP_LENGTH_PX);
                break;
        }
    }

    /**
     * 这条边是否已越过图片边界, 或在图片内侧离边界不到 margin
     */
    public boolean isOutsideMargin(Rect rect, float margin) {
        switch (this) {
            case LEFT:
                // A negative difference means the edge already lies beyond the image side, which
                // also returns true.
                return coordinate - rect.left < margin;
            case TOP:
                return coordinate - rect.top < margin;
            case RIGHT:
                return rect.right - coordinate < margin;
            case BOTTOM:
            // default shares BOTTOM's test, so every path returns a value.
            default:
                return rect.bottom - coordinate < margin;
        }
    }

    /**
     * 把这条边贴到图片的同名边界上
     *
     * @return 这条边移动的距离(新坐标减旧坐标), 调用方用它平移对边以保持裁剪框大小
     */
    public float snapToRect(Rect imageRect) {
        // Kept so the shift can be reported. For example, LEFT at 12 with image left 0 moves to 0
        // and returns -12.
        float oldCoordinate = coordinate;
        switch (this) {
            case LEFT:
                coordinate = imageRect.left;
                break;
            case TOP:
                coordinate = imageRect.top;
                break;
            case RIGHT:
                coordinate = imageRect.right;
                break;
            case BOTTOM:
                coordinate = imageRect.bottom;
                break;
        }
        return coordinate - oldCoordinate;
    }
}
