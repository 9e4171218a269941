/*
 * Wraps the adapter passed to setAdapter in a HeaderFooterAdapter built from this view's header
 * and footer lists, and installs that wrapper on the underlying RecyclerView. One observer stays
 * registered on the current inner adapter. It replays each inner change on the wrapper with
 * positions shifted by the header count, so callers keep notifying the inner adapter in their own
 * positions. Replacing the adapter first detaches the observer from the previous one.
 */
package com.sn.lib.widgets.page.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;

import com.sn.lib.widgets.base.group.SNRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持 Header/Footer 的 RecyclerView。setAdapter 时把业务 adapter 包进 {@link HeaderFooterAdapter},
 * 业务 adapter 的数据变化会按 header 数量偏移后转发给包装 adapter。
 */
public class FamiliarRecyclerView extends SNRecyclerView {

    /**
     * Handed to each new HeaderFooterAdapter in setAdapter. addFooterView keeps null and duplicate
     * views out of the footer list.
     */
    private final List<View> headerViews = new ArrayList<>();
    private final List<View> footerViews = new ArrayList<>();
    /**
     * The caller's adapter, on which dataObserver is registered. It is remembered so the observer
     * can be detached when another adapter replaces it.
     */
    private RecyclerView.Adapter wrappedAdapter;
    /**
     * Null until a non-null adapter is set, and again after setAdapter(null). Every observer
     * callback and addFooterView check it before notifying.
     */
    private HeaderFooterAdapter headerFooterAdapter;

    /**
     * 把业务 adapter 的变化转发给包装 adapter, 位置加上 header 数量
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            if (headerFooterAdapter != null) {
                headerFooterAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            if (headerFooterAdapter != null) {
                // For example, with 2 headers, a change at inner position 0 is reported at wrapper
                // position 2.
                headerFooterAdapter.notifyItemRangeChanged(positionStart + getHeaderViewsCount(), itemCount);
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            if (headerFooterAdapter != null) {
                headerFooterAdapter.notifyItemRangeChanged(positionStart + getHeaderViewsCount(), itemCount, payload);
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            // Inserted rows come after the headers, so the start is shifted the same way as for
            // changes.
            if (headerFooterAdapter != null) {
                headerFooterAdapter.notifyItemRangeInserted(positionStart + getHeaderViewsCount(), itemCount);
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            if (headerFooterAdapter != null) {
                headerFooterAdapter.notifyItemRangeRemoved(positionStart + getHeaderViewsCount(), itemCount);
            }
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            if (headerFooterAdapter != null) {
                // 包装 adapter 没有批量移动, 逐条转发
                int headerCount = getHeaderViewsCount();
                for (int i = 0; i < itemCount; i++) {
                    // Each of the itemCount rows is moved on its own. For example, from=3, to=5,
                    // count=2 with 1 header sends 4→6 and then 5→7.
                    headerFooterAdapter.notifyItemMoved(fromPosition + headerCount + i, toPosition + headerCount + i);
                }
            }
        }
    };

    public FamiliarRecyclerView(Context context) {
        super(context);
    }

    public FamiliarRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FamiliarRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置业务 adapter, 实际装到 RecyclerView 上的是包装后的 HeaderFooterAdapter
     */
    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        if (wrappedAdapter != null) {
            try {
                // RecyclerView's observable throws IllegalStateException if this observer isn't
                // registered; that case is logged and otherwise ignored.
                wrappedAdapter.unregisterAdapterDataObserver(dataObserver);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        wrappedAdapter = adapter;
        if (adapter == null) {
            // Clearing the wrapper makes the observer callbacks and addFooterView stop notifying.
            headerFooterAdapter = null;
            super.setAdapter(null);
            return;
        }
        adapter.registerAdapterDataObserver(dataObserver);
        // The span count is read only here, so a StaggeredGridLayoutManager must already be set
        // for its column count to reach the wrapper.
        headerFooterAdapter = new HeaderFooterAdapter(this, adapter, headerViews, footerViews, getSpanCount());
        super.setAdapter(headerFooterAdapter);
    }

    /**
     * 瀑布流时为列数, 其他布局为 0
     */
    private int getSpanCount() {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return 0;
    }

    /**
     * 添加 Footer。已有 adapter 时立即刷新
     */
    public void addFooterView(View footerView) {
        if (footerView == null || footerViews.contains(footerView)) {
            return;
        }
        footerViews.add(footerView);
        if (headerFooterAdapter != null) {
            // A full refresh, because footer rows sit after all inner items and the wrapper is
            // rebuilt only in setAdapter.
            headerFooterAdapter.notifyDataSetChanged();
        }
    }

    public int getHeaderViewsCount() {
        // This count is the offset applied to every position forwarded by dataObserver.
        return headerViews.size();
    }

    /**
     * 这个列表自己不显示空视图, 空/错误状态由外层的 AbsPageView 和加载控件处理
     */
    public boolean hasEmptyView() {
        return false;
    }

    public interface OnItemClickListener {
        /**
         * @param position 不含 header 的位置
         */
        void onItemClick(FamiliarRecyclerView familiarRecyclerView, View view, int position);
    }

    public interface OnItemLongClickListener {
        /**
         * @return 是否消费了长按
         */
        boolean onItemLongClick(FamiliarRecyclerView familiarRecyclerView, View view, int position);
    }

    public interface HeaderBindListener {
        /**
         * @param isFirstAttached 这个 item view 第一次被绑定时为 true
         */
        void onHeaderBind(RecyclerView.ViewHolder holder, int position, boolean isFirstAttached);
    }

    public interface FooterBindListener {
        /**
         * @param position 第几个 footer
         */
        void onFooterBind(RecyclerView.ViewHolder holder, int position, boolean isFirstAttached);
    }
}
