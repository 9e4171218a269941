/*
 * Keeps at most one loading dialog at a time for a fragment or an activity, built through
 * ProgressDialog.create, and lets callers change its text or close it. Both show overloads follow
 * the same steps: refuse while the current dialog is showing, create it, show it, then report the
 * show to the GrowingIO agent. updateMessage and dismiss act on the stored dialog only while it is
 * showing. dismiss also drops the reference, so the next show builds a fresh dialog.
 */
package com.sn.lib.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.sn.lib.utils.StringUtils;

public class LoadingDialogManager {

    /**
     * The dialog from the latest show call. It stays set after the user or the system dismisses
     * it, so every method also checks isShowing.
     */
    private ProgressDialog dialog;

    public void show(Fragment fragment, String message, boolean cancelable, boolean canceledOnTouchOutside, DialogInterface.OnDismissListener onDismissListener) {
        // A second show while one dialog is visible is ignored, so its message and listener are
        // dropped rather than replacing the visible dialog.
        if (null == fragment || (null != dialog && dialog.isShowing()))
            return;
        dialog = ProgressDialog.create(null, fragment, message, cancelable, canceledOnTouchOutside, onDismissListener);
        if (null != dialog) {
            ProgressDialog shown = dialog;
            shown.show();
            // GrowingIO instrumentation hooks for the show() call
            boolean tracked = false;
            // The agent checks run in turn, and the tracked flag skips later checks once a hook
            // has been called, so at most one hook fires per show.
            if (VdsAgent.isRightClass("com/sn/lib/dialog/LoadingDialog", "show", "()V", "android/app/Dialog")) {
                VdsAgent.showDialog((Dialog) shown);
                tracked = true;
            }
            if (!tracked && VdsAgent.isRightClass("com/sn/lib/dialog/LoadingDialog", "show", "()V",
                    "android/widget/Toast")) {
                VdsAgent.showToast((Toast) (Object) shown);
                tracked = true;
            }
            if (!tracked && VdsAgent.isRightClass("com/sn/lib/dialog/LoadingDialog", "show", "()V",
                    "android/app/TimePickerDialog")) {
                VdsAgent.showDialog((TimePickerDialog) (Object) shown);
                tracked = true;
            }
            if (!tracked && VdsAgent.isRightClass("com/sn/lib/dialog/LoadingDialog", "show", "()V",
                    "android/widget/PopupMenu")) {
                VdsAgent.showPopupMenu((PopupMenu) (Object) shown);
            }
        }
    }

    public void show(Activity activity, String message, boolean cancelable, boolean canceledOnTouchOutside, DialogInterface.OnDismissListener onDismissListener) {
        if (null == activity || (null != dialog && dialog.isShowing()))
            return;
        // Same flow as the fragment overload, with the activity passed as the first argument and
        // the fragment slot left null.
        dialog = ProgressDialog.create(activity, null, message, cancelable, canceledOnTouchOutside, onDismissListener);
        if (null != dialog) {
            ProgressDialog shown = dialog;
            shown.show();
            // GrowingIO instrumentation hooks for the show() call
            boolean tracked = false;
            if (VdsAgent.isRightClass("com/sn/lib/dialog/LoadingDialog", "show", "()V", "android/app/Dialog")) {
                VdsAgent.showDialog((Dialog) shown);
                tracked = true;
            }
            if (!tracked && VdsAgent.isRightClass("com/sn/lib/dialog/LoadingDialog", "show", "()V",
                    "android/widget/Toast")) {
                VdsAgent.showToast((Toast) (Object) shown);
                tracked = true;
            }
            if (!tracked && VdsAgent.isRightClass("com/sn/lib/dialog/LoadingDialog", "show", "()V",
                    "android/app/TimePickerDialog")) {
                VdsAgent.showDialog((TimePickerDialog) (Object) shown);
                tracked = true;
            }
            if (!tracked && VdsAgent.isRightClass("com/sn/lib/dialog/LoadingDialog", "show", "()V",
                    "android/widget/PopupMenu")) {
                VdsAgent.showPopupMenu((PopupMenu) (Object) shown);
            }
        }
    }

    public void updateMessage(String message, String progress) {
        if (null == dialog || !dialog.isShowing()) {
            return;
        }
        TextView tvMessage = (TextView) dialog.findViewById(R.id.tv_message);
        tvMessage.setVisibility(View.VISIBLE);
        tvMessage.setText(message);
        // The message view is always revealed and set, even to null or empty text. The progress
        // view is touched only for a non-empty string, so once shown it stays visible with its
        // last text on later calls that pass no progress.
        if (!StringUtils.isEmpty((CharSequence) progress)) {
            TextView tvProgress = (TextView) dialog.findViewById(R.id.tv_progress);
            tvProgress.setVisibility(View.VISIBLE);
            tvProgress.setText(progress);
        }
    }

    public void dismiss() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
