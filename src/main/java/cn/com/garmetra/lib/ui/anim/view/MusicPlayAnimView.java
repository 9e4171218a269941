/*
 * Image view that spins through a rotation controller from AnimationFactory and starts it by
 * itself as soon as it is constructed. The start is posted to a Handler rather than called inline.
 * It therefore runs on a later turn of the constructing thread's message queue, after the
 * constructor has returned.
 */
package cn.com.garmetra.lib.ui.anim.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import cn.com.garmetra.lib.ui.anim.AnimationContracts;
import cn.com.garmetra.lib.ui.anim.AnimationFactory;

import com.sn.lib.widgets.base.view.SNImageView;

/**
 * description: 音乐播放动画组件
 * 委托模式
 */

public class MusicPlayAnimView extends SNImageView implements
        AnimationContracts.RotationControl {
    private AnimationContracts.RotationControl animator;
    private Handler handler;

    public MusicPlayAnimView(Context context) {
        super(context);
        initAnim();
    }

    public MusicPlayAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnim();
    }

    public MusicPlayAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnim();
    }

    private void initAnim() {
        // The no-argument Handler binds to the Looper of the thread running the constructor, so
        // that thread must have one.
        handler = new Handler();
        animator = AnimationFactory.createRotation(this);
        postStart();
    }

    @Override
    public void start() {
        animator.start();
    }

    //启动动画
    public void postStart() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                start();
            }
        });
    }

}
