/*
 * View contract for screens that show errors, progress as a text label with a value, and prompt
 * messages.
 */
package cn.com.garmetra.module.common.ui.contract;

import com.sn.lib.mvp.MvpView;

public interface ProgressView extends MvpView {
    void showError(String errorMsg);

    void showProgress(String text, float progress);

    /**
     * 提示
     */
    void showMessage(String message);
}
