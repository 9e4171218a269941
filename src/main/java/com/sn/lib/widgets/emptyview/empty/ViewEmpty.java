/*
 * Empty-data panel that inflates its own layout and shows an icon, a message and an optional
 * refresh label, each with a fallback when no value is given. A tap on its content area triggers
 * the refresh callback once one is set, and the view itself is clickable so touches stop here
 * instead of reaching views below.
 */
package com.sn.lib.widgets.emptyview.empty;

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

public class ViewEmpty extends LinearLayout implements EmptyStateView {

    public Activity activity;
    /**
     * empty layout
     */
    public RelativeLayout contentLayout;
    public ImageView iconView;
    public TextView messageView;
    public TextView refreshView;

    public ViewEmpty(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be an Activity; it is also used later to look up the default message
        // string.
        activity = (Activity) context;
        activity.getLayoutInflater().inflate(getLayoutId(attrs), this, true);
        bindViews();
        setClickable(true);
    }

    public void bindViews() {
        contentLayout = findViewById(R.id.rl_ui_empty);
        iconView = findViewById(R.id.iv_ui_icon_state);
        messageView = findViewById(R.id.tv_ui_message);
        refreshView = findViewById(R.id.tv_ui_refresh);
        setClickable(true);
    }

    public int getLayoutId(AttributeSet attrs) {
        return R.layout.view_widgets_data_empty;
    }

    @Override
    public void showEmpty(int iconResId, String msg, String action) {
        // Icon 0 means the default no-content drawable; a null or empty msg means the default
        // empty-data string.
        if (iconResId == 0) {
            iconView.setImageResource(R.drawable.ic_widgets_no_content);
        } else {
            iconView.setImageResource(iconResId);
        }

        if (TextUtils.isEmpty(msg)) {
            messageView.setText(activity.getResources()
                    .getString(R.string.widgets_empty_no_data));
        } else {
            messageView.setText(msg);
        }

        // An empty action keeps whatever refresh text is already showing.
        if (!TextUtils.isEmpty(action)) {
            refreshView.setText(action);
        }
    }

    @Override
    public void setIsShowOnLoading(boolean isShowOnLoading) {
    }

    @Override
    public void setVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden panel takes no layout space.
        setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setRefreshCallback(final RefreshCallback refreshCallback) {
        if (refreshCallback != null) {
            refreshView.setVisibility(VISIBLE);
            // The listener sits on the whole content area, not only the refresh label, and always
            // reports flag 0.
            contentLayout.setOnClickListener(new OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    // The click is first reported to the instrumentation agent.
                    VdsAgent.onClick(this, v);
                    refreshCallback.onRefresh(0);
                }
            });
        } else {
            refreshView.setVisibility(GONE);
        }
    }

}
