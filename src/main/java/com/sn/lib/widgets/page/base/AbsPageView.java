/*
 * Pull-to-refresh container that builds its single content view through the subclass and adds it
 * at full size, then forwards refresh and load-more events to a PageListener. isLoading marks a
 * load-more in progress; completeLoading clears it and ends the refresh spinner half a second
 * later. The footer is public and not created here, so the footer calls do nothing while it is
 * null. loadMoreEnabled and needFooter are only stored and read by nothing shown.
 */
package com.sn.lib.widgets.page.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.sn.lib.widgets.page.footer.AbsFooter;

/**
 * 概括：定制统一分页及加载
 */
public abstract class AbsPageView<T extends View> extends SwipeRefreshLayout implements SwipeRefreshLayout.OnRefreshListener {

    private PageListener pageListener;
    public T content;
    public AbsFooter footer;
    public boolean isLoading;
    public boolean loadMoreEnabled;
    public boolean needFooter = true;

    public AbsPageView(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public AbsPageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOnRefreshListener(this);
        // Runs from the superclass constructor path, so the subclass's own field initializers have
        // not run yet when createContentView is called.
        content = createContentView(context, attrs);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(content, params);
    }

    public abstract T createContentView(@Nullable Context context, @Nullable AttributeSet attrs);


    @Override
    public void onRefresh() {
        if (pageListener != null) {
            pageListener.onRefresh();
        }
    }

    /**
     * 加载更多
     */
    public void startLoadingMore() {
        // The flag and the footer are set before the listener is called, so a listener that
        // completes synchronously still ends with isLoading false.
        isLoading = true;
        setLoadMoreShown(true);
        if (pageListener != null) {
            pageListener.onLoadMore();
        }
    }

    /**
     * Only notifies the listener; it changes neither isLoading nor the footer.
     */
    public void finishLoad(){
        if(pageListener != null){
            pageListener.onLoadComplete();
        }
    }


    /**
     * 加载更多完成
     */
    public void stopLoadingMore() {
        // The footer is left as it is; setLoadMoreShown(false) hides it.
        isLoading = false;
    }

    /**
     * 加载更多/刷新完成
     */
    public void completeLoading() {
        stopLoadingMore();
        stopRefreshing();
    }

    /**
     * 延迟结束刷新动画
     */
    private void stopRefreshing() {
        // The 500 ms delay keeps the spinner on screen briefly even when a refresh finishes at
        // once.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setRefreshing(false);
            }
        }, 500);
    }

    public void setLoadMoreShown(boolean isShown) {
        if (footer == null) {
            return;
        }
        if (isShown) {
            footer.showLoading();
        } else {
            footer.hideLoading();
        }
    }

    /**
     * 设置是否可以上拉加载更多
     *
     * @param enable
     */
    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnabled = enable;
        // Disabling load-more also hides the footer's loading row.
        setLoadMoreShown(enable);
    }

    /**
     * 设置是否有上拉加载工具栏
     *
     * @param need
     */
    public void setNeedFooter(boolean need) {
        needFooter = need;
    }

    public void setOnPageListener(PageListener listener) {
        pageListener = listener;
    }

}
