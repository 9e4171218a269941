/*
 * Test page contract; its refreshView does nothing by default.
 */
package cn.com.garmetra.module.user.view;

import com.sn.lib.mvp.MvpView;

public interface TestView extends MvpView {

    /**
     * 数据变化后刷新页面, 测试页面没有需要随数据刷新的内容
     */
    default void refreshView() {
    }
}
