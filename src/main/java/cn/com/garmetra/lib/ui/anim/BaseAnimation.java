package cn.com.garmetra.lib.ui.anim;

import android.view.View;

/**
 * @Desc: act as reference holder raw materials for concrete animate implementation
 */
public class BaseAnimation {
    protected View view;

    public BaseAnimation(View view) {
        this.view = view;
    }

    /**
     * view may be null, so subclasses check this before touching it.
     */
    public boolean hasView() {
        return view != null;
    }
}
