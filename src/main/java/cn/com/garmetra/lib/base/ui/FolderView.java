/*
 * A full-width panel holding a RecyclerView half the screen tall, which slides down into view or
 * up out of view. setFloaderShowSate animates the list's Y position between minus its height and
 * zero. The panel becomes visible when a show animation starts and invisible when a hide animation
 * ends, and then the registered listener is told the new state. The panel starts invisible, and a
 * click on the panel starts the hide animation.
 */
package cn.com.garmetra.lib.base.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;

import cn.com.garmetra.lib.base.R;
import cn.com.garmetra.lib.config.AppConfig;

import com.sn.lib.utils.AnimUtils;
import com.sn.lib.widgets.base.group.SNLinearLayout;

public class FolderView extends SNLinearLayout implements View.OnClickListener {
    private RecyclerView recyclerView;

    /**
     * Slide duration in milliseconds. The field is static, so one value is shared by every
     * instance.
     */
    private static int animDuration = 250;
    private ValueAnimator animator;
    private FolderStateListener stateChangeListener;

    public FolderView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * 初始化
     * @param context
     */
    private void initView(Context context){
        recyclerView = new RecyclerView(context);
        recyclerView.setBackgroundColor(context.getResources().getColor(R.color.white));
        // The list height is fixed at creation to half the screen height reported by AppConfig.
        LinearLayout.LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                AppConfig.getScreenHeight()/2
        );
        addView(recyclerView,params);
        // The panel starts hidden and becomes visible only when a show animation begins.
        setVisibility(View.INVISIBLE);
        setOnClickListener(this);
    }

    /**
     * 设置显示状态
     */
    public void setFloaderShowSate(final boolean show){

        // Positions come from the list's current height. For a height of 800, show slides from
        // -800 to 0 and hide slides from 0 to -800. Before layout, getHeight() is 0, so the slide
        // covers no distance.
        float start;
        float end;
        if(show){
            start = -recyclerView.getHeight();
            end=0;
        }else {
            start = 0;
            end = -recyclerView.getHeight();
        }

        // Listeners are removed before cancel so that the old animation's end callback cannot
        // change visibility or notify the listener after the new animation has started.
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        animator = AnimUtils.createAnimator(
                animDuration,
                start,
                end,
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        recyclerView.setY(value);
                    }
                },
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if(show){
                            setVisibility(View.VISIBLE);
                        }

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Visibility is dropped only at the end, so the list stays visible while
                        // it slides up.
                        if(!show){
                            setVisibility(View.INVISIBLE);
                        }
                        /**
                         * 回调状态
                         */
                        if (stateChangeListener != null) {
                            stateChangeListener.onShowStateChanged(show);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                    }
                }
        );

        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }

    public FolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RecyclerView getmRecyView() {
        return recyclerView;
    }

    @Override
    public void onClick(View v) {
        // Any click delivered to the panel itself starts the hide animation.
        setFloaderShowSate(false);
    }

    public interface FolderStateListener {
        void onShowStateChanged(boolean isShow);
    }

    public void setOnShowStateChange(FolderStateListener stateChangeListener) {
        this.stateChangeListener = stateChangeListener;
    }
}
