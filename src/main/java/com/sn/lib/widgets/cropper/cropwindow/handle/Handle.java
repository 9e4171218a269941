package com.sn.lib.widgets.cropper.cropwindow.handle;

import android.graphics.Rect;

import com.sn.lib.widgets.cropper.util.DistanceUtils;
import com.sn.lib.widgets.cropper.cropwindow.edge.Edge;
import com.sn.lib.widgets.cropper.cropwindow.edge.EdgePair;

/**
 * Represents a touch handle of the crop window and the edges it adjusts.
 */
public abstract class Handle {
    /**
     * 裁剪区域左右上下边
     */
    private Edge startEdge;
    /**
     * For corner handles startEdge is the horizontal edge (TOP/BOTTOM) and endEdge the vertical
     * one (LEFT/RIGHT). Both are null for MoveHandle.
     */
    private Edge endEdge;
    /**
     * Stores the current edges being adjusted by this handle
     */
    private EdgePair edgePair;

    /**
     * One EdgePair is created here and reused. orderEdgePair rewrites it in place, so every caller
     * holding it sees the new order.
     */
    Handle(Edge startEdge, Edge endEdge) {
        this.startEdge = startEdge;
        this.endEdge = endEdge;
        edgePair = new EdgePair(startEdge, endEdge);
    }

    /**
     * 调整索引边界
     */
    void adjustEdges(float x, float y, Rect imageRect, float snapMargin) {
        EdgePair edgePair = getEdgePair();
        Edge horizEdge = edgePair.first;
        Edge vertEdge = edgePair.second;
        // Null edges are skipped, so a handle may adjust only one edge or none. Each edge gets a
        // fixed offset of 1.0f.
        if (horizEdge != null) {
            horizEdge.adjustCoordinate(x, y, imageRect, snapMargin, 1.0f);
        }
        if (vertEdge != null) {
            vertEdge.adjustCoordinate(x, y, imageRect, snapMargin, 1.0f);
        }
    }

    EdgePair getEdgePair() {
        return edgePair;
    }

    /**
     * 根据计算值决定先调整哪条边
     */
    EdgePair orderEdgePair(float x, float y, float actualTouchOffsetX) {
        // Swap the working edges when the computed value exceeds the given one.
        if (calculateDistance(x, y) > actualTouchOffsetX) {
            // This mutates the shared pair rather than building a new one.
            edgePair.first = endEdge;
            edgePair.second = startEdge;
        } else {
            edgePair.first = startEdge;
            edgePair.second = endEdge;
        }

        return edgePair;
    }

    /**
     * 用拖动角与对角的坐标计算
     * @param x left or right x
     * @param y top or bottom y
     */
    private float calculateDistance(float x, float y) {
        // Calculate the position of the corner that is being dragged.
        final float cornerX = endEdge == Edge.LEFT ? x : Edge.LEFT.getCoordinate();
        // The touch point replaces whichever edge the handle owns. For endEdge RIGHT and startEdge
        // TOP, the corner is (LEFT, y) and the diagonal is (x, BOTTOM).
        final float cornerY = startEdge == Edge.TOP ? y : Edge.TOP.getCoordinate();

        // Then, calculate the position of the diagonal corner.
        final float diagonalCornerX = endEdge == Edge.RIGHT ? x : Edge.RIGHT.getCoordinate();
        final float diagonalCornerY =
                startEdge == Edge.BOTTOM ? y : Edge.BOTTOM.getCoordinate();

        // This is the straight-line distance between those two points. orderEdgePair compares it
        // against the touch offset.
        return DistanceUtils.calculateDistance(cornerX, cornerY, diagonalCornerX, diagonalCornerY);
    }

    /**
     * Updates the crop window to represent this handle being dragged.
     *
     * @param imageRect 图片边界
     */
    abstract void adjustPosition(float x, float y, float touchOffset, Rect imageRect, float snapMargin);

}
