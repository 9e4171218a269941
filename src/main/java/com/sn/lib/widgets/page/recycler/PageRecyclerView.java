/*
 * Paged list view that supplies a FamiliarRecyclerView as the content view of its base page view.
 * It attaches a PageScrollListener that drives loading more, and it can add a PageFooter whose
 * load-more callback starts loading. The fields content, footer and needFooter come from the base
 * class.
 */
package com.sn.lib.widgets.page.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.sn.lib.widgets.R;
import com.sn.lib.widgets.page.base.AbsPageView;
import com.sn.lib.widgets.page.footer.AbsFooter;
import com.sn.lib.widgets.page.footer.PageFooter;

public class PageRecyclerView extends AbsPageView {
    private Context context;
    private PageScrollListener scrollListener;

    public PageRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public View createContentView(Context context, AttributeSet attrs) {
        return init(context, attrs);
    }

    /**
     * Item animations are turned off, and the scroll listener is kept in a field so
     * setRecyScrollListner can remove it later.
     */
    public FamiliarRecyclerView init(Context context, AttributeSet attrs) {

        final FamiliarRecyclerView recyclerView = new FamiliarRecyclerView(getContext(), attrs);
        recyclerView.setItemAnimator(null);
//        page的scrollistener(也可以不这样，直接用recyclerView.addOnScrollListener)
        scrollListener = new PageScrollListener(PageRecyclerView.this);
        recyclerView.addOnScrollListener(scrollListener);
        // 设置ViewId
        recyclerView.setId(R.id.page_recyView);

        return recyclerView;
    }

    public void initFooter(Context context) {
        // Runs only once, because later calls find the footer already set and add nothing, so the
        // footer view is never added twice.
        if (footer == null) {
            footer = new PageFooter(context, new AbsFooter.FooterListener() {
                @Override
                public void onLoadMore() {
                    startLoadingMore();
                }
            });
            footer.setId(R.id.page_footer);
            ((FamiliarRecyclerView) content).addFooterView(footer);
        }
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        // When the page needs a footer, it is added before the adapter is handed over.
        if (needFooter) {
            initFooter(context);
        }
        ((FamiliarRecyclerView) content).setAdapter(adapter);
    }

    public void setRecyScrollListner(PageScrollListener scrollListener) {
        // Before content exists the call does nothing, and the new listener is not stored.
        if (content != null) {
            if (this.scrollListener != null) {
                ((FamiliarRecyclerView) content).removeOnScrollListener(this.scrollListener);
            }
            ((FamiliarRecyclerView) content).addOnScrollListener(scrollListener);
            this.scrollListener = scrollListener;
        }
    }
}
