/*
 * Wraps another RecyclerView adapter so a list shows fixed header views before its items and
 * footer views after them. When the list is empty and the recycler view has an empty view, it also
 * adds one empty-view slot. Each position maps to view type -1 (header), -2 (footer), -3 (empty
 * view) or the wrapped adapter's own type. getItemViewType records the header or footer index in
 * extraIndex, and onCreateViewHolder and onBindViewHolder then read it, so each must follow a
 * getItemViewType call for the same position. Item clicks and long clicks are caught here,
 * filtered by time and reported with header-shifted positions, while lifecycle callbacks reach the
 * wrapped adapter only for its own view types.
 */
package com.sn.lib.widgets.page.recycler;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * 包装的适配器的封装
 */

@SuppressWarnings("unchecked")
public class HeaderFooterAdapter extends RecyclerView.Adapter implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Supplies the middle rows; it may be null, and every count then treats it as holding zero
     * items.
     */
    private RecyclerView.Adapter wrappedAdapter;
    /**
     * Both lists are kept by reference, so later changes by the caller show up in the counts; a
     * null list counts as empty.
     */
    private List<View> headerViews, footerViews;
    private FamiliarRecyclerView.OnItemClickListener onItemClickListener; // 点击事件
    private FamiliarRecyclerView.OnItemLongClickListener onItemLongClickListener; // 长按事件
    private FamiliarRecyclerView.HeaderBindListener headerBindListener; // Header和Footer绑定接口
    private FamiliarRecyclerView.FooterBindListener footerBindListener;
    private FamiliarRecyclerView recyclerView;
    /**
     * Header or footer index of the position last passed to getItemViewType; it is shared state
     * that stays valid only until the next getItemViewType call.
     */
    private int extraIndex;
    /**
     * Only the value 2 is checked; it makes header and footer views span the full width as in a
     * staggered grid.
     */
    private int spanCount = 0;
    /**
     * Time in milliseconds of the last accepted click or long click; both share it, so a long
     * click within 100 ms of an accepted click is ignored.
     */
    private long lastClickTime;
    /**
     * Hash codes of header and footer item views already bound, used to tell the bind listeners
     * whether a view is being bound for the first time.
     */
    private List<Integer> attachedHashes = new ArrayList<>();


    public HeaderFooterAdapter(FamiliarRecyclerView recyclerView, RecyclerView.Adapter adapter, List<View> headerViews, List<View> footerViews, int spanCount) {
        this.recyclerView = recyclerView;
        wrappedAdapter = adapter;
        this.headerViews = headerViews;
        this.footerViews = footerViews;
        this.spanCount = spanCount;
    }

    public int getHeaderCount() {
        return headerViews != null ? headerViews.size() : 0;
    }

    public int getFooterCount() {
        return footerViews != null ? footerViews.size() : 0;
    }

    private int getWrappedItemCount() {
        return wrappedAdapter != null ? wrappedAdapter.getItemCount() : 0;
    }


    /**
     * A wrapped adapter that throws, including a null one, is counted as zero items. Example:
     * empty view present, no items, 2 headers and 1 footer gives 1 + 2 + 1 = 4 rows.
     */
    @Override
    public int getItemCount() {
        int count = 0;
        int itemCount = 0;
        try {
            itemCount = wrappedAdapter.getItemCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (recyclerView.hasEmptyView()) { // 有EmptyView的情况下，列表为空也要显示
            count += (itemCount == 0 ? 1 : itemCount);
        } else {
            count += itemCount;
        }

        if (headerViews != null && headerViews.size() > 0) {
            count += headerViews.size();
        }
        if (footerViews != null && footerViews.size() > 0) {
            count += footerViews.size();
        }
        return count;
    }


    /**
     * Wrapped adapter types must be zero or more, because negative holders are never bound or
     * forwarded to it. Reading a header or footer type also writes extraIndex, so this call has a
     * side effect.
     */
    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            extraIndex = position;
            return -1; // Header
        } else {
            int headerCount = getHeaderCount();
            int wrappedItemCount = 0;
            // Positions past the last wrapped item fall through to the footer branch with
            // wrappedItemCount holding the item count.
            if (getWrappedItemCount() > 0 && position >= headerCount) {
                int index = position - headerCount;
                wrappedItemCount = wrappedAdapter.getItemCount();

                if (index < wrappedItemCount) {
                    return wrappedAdapter.getItemViewType(index);
                }

            } else if (recyclerView.hasEmptyView()) {
                // 有Header和EmptyView的情况
                if (position == headerCount)
                    return -3; // EmptyView
                wrappedItemCount = 1;
            }
            // Example: 2 headers, 5 items, position 8 gives footer index 1. With no items and an
            // empty view, the empty-view slot is skipped, so the first footer gets index 0.
            extraIndex = position - headerCount - wrappedItemCount;
            return -2; // Footer
        }
    }


    /**
     * Header and footer types take their view from extraIndex, which RecyclerView has just set by
     * asking getItemViewType for the position being created; every other type, including -3, is
     * created by the wrapped adapter.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case -1: { // Header
                View view = headerViews.get(extraIndex);
                ViewParent headerParent = view.getParent();
                // A view can have only one parent, so it is removed from any earlier holder or
                // container before being placed in a new holder.
                if (headerParent != null)
                    ((ViewGroup) headerParent).removeView(view);
                // All headers share type -1. With more than one, holders stay out of recycling so
                // one is not reused at another header's position.
                WrapperHolder wrapperHolder;
                // The view is wrapped in a FrameLayout because full-span layout params on that
                // wrapper make the header take the whole row of the staggered grid.
                if (spanCount == 2) { // 瀑布流时，Header/Footer需要设置独占一列属性
                    FrameLayout frameLayout = new FrameLayout(view.getContext());
                    frameLayout.addView(view);
                    wrapperHolder = new WrapperHolder(frameLayout);

                    StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(
                            StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT,
                            StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
                    lp.setFullSpan(true);
                    wrapperHolder.itemView.setLayoutParams(lp);
                } else
                    wrapperHolder = new WrapperHolder(view);
                // Header数量大于1时，该Holder不参与回收
                if (headerViews.size() > 1)
                    wrapperHolder.setIsRecyclable(false);
                return wrapperHolder;
            }
            case -2: { // Footer
                int size = footerViews.size();
                // Clamped in case it passes the last footer.
                // The last footer is used then.
                if (extraIndex >= size)
                    extraIndex = size - 1;
                View view = footerViews.get(extraIndex);
                ViewParent parentView = view.getParent();
                // Same detaching as for headers, so a footer view can move into a new holder.
                if (parentView != null)
                    ((ViewGroup) parentView).removeView(view);
                WrapperHolder wrapperHolder;
                if (spanCount == 2) {
                    FrameLayout frameLayout = new FrameLayout(view.getContext());
                    frameLayout.addView(view);
                    wrapperHolder = new WrapperHolder(frameLayout);

                    StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(
                            StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT,
                            StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
                    lp.setFullSpan(true);
                    wrapperHolder.itemView.setLayoutParams(lp);
                } else
                    wrapperHolder = new WrapperHolder(view);
                // Footer数量大于1时，该Holder不参与回收
                if (footerViews.size() > 1)
                    wrapperHolder.setIsRecyclable(false);
                return wrapperHolder;
            }


            default: {
                // This adapter becomes the click handler only if a listener was already set, so
                // holders created before the setter was called do not get it.
                final RecyclerView.ViewHolder wvh = wrappedAdapter.onCreateViewHolder(parent, viewType);

                if (onItemClickListener != null)
                    wvh.itemView.setOnClickListener(this);
                if (onItemLongClickListener != null)
                    wvh.itemView.setOnLongClickListener(this);
                return wvh;
            }
        }
    }


    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (wrappedAdapter == null)
            return;
        // Negative types are header, footer or empty-view holders made here, so the wrapped
        // adapter never sees them.
        if (holder.getItemViewType() < 0) {
            return;
        } else {
            // pass handling to the wrapped adapter
            wrappedAdapter.onViewAttachedToWindow(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (wrappedAdapter == null)
            return;
        // Same type filter as on attach, keeping header and footer holders away from the wrapped
        // adapter.
        if (holder.getItemViewType() < 0) {
            return;
        } else {
            // pass handling to the wrapped adapter
            wrappedAdapter.onViewDetachedFromWindow(holder);
        }
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (wrappedAdapter == null)
            return;
        // Passes the outer RecyclerView itself to the wrapped adapter.
        wrappedAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (wrappedAdapter == null)
            return;
        wrappedAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (wrappedAdapter == null)
            return;
        // Only holders of the wrapped adapter's own types are passed on for recycling.
        if (holder.getItemViewType() < 0) {
            return;
        } else {
            // pass handling to the wrapped adapter
            wrappedAdapter.onViewRecycled(holder);
        }
    }


    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Recomputing the type also refreshes extraIndex, which the footer branch below passes on
        // as the footer's index.
        int holderViewType = getItemViewType(position);
        int hash;
        boolean isFirstAttached;

        if (holderViewType == -1 && headerBindListener != null) {
            // The item view's hashCode identifies the header; entries are only ever added, so a
            // view bound again later reports isFirstAttached as false.
            hash = holder.itemView.hashCode();

            if (!attachedHashes.contains(hash)) {
                attachedHashes.add(hash);
                isFirstAttached = true;
            } else {
                isFirstAttached = false;
            }
            // The adapter position equals the header index here, since headers occupy the first
            // positions.
            headerBindListener.onHeaderBind(holder, position, isFirstAttached);

        } else if (holderViewType == -2 && footerBindListener != null) {
            hash = holder.itemView.hashCode();
            if (!attachedHashes.contains(hash)) {
                attachedHashes.add(hash);
                isFirstAttached = true;
            } else {
                isFirstAttached = false;
            }
            footerBindListener.onFooterBind(holder, extraIndex, isFirstAttached);
        } else if (holderViewType >= 0) {
            // Example: with 2 headers, position 5 binds wrapped item 3; the bound check skips any
            // position past the wrapped items.
            int adjPosition = position - getHeaderCount();
            if (wrappedAdapter != null)
                if (adjPosition < wrappedAdapter.getItemCount()) {
                    wrappedAdapter.onBindViewHolder(holder, adjPosition);
                }
        }
    }


    public void setOnItemClickListener(FamiliarRecyclerView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(FamiliarRecyclerView.OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    /**
     * Clicks within 100 ms of the last accepted one are dropped. The reported position subtracts
     * the recycler view's header count, so with 2 headers a child at adapter position 5 is
     * reported as item 3.
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (onItemClickListener != null) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastClickTime > 100) {
                lastClickTime = currentTime;
                onItemClickListener.onItemClick(recyclerView, v, recyclerView.getChildAdapterPosition(v) - recyclerView.getHeaderViewsCount());
            }
        }
    }

    /**
     * Uses the same 100 ms filter and position shift as onClick, and returns false to leave the
     * press unconsumed when no listener is set or the press is filtered.
     */
    @Override
    public boolean onLongClick(View v) {
        long currentTime = System.currentTimeMillis();
        if (onItemLongClickListener != null) {
            if (currentTime - lastClickTime > 100) {
                lastClickTime = currentTime;
                return onItemLongClickListener.onItemLongClick(recyclerView, v, recyclerView.getChildAdapterPosition(v) - recyclerView.getHeaderViewsCount());
            }
        }
        return false;
    }

    public void setHeaderBindListener(FamiliarRecyclerView.HeaderBindListener headerBindListener) {
        this.headerBindListener = headerBindListener;
    }

    public void setFooterBindListener(FamiliarRecyclerView.FooterBindListener footerBindListener) {
        this.footerBindListener = footerBindListener;
    }


    /**
     * Headers occupy positions 0 through headerCount - 1.
     */
    private boolean isHeader(int position) {
        return position < getHeaderCount();
    }


    private boolean isFooter(int position) {
        int headerCount = getHeaderCount();
        int wrappedItemCount = getWrappedItemCount();
        return getFooterCount() > 0 && (position - headerCount - wrappedItemCount) >= 0;
    }


    /**
     * Plain holder for header and footer views, which this adapter does not bind itself.
     */
    class WrapperHolder extends RecyclerView.ViewHolder {
        public WrapperHolder(View itemView) {
            super(itemView);
        }
    }
}
