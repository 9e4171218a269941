/*
 * An image view whose only operation, start, forwards to a fade delegate that each constructor
 * builds through AnimationFactory. While that delegate is null, start does nothing.
 */
package cn.com.garmetra.lib.ui.anim.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.com.garmetra.lib.ui.anim.AnimationContracts;
import cn.com.garmetra.lib.ui.anim.AnimationFactory;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.sn.lib.widgets.base.view.SNImageView;

public class VideoDisLikeAnimView extends SNImageView implements AnimationContracts.FadeControl {
    public static ChangeQuickRedirect patchRedirect;
    private AnimationContracts.FadeControl delegate;

    public VideoDisLikeAnimView(Context context) {
        super(context);
        init();
    }

    public VideoDisLikeAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoDisLikeAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 857, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // The delegate is built once, with this view as its argument, and every later start call
        // uses it.
        delegate = AnimationFactory.createFade(this);
    }

    @Override
    public void start() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 858, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // The null check covers the case where init returned early at the PatchProxy check and
        // left no delegate.
        if (delegate != null) {
            delegate.start();// 开始动画
        }
    }
}
