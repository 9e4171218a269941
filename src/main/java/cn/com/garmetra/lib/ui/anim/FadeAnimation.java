/*
 * Fades in and grows a view in one step. start builds two 200 ms float animators, one writing
 * alpha and one writing scale, and hands both to AnimUtils.playSet with a composer that runs them
 * side by side.
 */
package cn.com.garmetra.lib.ui.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.sn.lib.utils.AnimUtils;

/**
 * @Desc: 渐变
 */
public class FadeAnimation extends BaseAnimation implements AnimationContracts.FadeControl {
    public static ChangeQuickRedirect changeQuickRedirect;

    public FadeAnimation(View view) {
        super(view);
    }

    @Override
    public void start() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 795, new Class[0],
                void.class).isSupported) {
            return;
        }
        // Without a view, no animator is created.
        if (!hasView()) {
            return;
        }

        // Alpha goes from 0.5 to 1.0 over 200 ms, so the view starts half transparent and ends
        // fully opaque. The trailing null fills the listener slot with nothing.
        ValueAnimator alphaAnimator = AnimUtils.createFloatAnimator(
                200L, 0.5f, 1.0f, new ValueAnimator.AnimatorUpdateListener() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (PatchProxy.proxy(new Object[]{animation}, this, changeQuickRedirect, false, 796,
                                new Class[]{ValueAnimator.class}, void.class).isSupported) {
                            return;
                        }
                        // The animated value is read as a float because the animator was built
                        // with float bounds.
                        view.setAlpha((float) animation.getAnimatedValue());
                    }
                }, null);
        // Scale shares alpha's range and 200 ms duration, so the two end together, and X and Y are
        // written alike to keep the view's proportions.
        ValueAnimator scaleAnimator =
                AnimUtils.createFloatAnimator(200L, 0.5f, 1.0f, new ValueAnimator.AnimatorUpdateListener() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (PatchProxy.proxy(new Object[]{animation}, this, changeQuickRedirect, false, 797,
                                new Class[]{ValueAnimator.class}, void.class).isSupported) {
                            return;
                        }
                        view.setScaleX((float) animation.getAnimatedValue());
                        view.setScaleY((float) animation.getAnimatedValue());
                    }
                }, null);

        // alpha and scale run together in one set
        AnimUtils.playSet(new AnimatorListenerAdapter() {
            // The start callback does nothing; it only fills the listener argument that playSet
            // takes.
            @Override
            public void onAnimationStart(Animator animation) {

            }
        }, new AnimUtils.SetComposer() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void compose(AnimatorSet set, ValueAnimator... animators) {
                if (PatchProxy.proxy(new Object[]{set, animators}, this, changeQuickRedirect, false, 798,
                        new Class[]{AnimatorSet.class, ValueAnimator[].class}, void.class).isSupported) {
                    return;
                }
                // Indexes follow the order of the varargs passed below, with alpha first and scale
                // second, and with() starts them together. Both animators must be passed, or index
                // 1 is out of range.
                set.play(animators[0]).with(animators[1]);
            }
        }, alphaAnimator, scaleAnimator);
    }
}
