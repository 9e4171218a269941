/*
 * Fired by a tap on the empty or error panel, both of which pass flag 0.
 */
package com.sn.lib.widgets.emptyview;

public interface RefreshCallback {
    void onRefresh(int flag);
}
