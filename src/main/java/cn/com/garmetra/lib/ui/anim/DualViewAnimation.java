/*
 * Holds two views for a paired select and deselect effect and relies on the interface's empty
 * defaults for those calls.
 */
package cn.com.garmetra.lib.ui.anim;

import android.view.View;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * @Desc: dual view
 */
public class DualViewAnimation extends BaseAnimation implements AnimationContracts.DualViewControl {
    public static ChangeQuickRedirect changeQuickRedirect;
    float from = 1.0f;
    float to = 1.1f;
    float fromAlpha = 0.6f;
    float toAlpha = 1.0f;
    float valueFrom = 0.0f;
    float valueTo = 1.0f;

    private View secondView;

    public DualViewAnimation(View view, View secondView) {
        super(view);
        this.secondView = secondView;
    }

    @Override
    public boolean hasView() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 774, new Class[0],
                boolean.class);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        // Counts as having a view only when both views are non-null; for example, a null
        // secondView makes this false even with a valid first view.
        return super.hasView() && secondView != null;
    }
}
