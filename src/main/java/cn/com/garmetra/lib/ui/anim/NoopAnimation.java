/*
 * Holds a view and does nothing, for callers that need a NoopControl.
 */
package cn.com.garmetra.lib.ui.anim;

import android.view.View;

/**
 * @Desc: trivial anim
 */
public class NoopAnimation extends BaseAnimation implements AnimationContracts.NoopControl {
    public NoopAnimation(View view) {
        super(view);
    }
}
