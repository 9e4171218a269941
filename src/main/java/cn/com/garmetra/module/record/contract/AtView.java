/*
 * Contract a presenter uses to drive an @-mention list: it shows items, sets the empty-list text,
 * toggles load-more and the last item's divider, and asks for a refresh.
 */
package cn.com.garmetra.module.record.contract;

import cn.com.garmetra.lib.bean.AtItemBean;

import com.sn.lib.mvp.MvpView;

import java.util.List;

public interface AtView extends MvpView {

    /**
     * 设置空列表的提示文字
     */
    void setEmptyText(String key);

    /**
     * 显示@列表
     *
     * @param atItemBeans 列表
     */
    void showAtItems(List<AtItemBean> atItemBeans);

    /**
     * 设置是否可以加载更多
     */
    void setLoadMoreEnabled(boolean enabled);

    /**
     * 设置是否显示最后一项的分割线
     */
    void setShowLastItemLine(boolean show);

    /**
     * 刷新列表
     */
    void notifyListChanged();
}
