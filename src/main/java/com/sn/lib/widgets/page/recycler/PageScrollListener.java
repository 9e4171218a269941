/*
 * Asks the page view to load more when a drag starts near the end of the list, and tells it to
 * finish loading once the list can scroll no further and its last item shows. Linear layouts are
 * checked through item positions. Staggered layouts go through two hooks that return false unless
 * a subclass overrides them, so by default only the linear path can start loading.
 */
package com.sn.lib.widgets.page.recycler;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class PageScrollListener extends RecyclerView.OnScrollListener {

    public PageRecyclerView pageView;

    public PageScrollListener(PageRecyclerView pageView) {
        this.pageView = pageView;
    }

    /**
     * Final, so subclasses change behaviour through the staggered hooks; the check runs only when
     * a drag begins, not on every scroll step.
     */
    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // The staggered path does not consult canLoadMore, so only isStaggeredAtBottom decides
        // there.
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            // 如果是瀑布流
            if (isStaggeredLayout()) {
                // 判断是否滑动到底部
                if (isStaggeredAtBottom()) {
                    // 如果满足条件，加载更多
                    loadMore();
                }
            } else {
                if (isSecondLastItemVisible() && canLoadMore()) {
                    loadMore(); // 加载更多
                }
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // canScrollVertically(1) being false means the list cannot move further down; with the
        // last item also visible, the page ends its loading state.
        if ( !recyclerView.canScrollVertically(1)
              && isLastItemVisible()) {
            pageView.finishLoad();
        }
    }

    /**
     * 加载更多
     */
    public void loadMore() {
        pageView.startLoadingMore();
    }

    /**
     * 判断是否能够加载更多
     */
    public boolean canLoadMore() {
        // 如果启用加载模式并且没有正在刷新操作，则可以加载更多
        if (!pageView.loadMoreEnabled) {
            return false;
        }

        if (pageView.isRefreshing()) {
            return false;
        }

        if (pageView.isLoading) {
            return false;
        }

        // A missing footer does not block loading more; otherwise the footer's own loading flag
        // must be clear.
        return pageView.footer == null || !pageView.footer.isLoading();
    }

    /**
     * 判断最后一条是否滑动可见
     */
    public boolean isLastItemVisible() {
        return isItemVisibleFromEnd(1);
    }


    /**
     * 判断倒数第二条是否可见
     */
    public boolean isSecondLastItemVisible() {
        return isItemVisibleFromEnd(2);
    }

    /**
     * fromEnd 1 is the last item, 2 the second last. With 10 items and fromEnd 2, last
     * visible positions 8 and 9 both match. Only LinearLayoutManager and its subclasses
     * can return true.
     */
    private boolean isItemVisibleFromEnd(int fromEnd) {
        RecyclerView.LayoutManager layoutManager = ((FamiliarRecyclerView) pageView.content).getLayoutManager();
        if (layoutManager == null) {
            return false;
        }

        int totalItemCount = layoutManager.getItemCount();
        // An empty list never counts as being at its end.
        if (totalItemCount == 0) {
            return false;
        }

        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
            return llm.findLastVisibleItemPosition() >= totalItemCount - fromEnd;
        } else if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager glm = (GridLayoutManager) layoutManager;
            return glm.findLastVisibleItemPosition() == totalItemCount - fromEnd;
        }

        return false;
    }

    /**
     * 判断是否是瀑布流布局，默认返回false，子类可重写
     *
     * @return 是否是瀑布流布局
     */
    public boolean isStaggeredLayout() {
        return false;
    }

    /**
     * 检查瀑布流布局是否滚动到最底部，默认返回false，子类可重写。
     *
     * @return true   此时滑动到底部
     */
    public boolean isStaggeredAtBottom() {
        return false;
    }
}
