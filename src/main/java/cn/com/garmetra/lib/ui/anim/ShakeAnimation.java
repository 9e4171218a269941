/*
 * Runs a spring on the view's scale from 0.7 toward 1.0 and reports one of two moments to a
 * ShakeListener. setCallback both stores the listener and starts the spring, so that call triggers
 * the animation. state, fixed at construction, decides which notification reaches the listener.
 */
package cn.com.garmetra.lib.ui.anim;

import android.util.Log;
import android.view.View;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.sn.lib.utils.AnimUtils;

/**
 * @Desc: spring-driven scale shake.
 * State 1 notifies the listener right after the spring is set up,
 * state 2 notifies it once the spring comes to rest.
 */
public class ShakeAnimation extends BaseAnimation implements AnimationContracts.ShakeControl {
    public static ChangeQuickRedirect changeQuickRedirect;

    private ShakeListener listener;
    /**
     * The default 1 is always overwritten by the constructor argument.
     */
    private int state = 1;

    public ShakeAnimation(View view, int initialState) {
        super(view);
        this.state = initialState;
    }

    @Override
    public void setCallback(ShakeListener listener) {
        if (PatchProxy.proxy(new Object[]{listener}, this, changeQuickRedirect, false, 785,
                new Class[]{ShakeListener.class}, void.class).isSupported) {
            return;
        }
        this.listener = listener;
        // The listener is kept even without a view, but no spring is made and neither phase is
        // reported.
        if (!hasView()) {
            return;
        }
        Spring spring = AnimUtils.createSpring(100, 8, new SimpleSpringListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onSpringUpdate(Spring spring) {
                if (PatchProxy.proxy(new Object[]{spring}, this, changeQuickRedirect, false, 788,
                        new Class[]{Spring.class}, void.class).isSupported) {
                    return;
                }
                // Scale X and Y get the same value, so the view resizes evenly.
                float value = (float) spring.getCurrentValue();
                view.setScaleX(value);
                view.setScaleY(value);
                Log.e("ShakeAnim", "value:" + value);
            }

            @Override
            public void onSpringAtRest(Spring spring) {
                if (PatchProxy.proxy(new Object[]{spring}, this, changeQuickRedirect, false, 789,
                        new Class[]{Spring.class}, void.class).isSupported) {
                    return;
                }
                notifySecondPhase();
            }
        });
        // Setting the current value before the end value makes the spring move from 0.7 to 1.0
        // instead of resting at its start.
        spring.setCurrentValue(0.7f);
        spring.setEndValue(1.0f);
        // Runs right after setup, before the spring has moved, so with state 1 the listener is
        // called back before setCallback returns.
        notifyFirstPhase();
    }

    private void notifyFirstPhase() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 786, new Class[0],
                void.class).isSupported) {
            return;
        }
        if (state == 1 && listener != null) {
            listener.onPhaseDone();
        }
    }

    private void notifySecondPhase() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 787, new Class[0],
                void.class).isSupported) {
            return;
        }
        // Only state 2 reaches this call, so a state other than 1 or 2 means the listener is never
        // told anything.
        if (state == 2 && listener != null) {
            listener.onPhaseDone();
        }
    }

    public interface ShakeListener {
        void onPhaseDone();
    }
}
