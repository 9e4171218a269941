/*
 * Creates one animation object per call around the given view and returns it typed as the matching
 * control interface, so callers see only the operations that interface exposes. None of these
 * methods checks the view. FadeAnimation, PulseAnimation, RotationAnimation and ShakeAnimation
 * test hasView before acting and do nothing without a view.
 */
package cn.com.garmetra.lib.ui.anim;

import android.view.View;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * @Desc: Factory to create animation together with animate contracts.
 */
public class AnimationFactory {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * phase becomes ShakeAnimation's state. With 1 the listener is notified as soon as setCallback
     * sets up the spring, and with 2 when the spring comes to rest. Any other value never
     * notifies. Nothing moves until setCallback is called.
     */
    public static AnimationContracts.ShakeControl createShake(View view, int phase) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{view, new Integer(phase)}, null, changeQuickRedirect,
                true, 762, new Class[]{View.class, int.class}, AnimationContracts.ShakeControl.class);
        if (result.isSupported) {
            return (AnimationContracts.ShakeControl) result.result;
        }
        return new ShakeAnimation(view, phase);
    }

    /**
     * Pair scaleUp with scaleDown: the first grows the view from 1 to 1.2 and the second shrinks
     * it back.
     */
    public static AnimationContracts.PulseControl createPulse(View view) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{view}, null, changeQuickRedirect, true, 763,
                new Class[]{View.class}, AnimationContracts.PulseControl.class);
        if (result.isSupported) {
            return (AnimationContracts.PulseControl) result.result;
        }
        return new PulseAnimation(view);
    }

    /**
     * DualViewAnimation does not override select or deselect, so both calls on the returned object
     * do nothing.
     */
    public static AnimationContracts.DualViewControl createDual(View view, View secondView) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{view, secondView}, null, changeQuickRedirect, true,
                764, new Class[]{View.class, View.class}, AnimationContracts.DualViewControl.class);
        if (result.isSupported) {
            return (AnimationContracts.DualViewControl) result.result;
        }
        return new DualViewAnimation(view, secondView);
    }

    /**
     * The returned ScaleFadeAnim is seen only through start, stop and reset.
     */
    public static AnimationContracts.Controllable createController(View view) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{view}, null, changeQuickRedirect, true, 765,
                new Class[]{View.class}, AnimationContracts.Controllable.class);
        if (result.isSupported) {
            return (AnimationContracts.Controllable) result.result;
        }
        return new ScaleFadeAnim(view);
    }

    public static AnimationContracts.FadeControl createFade(View view) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{view}, null, changeQuickRedirect, true, 766,
                new Class[]{View.class}, AnimationContracts.FadeControl.class);
        if (result.isSupported) {
            return (AnimationContracts.FadeControl) result.result;
        }
        return new FadeAnimation(view);
    }

    /**
     * RotationControl exposes only start; stop is declared on RotationAnimation itself, so
     * reaching it needs that type.
     */
    public static AnimationContracts.RotationControl createRotation(View view) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{view}, null, changeQuickRedirect, true, 767,
                new Class[]{View.class}, AnimationContracts.RotationControl.class);
        if (result.isSupported) {
            return (AnimationContracts.RotationControl) result.result;
        }
        return new RotationAnimation(view);
    }

    /**
     * NoopControl declares no methods, so the result only holds the view.
     */
    public static AnimationContracts.NoopControl createNoop(View view) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{view}, null, changeQuickRedirect, true, 768,
                new Class[]{View.class}, AnimationContracts.NoopControl.class);
        if (result.isSupported) {
            return (AnimationContracts.NoopControl) result.result;
        }
        return new NoopAnimation(view);
    }
}
