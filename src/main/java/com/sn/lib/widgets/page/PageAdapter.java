/*
 * Generic RecyclerView adapter whose subclasses supply the item layout id, a holder factory for
 * the inflated view and the binding of one item. Each row view is inflated from getLayoutId
 * without being attached, and binding skips a null list or a null item. The item count is 0 while
 * the list is null or empty.
 */
package com.sn.lib.widgets.page;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class PageAdapter<T,U extends RecyclerView.ViewHolder> extends RecyclerView.Adapter {
    public Context context;
    public List<T> items;

    public PageAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only stores the list; the RecyclerView is not told, so use updateData when the list should
     * be redrawn.
     */
    public void setData(List<T> items) {
        this.items = items;
    }

    public void updateData(List<T> items) {
        setData(items);
        notifyDataSetChanged();
    }

    public abstract void bindItem(T item,U holder,int position);

    public abstract U createViewHolder(View itemView);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (items == null) return;
        T item = items.get(position);
        if (item == null) return;
        // The unchecked cast holds because every holder here comes from createViewHolder, which
        // returns U.
        bindItem(item, (U) holder, position);
    }

    public abstract int getLayoutId();

    @Override
    public U onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false leaves attaching the row view to the RecyclerView.
        return createViewHolder(LayoutInflater.from(context).inflate(getLayoutId(), parent, false));
    }

    @Override
    public int getItemCount() {
        return items != null && items.size() > 0 ? items.size() : 0;
    }

}
