/*
 * A serializable pair of start and end ints set together by the constructor; nothing checks their
 * order.
 */
package cn.com.garmetra.lib.base.bean.record.draft;

import java.io.Serializable;

public class PointProgress implements Serializable {
    public int pStart;
    public int pEnd;

    public PointProgress(int pStart, int pEnd) {
        this.pStart = pStart;
        this.pEnd = pEnd;
    }
}
