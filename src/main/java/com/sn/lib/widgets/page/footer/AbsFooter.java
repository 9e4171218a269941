/*
 * Base footer view that keeps a FooterListener for subclasses to notify when a load-more is
 * requested; the FooterStatus methods are left to them.
 */
package com.sn.lib.widgets.page.footer;

import android.content.Context;
import android.widget.LinearLayout;

public abstract class AbsFooter extends LinearLayout implements FooterStatus {

    public FooterListener listener;

    public AbsFooter(Context context,  FooterListener listener) {
        super(context);
        this.listener = listener;
    }

    public interface FooterListener{
        void onLoadMore();
    }

}
