/*
 * Text view that delegates scale-up and scale-down to a pulse controller from AnimationFactory and
 * pairs each with a text color: white when scaled up and color_white_60a when scaled down. Every
 * constructor, including the API 21 four-argument one, creates the controller through initAnim.
 */
package cn.com.garmetra.lib.ui.anim.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;

import cn.com.garmetra.lib.ui.R;
import cn.com.garmetra.lib.ui.anim.AnimationContracts;
import cn.com.garmetra.lib.ui.anim.AnimationFactory;

import com.sn.lib.widgets.base.view.SNTextView;

/**
 * Description：
 * 含有缩放动画的textview
 */

public class SelectAnimTextView extends SNTextView implements
        AnimationContracts.PulseControl {

    private AnimationContracts.PulseControl animator;

    public SelectAnimTextView(Context context) {
        super(context);
        initAnim();
    }

    public SelectAnimTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnim();
    }

    public SelectAnimTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnim();
    }

    /**
     * The four-argument TextView constructor exists only from API 21 on, hence the annotation;
     * older versions must use one of the other three.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SelectAnimTextView(Context context, AttributeSet attrs, int defStyleAttr,
                              int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAnim();
    }

    private void initAnim() {
        this.animator = AnimationFactory.createPulse(this);
    }

    @Override
    public void scaleUp() {
        // When animator is null, neither the animation nor the color change runs, so scale and
        // color never disagree.
        if (this.animator != null) {
            this.animator.scaleUp();
            setTextColor(getContext().getResources().getColor(R.color.white));
        }
    }

    @Override
    public void scaleDown() {
        if (this.animator != null) {
            this.animator.scaleDown();
            setTextColor(getContext().getResources().getColor(R.color.color_white_60a));
        }
    }

}
