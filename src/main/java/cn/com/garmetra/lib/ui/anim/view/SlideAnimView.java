/*
 * A linear layout that starts out shifted down by its own height. Each constructor runs init,
 * which creates a no-op delegate from AnimationFactory and queues the shift. No member here moves
 * the view back, so it stays offset until its translation is changed from elsewhere.
 */
package cn.com.garmetra.lib.ui.anim.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.com.garmetra.lib.ui.anim.AnimationContracts;
import cn.com.garmetra.lib.ui.anim.AnimationFactory;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.sn.lib.widgets.base.group.SNLinearLayout;

public class SlideAnimView extends SNLinearLayout implements AnimationContracts.NoopControl {
    public static ChangeQuickRedirect patchRedirect;
    private AnimationContracts.NoopControl delegate;

    public SlideAnimView(Context context) {
        super(context);
        init();
    }

    public SlideAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlideAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 851, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // The delegate is created before the shift is queued. If PatchProxy takes the call, init
        // returns early and neither step runs.
        delegate = AnimationFactory.createNoop(this);
        moveOffscreen();
    }

    /**
     * Once laid out, shifts the view down by its own height so it starts hidden.
     */
    private void moveOffscreen() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 852, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // The height is still 0 while the constructor runs, so the translation is posted to the
        // view's message queue and reads the height later.
        post(new Runnable() {
            public static ChangeQuickRedirect patchRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 856, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                // Translating by the full height moves the top to where the bottom was. For
                // example, a view 120 pixels high gets translationY 120.
                setTranslationY(getHeight());
            }
        });
    }
}
