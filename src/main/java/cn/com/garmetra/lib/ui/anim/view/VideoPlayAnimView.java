/*
 * An image view that forwards start, stop and reset to a controller delegate created in every
 * constructor, and also tracks whether it is playing. The playing flag gates stop: stop reaches
 * the delegate only after a start with no stop or reset since. Reset always reaches the delegate,
 * and both stop and reset clear the flag.
 */
package cn.com.garmetra.lib.ui.anim.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.com.garmetra.lib.ui.anim.AnimationContracts;
import cn.com.garmetra.lib.ui.anim.AnimationFactory;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.sn.lib.widgets.base.view.SNImageView;

public class VideoPlayAnimView extends SNImageView implements AnimationContracts.Controllable {
    public static ChangeQuickRedirect patchRedirect;
    private AnimationContracts.Controllable delegate;
    // stop() only reaches the delegate after start() has run
    private boolean playing = false;

    public VideoPlayAnimView(Context context) {
        super(context);
        init();
    }

    public VideoPlayAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoPlayAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 859, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // If init returns early here, the delegate stays null, and each public method below then
        // skips the delegate but still updates the flag.
        delegate = AnimationFactory.createController(this);
    }

    @Override
    public void start() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 860, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (delegate != null) {
            delegate.start();
        }
        // The flag is set even when the delegate is null, so it records that start was requested,
        // not what the delegate is doing.
        playing = true;
    }

    @Override
    public void stop() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 861, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // A second stop in a row skips the delegate, because the first stop already cleared the
        // flag.
        if (delegate != null && playing) {
            delegate.stop();
        }
        playing = false;
    }

    @Override
    public void reset() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 862, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // A reset() reaches the delegate whether or not the animation is playing.
        if (delegate != null) {
            delegate.reset();
        }
        playing = false;
    }
}
