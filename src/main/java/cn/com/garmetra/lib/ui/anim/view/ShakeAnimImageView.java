/*
 * An image view that provides the shake-control contract by forwarding to a delegate that
 * AnimationFactory builds. Calls must come in order: bindAnim creates the delegate for the chosen
 * shake type, and setCallback passes a listener on only once that delegate exists.
 */
package cn.com.garmetra.lib.ui.anim.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.com.garmetra.lib.ui.anim.AnimationContracts;
import cn.com.garmetra.lib.ui.anim.AnimationFactory;
import cn.com.garmetra.lib.ui.anim.ShakeAnimation;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.sn.lib.widgets.base.view.SNImageView;

public class ShakeAnimImageView extends SNImageView implements AnimationContracts.ShakeControl {
    public static ChangeQuickRedirect patchRedirect;
    private AnimationContracts.ShakeControl delegate;

    public ShakeAnimImageView(Context context) {
        super(context);
    }

    public ShakeAnimImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShakeAnimImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public void bindAnim(int shakeType) {
        if (PatchProxy.proxy(new Object[]{shakeType}, this, patchRedirect, false, 849, new Class[]{Integer.TYPE},
                Void.TYPE).isSupported) {
            return;
        }
        // Each call builds a new delegate, so binding again replaces the earlier one. Any listener
        // set on the earlier delegate is not carried over to the new one.
        delegate = AnimationFactory.createShake(this, shakeType);
    }

    @Override
    public void setCallback(ShakeAnimation.ShakeListener listener) {
        if (PatchProxy.proxy(new Object[]{listener}, this, patchRedirect, false, 850, new Class[]{ShakeAnimation.ShakeListener.class}, Void.TYPE).isSupported) {
            return;
        }
        // If bindAnim has not run yet, the listener is dropped without any error.
        if (delegate != null) {
            delegate.setCallback(listener);
        }
    }
}
