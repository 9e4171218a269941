/*
 * Builds a small centred dialog with a looping frame-animation spinner and an optional message,
 * attached to an activity or a fragment as its owner. The static create method inflates the
 * layout, applies the message and cancel settings, dims the background lightly and records the
 * owner and an event tag on the TrackedDialog base; the spinner is started when the window focus
 * changes.
 */
package com.sn.lib.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sn.lib.widgets.base.widget.TrackedDialog;

/**
 * 封装了一个加载进度显示用的对话框，显示一个动画
 */
public class ProgressDialog extends TrackedDialog {

    public ProgressDialog(Activity context, int theme) {
        super(context, theme);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Started here, once the view is attached to a window; this runs on both gain and loss of
        // focus, and the spinner resource was set as the background in initialize.
        ImageView imageView = (ImageView) findViewById(R.id.spinnerImageView);

        AnimationDrawable spinner = (AnimationDrawable) imageView.getBackground();
        spinner.start();
    }

    private static View initialize(Context context) {
        View view = View.inflate(context, R.layout.layout_dialog_progress, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.spinnerImageView);
        imageView.setBackgroundResource(R.drawable.animation_resource_spinner);
        final AnimationDrawable spinner = (AnimationDrawable) imageView.getBackground();
        // Not one-shot, so the frames loop until the dialog goes away.
        spinner.setOneShot(false);
        new Runnable() {
            @Override
            public void run() {
                spinner.start();
            }
        };
        return view;
    }

    /**
     * 注意，内部使用了owner进行宿主管理，不要私自使用setOwner方法
     */
    public static ProgressDialog create(Activity activity, Fragment fragment, String message,
            boolean cancelOnOutSide,boolean cancelable, DialogInterface.OnDismissListener onDismiss) {
        Object ownerObject;
        // A non-null fragment wins: its activity replaces the activity argument and the fragment
        // becomes the owner. A fragment without an activity, or a null activity, makes create
        // return null, so callers must check the result.
        if(fragment == null) {
            ownerObject = activity;
        } else {
            activity = fragment.getActivity();
            ownerObject = fragment;
        }
        if(activity == null) {
            return null;
        }
        ProgressDialog dialog = new ProgressDialog(activity, R.style.ProgressDialog);
        View view = initialize(activity);
        // The content must be set before looking up tv_message, which belongs to the inflated
        // layout.
        dialog.setContentView(view);
        TextView messageView = (TextView) dialog.findViewById(R.id.tv_message);
        if(!TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        } else {
            messageView.setVisibility(View.GONE);
        }

        dialog.setCanceledOnTouchOutside(cancelOnOutSide);
        dialog.setCancelable(cancelable);
        dialog.setOnDismissListener(onDismiss);
        // The gravity written on the window's attributes takes effect with the setAttributes call
        // below, together with the 0.2 dim amount.
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.2f;
        dialog.getWindow().setAttributes(lp);
        // The owner is the fragment when one is given, otherwise the activity; the event tag is
        // the class's simple name.
        dialog.setOwner(ownerObject);
        dialog.setEventTag(ProgressDialog.class.getSimpleName());
        return dialog;
    }
}
