/*
 * Spins a view continuously. start runs a 4000 ms animator from 0 to 360 degrees, and its end
 * listener calls start again while the running flag is set. stop clears the flag before
 * cancelling, and that is what ends the loop.
 */
package cn.com.garmetra.lib.ui.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.sn.lib.utils.AnimUtils;

/**
 * @Desc: 旋转
 */
public class RotationAnimation extends BaseAnimation implements AnimationContracts.RotationControl {
    public static ChangeQuickRedirect changeQuickRedirect;

    private ValueAnimator animator;
    /**
     * True from start until stop; the end listener reads it to decide whether to loop.
     */
    private boolean running = false;

    public RotationAnimation(View view) {
        super(view);
    }

    @Override
    public void start() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 778, new Class[0],
                void.class).isSupported) {
            return;
        }
        if (!hasView()) {
            return;
        }

        // Restarting first stops the previous animator and strips its listeners, so an old
        // animator cannot loop as well. This also runs on each loop pass, where the finished
        // animator is cleared before a new one is made.
        if (running) {
            stop();
        }
        running = true;
        // One full turn per 4000 ms is 90 degrees per second. Ending at 360 matches the 0 the next
        // pass starts from, so the loop shows no jump.
        animator = AnimUtils.createFloatAnimator(4000L, 0, 360, new ValueAnimator.AnimatorUpdateListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (PatchProxy.proxy(new Object[]{animation}, this, changeQuickRedirect, false, 780,
                        new Class[]{ValueAnimator.class}, void.class).isSupported) {
                    return;
                }
                float factor = (float) animation.getAnimatedValue();
                view.setRotation(factor);
            }
        }, new AnimatorListenerAdapter() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onAnimationEnd(Animator animation) {
                if (PatchProxy.proxy(new Object[]{animation}, this, changeQuickRedirect, false, 781,
                        new Class[]{Animator.class}, void.class).isSupported) {
                    return;
                }
                // keep looping until stop() clears the flag
                if (running) {
                    start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (PatchProxy.proxy(new Object[]{animation}, this, changeQuickRedirect, false, 782,
                        new Class[]{Animator.class}, void.class).isSupported) {
                    return;
                }
                Log.e("MusicPlayAnim", "onAnimationCancel:");
            }
        });
        // A linear curve keeps the speed constant, so there is no slow-down at each loop boundary.
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    public void stop() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 779, new Class[0],
                void.class).isSupported) {
            return;
        }
        if (!hasView()) {
            return;
        }

        if (animator != null) {
            // The flag must be false before cancel, because cancelling a ValueAnimator also calls
            // onAnimationEnd, which would otherwise start a new pass.
            running = false;
            animator.cancel();
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
        }
    }
}
