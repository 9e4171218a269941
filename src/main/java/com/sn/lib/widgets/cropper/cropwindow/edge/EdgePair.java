package com.sn.lib.widgets.cropper.cropwindow.edge;

/**
 * 一次拖动中同时调整的两条边。first 先跟随触点调整, second 随后调整。
 * Handle 只创建一个实例并在 orderEdgePair 中原地改写这两个字段。
 */
public class EdgePair {

    public Edge first;
    public Edge second;

    public EdgePair(Edge first, Edge second) {
        this.first = first;
        this.second = second;
    }
}
