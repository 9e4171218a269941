/*
 * Error panel that inflates its own layout, shows an icon and a message with defaults for missing
 * values, and shows a refresh label whose content area calls back on tap. The view itself is
 * clickable so touches do not pass through to views beneath.
 */
package com.sn.lib.widgets.emptyview.error;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.sn.lib.widgets.R;
import com.sn.lib.widgets.emptyview.RefreshCallback;

public class ViewError extends LinearLayout {
    private Activity activity;
    /**
     * error layout views
     */
    public ImageView iconView;
    public TextView messageView;
    public RelativeLayout contentLayout;
    public TextView refreshView;

    public ViewError(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be an Activity; it supplies the layout inflater and the default error
        // string.
        activity = (Activity) context;
        activity.getLayoutInflater().inflate(getLayoutId(attrs), this, true);
        iconView = findViewById(R.id.iv_ui_error_icon);
        messageView = findViewById(R.id.tv_ui_error_msg);
        contentLayout = findViewById(R.id.rl_ui_error);
        refreshView = findViewById(R.id.tv_ui_refresh);
        setClickable(true);
    }

    public int getLayoutId(AttributeSet attrs) {
        return R.layout.view_widgets_data_error;
    }

    public void showError(String message) {
        // Zero selects the default icon in the two-argument form.
        showError(0, message);
    }

    /**
     * set error page
     *
     * @param resid   icon resource, 0 for the default icon
     * @param message message, empty for the default text
     */
    public void showError(int resid, String message) {
        // Icon 0 maps to the no-content drawable, the same default the empty panel uses; a null or
        // empty message maps to the default error string.
        iconView.setImageResource(resid == 0
                ? R.drawable.ic_widgets_no_content
                : resid);
        messageView.setText(TextUtils.isEmpty(message)
                ? activity.getResources().getString(R.string.widgets_empty_error)
                : message);
    }

    public void setIsShowOnLoading(boolean isShowOnLoading) {
    }

    /**
     * set refresh  when load data
     */
    public void setRefreshListener(final RefreshCallback refreshCallback) {
        // A null callback leaves the refresh label and any existing listener as they are.
        if (refreshCallback != null) {
            refreshView.setVisibility(VISIBLE);
            // The whole content area is the tap target, and the callback always receives flag 0.
            contentLayout.setOnClickListener(new OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    refreshCallback.onRefresh(0);
                }
            });
        }
    }
}
