/*
 * View contract for the video draft list: the presenter passes it drafts, switches the empty
 * layout, ends a refresh, and shows loading and then removes the selected drafts when they are
 * deleted.
 */
package cn.com.garmetra.module.record.contract;

import cn.com.garmetra.lib.base.bean.record.draft.VideoDraftBean;

import com.sn.lib.mvp.MvpView;

import java.util.List;

public interface DraftListView extends MvpView {
    /**
     * 显示草稿
     *
     * @param dataList 草稿集合
     */
    void showDrafts(List<VideoDraftBean> dataList);

    /**
     * 隐藏空
     */
    void hideEmpty();

    /**
     * 显示空
     */
    void showEmpty();

    /**
     * 刷新完成
     */
    void onRefreshDone();

    /**
     * 删除草稿时显示loading
     */
    void showLoading();

    /**
     * 移除已删除的草稿
     */
    void removeSelectedDrafts();
}
