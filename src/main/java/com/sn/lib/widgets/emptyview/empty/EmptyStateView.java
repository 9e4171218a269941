/*
 * The calls CommonLoadingView makes on its empty panel; ViewEmpty is the implementation it binds.
 */
package com.sn.lib.widgets.emptyview.empty;

import com.sn.lib.widgets.emptyview.RefreshCallback;

public interface EmptyStateView {
    void showEmpty(int resid, String msg, String action);

    void setIsShowOnLoading(boolean isShowOnLoading);

    void setVisible(boolean visible);

    void setRefreshCallback(RefreshCallback refreshCallback);

}
