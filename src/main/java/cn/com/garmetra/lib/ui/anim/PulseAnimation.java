/*
 * Scales a view up to 1.2 and back to 1 through AnimUtils.scale, with each direction started by
 * its own call.
 */
package cn.com.garmetra.lib.ui.anim;

import android.view.View;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.sn.lib.utils.AnimUtils;

public class PulseAnimation extends BaseAnimation implements AnimationContracts.PulseControl {
    public static ChangeQuickRedirect changeQuickRedirect;

    public PulseAnimation(View view) {
        super(view);
    }

    @Override
    public void scaleUp() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 783, new Class[0],
                void.class).isSupported) {
            return;
        }
        if (hasView()) {
            // The range from 1 to 1.2 assumes the view is at normal size when scaleUp is called.
            AnimUtils.scale(view, 1, 1.2f, null);
        }
    }

    @Override
    public void scaleDown() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 784, new Class[0],
                void.class).isSupported) {
            return;
        }
        if (hasView()) {
            // Mirrors scaleUp's range, from 1.2 back to 1, so it belongs after scaleUp.
            AnimUtils.scale(view, 1.2f, 1, null);
        }
    }
}
