/*
 * Drags one corner of the crop window by moving its horizontal and vertical edges in turn, one
 * leading the touch and one following it.
 */
package com.sn.lib.widgets.cropper.cropwindow.handle;

import android.graphics.Rect;

import com.sn.lib.widgets.cropper.cropwindow.edge.Edge;
import com.sn.lib.widgets.cropper.cropwindow.edge.EdgePair;

/**
 * Handle to resize the crop window when dragged from the corner.
 */
public class CornerHandle extends Handle {

    /**
     * The horizontal edge becomes the start edge and the vertical one the end edge, the order
     * calculateDistance checks against TOP/BOTTOM and LEFT/RIGHT.
     */
    CornerHandle(Edge horizontalEdge, Edge verticalEdge) {
        super(horizontalEdge, verticalEdge);
    }

    @Override
    void adjustPosition(float x, float y, float touchOffset, Rect imageRect, float snapMargin) {
        // Returns this handle's own EdgePair, reordered in place; the end edge leads when the
        // corner-to-diagonal distance exceeds touchOffset.
        EdgePair activeEdges = orderEdgePair(x, y, touchOffset);

        Edge primaryEdge = activeEdges.first;
        Edge secondaryEdge = activeEdges.second;

        primaryEdge.adjustCoordinate(x, y, imageRect, snapMargin, touchOffset);
        secondaryEdge.adjustCoordinate(touchOffset);

        // Check for circumventing secondary edge.
        if (secondaryEdge.isOutsideMargin(imageRect, snapMargin)) {
            // Handle this exceptional case.
            secondaryEdge.snapToRect(imageRect);
            primaryEdge.adjustCoordinate(touchOffset);
        }
    }

}
