/*
 * Shows a 3, 2, 1 countdown as a text digit that grows and shrinks once per digit. startCountDown
 * sets the value to 3 and shows the view. scaleUp must then be called to run the first cycle. Each
 * cycle's end callback lowers the value and posts the next scaleUp, and after 1 has played it
 * hides the view and reports the end. The animation callbacks share isCounting and cancelled with
 * the cancel, pause and resume methods, which act only while a countdown is running.
 */
package cn.com.garmetra.module.record.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.sn.lib.utils.AnimUtils;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.widgets.base.view.SNTextView;

/**
 * 倒计时动画控件
 */
public class CountDownAnimView extends SNTextView {

    private AnimListener listener;
    // 是否正在倒计时
    public boolean isCounting;
    // 当前的倒计时值
    private int countValue;
    // 倒计时动画
    private ValueAnimator animator;
    // 是否取消了
    private boolean cancelled;

    public CountDownAnimView(Context context) {
        super(context);
    }

    public CountDownAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 放大（倒计时动画），3->2->1
     */
    public void scaleUp() {
        // Only the digit 3 fires onCountDownStart, so the later calls for 2 and 1 don't report a
        // new start; a call with any other value leaves isCounting as it was.
        if (countValue == 3) {
            isCounting = true;
            if (listener != null) {
                listener.onCountDownStart();
            }
        }
        setText(String.valueOf(countValue));
        // Each pass scales the text from 1x to 7x in 500 ms, and with REVERSE and one repeat it
        // shrinks back again, so one digit takes about 1000 ms and a full countdown about 3000 ms.
        animator = AnimUtils.createFloatAnimator(500L, 1f, 7f, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue();
                setScaleX(scale);
                setScaleY(scale);
            }
        }, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // ValueAnimator.cancel still delivers onAnimationEnd, so this flag, set by
                // cancelCountDown, stops a cancelled cycle from stepping on or reporting the end.
                if (cancelled) {
                    return;
                }

                LogUtils.debug("CountDownAnimView", "onAnimationEnd");
                // At 1 the last digit has played; at 3 or 2 the value steps down and another cycle
                // starts.
                if (countValue <= 1) {
                    isCounting = false;
                    setVisibility(GONE);
                    if (listener != null) {
                        listener.onCountDownEnd();
                    }
                } else {
                    --countValue;
                    // Posted rather than called directly, so the next animator is built outside
                    // the current end callback; it replaces the animator field that cancel, pause
                    // and resume act on.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            scaleUp();
                        }
                    });
                }
            }
        });
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(1);
        animator.start();
    }

    /**
     * 开始倒计时
     */
    public void startCountDown() {
        // Only prepares the view with 3 shown, and no animation runs until scaleUp is called;
        // clearing cancelled lets a countdown run again after an earlier cancel.
        countValue = 3;
        cancelled = false;
        setText(String.valueOf(countValue));
        setVisibility(VISIBLE);
    }

    /**
     * 设置倒计时动画监听器
     */
    public void setOnCountDownAnimListener(AnimListener listener) {
        this.listener = listener;
    }

    /**
     * 取消
     */
    public void cancelCountDown() {
        // Does nothing unless a countdown is running, so a cancel before scaleUp leaves cancelled
        // false.
        if (isCounting) {
            isCounting = false;
            setVisibility(GONE);

            if (animator != null) {
                // Must be set before cancel, so that the end callback that cancel fires sees it.
                cancelled = true;
                animator.cancel();
            }
        }
    }

    /**
     * 暂停
     */
    public void pauseCountDown() {
        if (!isCounting) {
            return;
        }

        // Animator.pause and resume exist only from API 19, so on older versions the digit keeps
        // animating.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (animator != null) {
                animator.pause();
            }
        }
    }

    /**
     * 恢复
     */
    public void resumeCountDown() {
        // Same guard as pause; resume has no effect on an animator that isn't paused.
        if (!isCounting) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (animator != null) {
                animator.resume();
            }
        }
    }

    /**
     * 倒计时动画监听器
     */
    public interface AnimListener {
        void onCountDownStart();
        void onCountDownEnd();
    }
}
