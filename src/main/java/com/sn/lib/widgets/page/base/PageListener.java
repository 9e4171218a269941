/*
 * Callbacks AbsPageView fires for refresh, load-more start and finishLoad.
 */
package com.sn.lib.widgets.page.base;

public interface PageListener {

    void onRefresh();

    void onLoadMore();

    void onLoadComplete();//加载更多完成判断状态

}
