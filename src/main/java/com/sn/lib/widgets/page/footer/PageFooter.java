/*
 * Load-more footer that inflates a layout holding a loading row with an animated image, a tip text
 * and a state text. loadingState drives it: showLoading sets 0 and shows the loading row,
 * hideLoading sets 1 and hides it, and the state text is hidden in both cases. A tap on the tip
 * asks the listener for more only while the state is 2, which is also the only value for which
 * isLoading returns true. The image animation is started before each draw.
 */
package com.sn.lib.widgets.page.footer;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.sn.lib.widgets.R;

public class PageFooter extends AbsFooter {

    private Context context;
    private LinearLayout loadingLayout;
    private ImageView loadingImage;
    private TextView loadTipView;
    private TextView loadStateView;
    /**
     * Starts at 1, the same value hideLoading sets.
     */
    public int loadingState = 1;

    public PageFooter(Context context) {
        // With no listener, taps on the tip do nothing.
        super(context, null);
        initView(context);
    }

    public PageFooter(Context context, FooterListener listener) {
        super(context, listener);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        inflate(this.context, R.layout.view_widgets_page_footer, this);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        loadingImage = (ImageView) findViewById(R.id.iv_loading);
        loadTipView = (TextView) findViewById(R.id.tv_load_tip);
        loadStateView = (TextView) findViewById(R.id.tv_load_state);

        loadTipView.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                // Reports the click to the instrumentation agent before handling it.
                VdsAgent.onClick(this, v);
                if (loadingState == 2 && listener != null) {
                    listener.onLoadMore();
                }
            }
        });
        // A background that is not an AnimationDrawable throws here; a missing background gives
        // null, which the check below skips.
        final AnimationDrawable animation = (AnimationDrawable) loadingImage.getBackground();
        loadingImage.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if (animation != null)
                            animation.start();
                        return true;
                    }
                });
    }

    @Override
    public void showLoading() {
        setLoadingState(0);
        loadingLayout.setVisibility(VISIBLE);
        // The state text is hidden whether the loading row is shown or hidden.
        loadStateView.setVisibility(GONE);
    }

    @Override
    public void hideLoading() {
        setLoadingState(1);
        loadingLayout.setVisibility(GONE);
        loadStateView.setVisibility(GONE);
    }

    @Override
    public boolean isLoading() {
        return loadingState == 2;
    }


    private void setLoadingState(int state) {
        loadingState = state;
    }

}
