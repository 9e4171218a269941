/*
 * Moves the whole crop window so its centre follows the touch point while keeping its size, then
 * pulls it back inside the image if an edge crosses the snap margin. It works directly on the four
 * Edge constants and never uses the base class's edge pair.
 */
package com.sn.lib.widgets.cropper.cropwindow.handle;

import android.graphics.Rect;

import com.sn.lib.widgets.cropper.cropwindow.edge.Edge;

/**
 * Handle to move the crop window.
 */
public class MoveHandle extends Handle {

    /**
     * Null edges are passed because the adjustEdges override reads all four Edge constants itself.
     */
    MoveHandle() {
        super(null, null);
    }

    /**
     * 移动整个裁剪框，使其中心跟随触点，越界时贴回图片边界
     */
    @Override
    void adjustEdges(float x, float y, Rect imageRect, float snapMargin) {
        float left = Edge.LEFT.getCoordinate();
        float top = Edge.TOP.getCoordinate();
        float right = Edge.RIGHT.getCoordinate();
        float bottom = Edge.BOTTOM.getCoordinate();
        // Example: left 10, right 110 and touch x 100 give a centre of 60, so both horizontal
        // edges shift by 40.
        float xOffset = x - ((left + right) / (float) 2);
        float yOffset = y - ((top + bottom) / (float) 2);

        Edge.LEFT.offset(xOffset);
        Edge.TOP.offset(yOffset);
        Edge.RIGHT.offset(xOffset);
        Edge.BOTTOM.offset(yOffset);

        // Only one side per axis is corrected, and the value snapToRect returns is applied to the
        // opposite edge so the pair moves together.
        if (Edge.LEFT.isOutsideMargin(imageRect, snapMargin)) {
            xOffset = Edge.LEFT.snapToRect(imageRect);
            Edge.RIGHT.offset(xOffset);
        } else if (Edge.RIGHT.isOutsideMargin(imageRect, snapMargin)) {
            xOffset = Edge.RIGHT.snapToRect(imageRect);
            Edge.LEFT.offset(xOffset);
        }
        if (Edge.TOP.isOutsideMargin(imageRect, snapMargin)) {
            yOffset = Edge.TOP.snapToRect(imageRect);
            Edge.BOTTOM.offset(yOffset);
        } else if (Edge.BOTTOM.isOutsideMargin(imageRect, snapMargin)) {
            yOffset = Edge.BOTTOM.snapToRect(imageRect);
            Edge.TOP.offset(yOffset);
        }
    }

    @Override
    void adjustPosition(float x, float y, float touchOffsetX, Rect imageRect, float snapMargin) {
        adjustEdges(x, y, imageRect, snapMargin);
    }

}
