/*
 * Hosts the loading, empty and error panels in one inflated layout and switches between them so
 * that at most one shows at a time. The constructor inflates, binds the panels, reads XML
 * attributes and then sets up the empty panel, in that order because each step uses fields the
 * previous one filled. The loading flag follows whichever show or hide call ran last, and refresh
 * callbacks are handed to both the empty and error panels.
 */
package com.sn.lib.widgets.emptyview;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sn.lib.widgets.R;
import com.sn.lib.widgets.emptyview.empty.EmptyStateView;
import com.sn.lib.widgets.emptyview.empty.ViewEmpty;
import com.sn.lib.widgets.emptyview.error.ViewError;
import com.sn.lib.widgets.emptyview.loading.ViewLoading;

public class CommonLoadingView extends LinearLayout {

    public ViewLoading loadingView;
    public EmptyStateView emptyController;
    public ViewError errorView;
    public ViewEmpty emptyView;
    public RelativeLayout contentLayout;
    public int loadEmptyType;
    private Activity activity;
    public boolean loading = false;
    private boolean showBackBgLoading;
    private boolean showBackBgEmpty;
    private boolean showBackBgError;

    public CommonLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be an Activity; any other context fails this cast.
        activity = (Activity) context;
        activity.getLayoutInflater().inflate(getLayoutId(attrs), this, true);
        bindViews();
        // Must run after bindViews, since it calls into loadingView and errorView, and before
        // initEmptyView, which reads showBackBgEmpty.
        applyAttributes(attrs);
        initEmptyView();
    }

    public void bindViews() {
        loadingView = findViewById(R.id.v_loading);
        errorView = findViewById(R.id.v_error);
        emptyView = findViewById(R.id.v_empty);
        contentLayout = findViewById(R.id.rl_ui_loadcon);
    }

    public void applyAttributes(AttributeSet attrs) {
        TypedArray ta = activity.obtainStyledAttributes(attrs,
                R.styleable.CommonLoadingView);

        // Each flag is read only when present in XML; an absent attribute leaves the field false,
        // and the loading and error panels are then not told anything.
        boolean hasValueLoading = ta
                .hasValue(R.styleable.CommonLoadingView_isShowBackBgLoading);
        if (hasValueLoading) {
            showBackBgLoading = ta.getBoolean(
                    R.styleable.CommonLoadingView_isShowBackBgLoading, true);
            loadingView.setIsShowOnLoading(showBackBgLoading);
        }

        boolean hasValueEmpty = ta
                .hasValue(R.styleable.CommonLoadingView_isShowBackBgEmpty);
        if (hasValueEmpty) {
            showBackBgEmpty = ta.getBoolean(
                    R.styleable.CommonLoadingView_isShowBackBgEmpty, true);
        }

        boolean hasValueError = ta
                .hasValue(R.styleable.CommonLoadingView_isShowBackBgError);
        if (hasValueError) {
            showBackBgError = ta.getBoolean(
                    R.styleable.CommonLoadingView_isShowBackBgError, true);
            errorView.setIsShowOnLoading(showBackBgError);
        }

        // loadEmptyType stays 0 when the attribute is absent; this class only stores it.
        boolean tryEmptyType = ta
                .hasValue(R.styleable.CommonLoadingView_loadEmptyType);
        if (tryEmptyType) {
            loadEmptyType = ta
                    .getInteger(R.styleable.CommonLoadingView_loadEmptyType, 0);

        }
        // Recycling returns the TypedArray to the framework; it must not be read afterwards.
        ta.recycle();
    }

    /**
     * Called from the constructor, so a subclass override runs before that subclass's own field
     * initializers.
     */
    public int getLayoutId(AttributeSet attrs) {
        return R.layout.view_widgets_net_loading;
    }

    /**
     * These switching methods use emptyController, which is null until initEmptyView runs at the
     * end of the constructor.
     */
    public void showLoading() {
        loadingView.setVisibility(VISIBLE);
        emptyController.setVisible(false);
        errorView.setVisibility(GONE);
        loading = true;
    }

    public void hideLoading() {
        loadingView.setVisibility(GONE);
        emptyController.setVisible(false);
        errorView.setVisibility(GONE);
        loading = false;
    }

    public void showEmpty(int iconResId, String msg, String action) {
        // A zero icon falls back to the default no-content drawable here; ViewEmpty applies the
        // same fallback.
        if (iconResId == 0) {
            iconResId = R.drawable.ic_widgets_no_content;
        }

        loading = false;
        loadingView.setVisibility(GONE);
        errorView.setVisibility(GONE);
        emptyController.setVisible(true);
        emptyController.showEmpty(iconResId, msg, action);
    }

    public void showError(int iconResId, String message) {
        loadingView.setVisibility(GONE);
        emptyController.setVisible(false);
        errorView.setVisibility(VISIBLE);
        // A zero icon goes through the one-argument overload, which ViewError turns into its
        // default icon.
        if (iconResId == 0) {
            errorView.showError(message);
        } else {
            errorView.showError(iconResId, message);
        }

        loading = false;
    }

    public void initEmptyView() {
        // The concrete empty panel is kept behind the EmptyStateView interface for all later
        // calls.
        emptyController = emptyView;
        emptyController.setIsShowOnLoading(showBackBgEmpty);
        emptyController.setVisible(false);
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoadingBackground(Drawable loadingDrawable) {
        // A null drawable is ignored, so the current background stays.
        if (loadingDrawable == null) {
            return;
        }

        setBackgroundDrawable(loadingDrawable);
    }

    public void setRefreshCallback(RefreshCallback callback) {
        // The same callback drives both panels' refresh taps, and each passes flag 0.
        emptyController.setRefreshCallback(callback);
        errorView.setRefreshListener(callback);
    }

}
