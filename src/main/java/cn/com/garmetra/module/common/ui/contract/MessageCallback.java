/*
 * Minimal view contract for screens that only need to show a prompt message.
 */
package cn.com.garmetra.module.common.ui.contract;

import com.sn.lib.mvp.MvpView;

public interface MessageCallback extends MvpView {
    /**
     * 提示
     */
    void showMessage(String message);
}
