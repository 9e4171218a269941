/*
 * Declares the loading operations a screen exposes: showing a dialog with title and cancel
 * options, updating its text, dismissing it, and hiding the inline loading view.
 */
package com.common.lib.base.ui.callback;

import android.content.DialogInterface;

/**
 * dialog的抽象接口
 */
public interface LoadingDialogView {

    void dismissDialog();

    void showDialog(String title, boolean canceledOnTouchOutside);
    void showDialog(String title, boolean canceledOnTouchOutside, boolean cancelable, DialogInterface.OnDismissListener listener);
    void showMessage(String title,String message);
    void showTip(String tip);

    void hideLoadingView();
}
