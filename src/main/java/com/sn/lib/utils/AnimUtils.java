/*
 * Static helpers that build float ValueAnimators and apply them to a View's alpha and/or scale,
 * plus a rebound spring factory and two ways to group animators into an AnimatorSet. Each view
 * helper goes through createFloatAnimator, which adds the update listener before the lifecycle
 * listener, and then starts the animator at once. createFloatAnimator and createSpring leave
 * starting to the caller. The set helpers let a callback arrange the animators and otherwise play
 * them together.
 */
package com.sn.lib.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;

import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringListener;
import com.facebook.rebound.SpringSystem;

/**
 * <p>属性动画工具类
 * </p>
 * create 开头的方法只创建动画,由调用方 start;其余方法创建后立即开始。
 */

public final class AnimUtils
{
    /**
     * 未指定时长时使用的默认时长,单位 ms
     */
    private static final long DEFAULT_DURATION = 200L;

    private AnimUtils() {
    }

    /**
     * 把多个动画组合进 AnimatorSet 的回调
     */
    public interface SetComposer {
        /**
         * @param set       待组合的动画集合
         * @param animators playSet 传入的动画,顺序不变
         */
        void compose(AnimatorSet set, ValueAnimator... animators);
    }

    /**
     * 把多个动画组合进 AnimatorSet 的回调,供 playAnimators 使用
     */
    public interface AnimatorSetBuilder {
        /**
         * @param animSet   待组合的动画集合
         * @param animators playAnimators 传入的动画,顺序不变
         */
        void apply(AnimatorSet animSet, ValueAnimator... animators);
    }

    /**
     * 创建 float 值动画,不会自动开始
     *
     * @param duration       时长,单位 ms
     * @param from           起始值
     * @param to             结束值
     * @param updateListener 每帧回调,可为 null
     * @param listener       状态回调,可为 null
     */
    public static ValueAnimator createFloatAnimator(long duration, float from, float to,
                                                    ValueAnimator.AnimatorUpdateListener updateListener,
                                                    Animator.AnimatorListener listener) {
        // ofFloat uses ValueAnimator's default accelerate-decelerate interpolator, so the values
        // are eased rather than linear.
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        // setDuration throws IllegalArgumentException on a negative duration.
        animator.setDuration(duration);
        if (updateListener != null) {
            animator.addUpdateListener(updateListener);
        }
        if (listener != null) {
            animator.addListener(listener);
        }
        return animator;
    }

    /**
     * 同 createFloatAnimator
     */
    public static ValueAnimator createAnimator(long duration, float from, float to,
                                               ValueAnimator.AnimatorUpdateListener updateListener,
                                               Animator.AnimatorListener listener) {
        return createFloatAnimator(duration, from, to, updateListener, listener);
    }

    /**
     * 透明度动画,立即开始
     */
    public static ValueAnimator animateAlpha(final View view, long duration, float from, float to,
                                             Animator.AnimatorListener listener) {
        // A null view returns null instead of an animator, so callers must check the result before
        // using it.
        if (view == null) return null;
        ValueAnimator animator = createFloatAnimator(duration, from, to, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is applied as it is, so from and to are alpha levels in 0..1.
                view.setAlpha((float) animation.getAnimatedValue());
            }
        }, listener);
        animator.start();
        return animator;
    }

    /**
     * 同 animateAlpha
     */
    public static ValueAnimator startAlphaAnimation(View view, long duration, float from, float to,
                                                    Animator.AnimatorListener listener) {
        return animateAlpha(view, duration, from, to, listener);
    }

    /**
     * 缩放动画(X、Y 同比例),时长 DEFAULT_DURATION,立即开始
     */
    public static ValueAnimator scale(final View view, float from, float to, Animator.AnimatorListener listener) {
        // Follows the same null rule as animateAlpha; the duration is fixed at DEFAULT_DURATION
        // (200 ms).
        if (view == null) return null;
        ValueAnimator animator = createFloatAnimator(DEFAULT_DURATION, from, to, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // X and Y share one value, so the view keeps its aspect ratio and scales around
                // its current pivot.
                view.setScaleX(value);
                view.setScaleY(value);
            }
        }, listener);
        animator.start();
        return animator;
    }

    /**
     * 透明度与缩放同时从 from 变到 to,立即开始
     */
    public static ValueAnimator animateView(final View view, long duration, float from, float to,
                                            Animator.AnimatorListener listener) {
        if (view == null) return null;
        ValueAnimator animator = createFloatAnimator(duration, from, to, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // One value drives alpha and both scales, so going from 0 to 1 fades the view in
                // while it grows from nothing.
                view.setAlpha(value);
                view.setScaleX(value);
                view.setScaleY(value);
            }
        }, listener);
        animator.start();
        return animator;
    }

    /**
     * 创建弹簧,使用 Origami 的张力与摩擦力参数;由调用方设置起止值驱动
     */
    public static Spring createSpring(double tension, double friction, SpringListener listener) {
        // Each call creates its own SpringSystem, so springs from separate calls do not share a
        // system.
        Spring spring = SpringSystem.create().createSpring();
        // Tension and friction are given in Origami units and converted by SpringConfig.
        spring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(tension, friction));
        if (listener != null) {
            spring.addListener(listener);
        }
        return spring;
    }

    /**
     * 由 composer 组合动画后立即播放整个集合
     *
     * @param listener 集合的状态回调,可为 null
     */
    public static AnimatorSet playSet(Animator.AnimatorListener listener, SetComposer composer,
                                      ValueAnimator... animators) {
        AnimatorSet set = new AnimatorSet();
        if (composer != null) {
            // The composer gets the array in call order and decides the sequencing, for example by
            // calling set.playSequentially(animators) to chain them.
            composer.compose(set, animators);
        } else {
            // With no composer, all animators start together.
            set.playTogether(animators);
        }
        return start(set, listener);
    }

    /**
     * 由 builder 组合动画后立即播放整个集合
     *
     * @param listener 集合的状态回调,可为 null
     */
    public static AnimatorSet playAnimators(Animator.AnimatorListener listener, AnimatorSetBuilder builder,
                                            ValueAnimator... animators) {
        AnimatorSet set = new AnimatorSet();
        if (builder != null) {
            // Same contract as playSet, using AnimatorSetBuilder in place of SetComposer.
            builder.apply(set, animators);
        } else {
            set.playTogether(animators);
        }
        return start(set, listener);
    }

    private static AnimatorSet start(AnimatorSet set, Animator.AnimatorListener listener) {
        if (listener != null) {
            // The listener is added before start so it also receives onAnimationStart.
            set.addListener(listener);
        }
        set.start();
        return set;
    }
}
