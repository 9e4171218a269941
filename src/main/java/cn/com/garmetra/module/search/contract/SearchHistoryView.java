/*
 * Contract for a view that can redraw its list of saved search terms.
 */
package cn.com.garmetra.module.search.contract;

import com.sn.lib.mvp.MvpView;

public interface SearchHistoryView extends MvpView {
    void showHistory();
}
