/*
 * Hosts a 15-second countdown panel: a cursor on the countdown bar reports a fraction, the action
 * button starts an animated count, and the time picked is handed to the host when the count ends.
 * Cursor moves arrive through onCursorChanged, which fades the edge labels and places a time label
 * over the bar. Starting slides the bottom controls out and only then starts the count animation;
 * its end leads to finishCountDown, which hides the container and reports the time. The host must
 * call setContainer and setCallback, and shows or hides the panel through setPanelVisible, which
 * animates the bottom layout and reports visibility changes.
 */
package cn.com.garmetra.module.record.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import cn.com.garmetra.lib.base.ui.BaseBiuBiuFragment;
import cn.com.garmetra.module.record.R;
import cn.com.garmetra.module.record.contract.TipView;
import cn.com.garmetra.module.record.presenter.RecordCountDownPresenter;
import cn.com.garmetra.module.record.widget.CountDownAnimView;
import cn.com.garmetra.module.record.widget.CountDownView;

import com.sn.lib.mvp.MvpView;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.widgets.base.group.SNLinearLayout;
import com.sn.lib.widgets.base.view.SNImageView;
import com.sn.lib.widgets.base.view.SNTextView;

public class RecordCountDownFragment extends BaseBiuBiuFragment<RecordCountDownPresenter> implements
        View.OnClickListener, TipView, CountDownAnimView.AnimListener, CountDownView.CursorChangeListener {

    private CountDownView countDownView;

    private CountDownAnimView countDownAnimView;

    private SNTextView cursorTimeText;

    private SNImageView backImage;

    private SNTextView startTimeText;

    private SNTextView endTimeText;

    private SNTextView actionButton;

    private RelativeLayout conLayout;

    private SNLinearLayout bottomLayout;

    private RelativeLayout timeLayout;

    /**
     * Layout params of the cursor time label, captured once in initViews and changed in place on
     * every cursor move.
     */
    private RelativeLayout.LayoutParams cursorLayoutParams;

    /**
     * Panel container supplied by the host; while it is null setPanelVisible does nothing.
     */
    private ViewGroup container;

    private CountDownCallback callback;

    @Override
    public RecordCountDownPresenter providePresenter() {
        return new RecordCountDownPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_record_count_down;
    }

    /**
     * Looks up views and registers this fragment for cursor changes, for clicks on the back image,
     * action button and panel background, and for count animation events.
     */
    @Override
    public void initViews(View view) {
        countDownView = (CountDownView) view.findViewById(R.id.cdv_record);
        countDownView.setOnCountDownCursorChangeListener(this);

        countDownAnimView = (CountDownAnimView) view.findViewById(R.id.tv_record_count_num);
        cursorTimeText = (SNTextView) view.findViewById(R.id.tv_record_corsor_time);
        startTimeText = (SNTextView) view.findViewById(R.id.tv_count_down_start_time);
        endTimeText = (SNTextView) view.findViewById(R.id.tv_count_down_end_time);
        timeLayout = (RelativeLayout) view.findViewById(R.id.rl_record_count_down_time);

        actionButton = (SNTextView) view.findViewById(R.id.tv_count_down_action_btn);
        conLayout = (RelativeLayout) view.findViewById(R.id.rl_count_down_con);
        bottomLayout = (SNLinearLayout) view.findViewById(R.id.ll_count_down_bottom);

        backImage = (SNImageView) view.findViewById(R.id.iv_record_count_down_back);
        backImage.setOnClickListener(this);

        actionButton.setOnClickListener(this);
        conLayout.setOnClickListener(this);

        cursorLayoutParams = (RelativeLayout.LayoutParams) cursorTimeText.getLayoutParams();
        countDownAnimView.setOnCountDownAnimListener(this);
    }

    @Override
    public void onClick(View view) {
        int viewID = view.getId();
        if (viewID == R.id.tv_count_down_action_btn) {
            startCountDown();
        } else if (viewID == R.id.iv_record_count_down_back) {
            setPanelVisible(false);
        } else if (viewID == R.id.rl_count_down_con) {
            // Tapping outside closes the panel, but not while the countdown is running
            if (countDownAnimView.isCounting) {
                return;
            }
            // Closing by a background tap only happens when a host callback is set.
            if (callback != null) {
                setPanelVisible(false);
            }
        }
    }

    /**
     * The host is told about the start before the back image is hidden and the bottom controls
     * slide away.
     */
    private void startCountDown() {
        if (callback != null) {
            callback.onStartClicked();
        }
        backImage.setVisibility(View.GONE);
        slideOutView(bottomLayout, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // The count animation begins only after the slide-out finishes, so the controls are
            // out of the way first.
            @Override
            public void onAnimationEnd(Animation animation) {
                countDownAnimView.startCountDown();
                bottomLayout.setVisibility(View.GONE);
                countDownAnimView.scaleUp();
            }
        });
    }

    @Override
    public String getPageName() {
        return "record_count_down";
    }

    @Override
    public MvpView getMvpView() {
        return this;
    }

    /**
     * Sets the covered fraction of the bar as milliseconds over the 15000 ms span, e.g. 6000 ms
     * gives 0.4; values above 15000 give more than 1.
     */
    public void setRecordRange(int mills) {
        LogUtils.log("RecordCountDownFragment", "setCurrRecordRange:" + mills);
        countDownView.setCoverWidth(mills * 1f / 15000);
    }

    /**
     * Converts the cursor fraction to milliseconds and fades the start label over the first second
     * and the end label over the last, each peaking at 0.5 alpha: at 500 ms the start alpha is
     * 0.25, at 14500 ms the end alpha is 0.25.
     */
    @Override
    public void onCursorChanged(final float percent) {
        int cursorTime = percentToTime(percent); //毫秒
        if (cursorTime <= 1000) {
            startTimeText.setAlpha(cursorTime * 0.5f / 1000);
        } else {
            startTimeText.setAlpha(0.5f);
        }

        if (cursorTime >= 14000) {
            endTimeText.setAlpha((15000 - cursorTime) * 0.5f / 1000);
        } else {
            endTimeText.setAlpha(0.5f);
        }

        LogUtils.log("RecordCountDownFragment", "cursorPercent:" + percent + " cursorTime:" + cursorTime);
        // Integer division truncates, so 7800 ms shows as 7s.
        cursorTimeText.setText(cursorTime / 1000 + "s");
        // Deferred with post so the widths are read later on the UI thread rather than inside this
        // callback.
        cursorTimeText.post(new Runnable() {
            @Override
            public void run() {
                // Centres the label on the cursor, then clamps it inside the time row: with a 1000
                // px row, a 100 px label and percent 0.5 the margin is 450; at 0.98 it would be
                // 930 and is clamped to 900.
                cursorLayoutParams.leftMargin = (int) (timeLayout.getWidth() * percent - cursorTimeText.getWidth() / 2);
                if (cursorLayoutParams.leftMargin >= timeLayout.getWidth() - cursorTimeText.getWidth()) {
                    cursorLayoutParams.leftMargin = timeLayout.getWidth() - cursorTimeText.getWidth();
                }
                if (cursorLayoutParams.leftMargin <= 0) {
                    cursorLayoutParams.leftMargin = 0;
                }
                cursorTimeText.setLayoutParams(cursorLayoutParams);
            }
        });
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    /**
     * Assumes setContainer has been called, since container is not null-checked here.
     */
    public boolean isContainerShown() {
        return container.isShown();
    }

    /**
     * Showing resets the cursor, notifies the host at once and slides the bottom controls in;
     * hiding slides out the bottom controls if shown, otherwise the whole container, and hides the
     * container and notifies the host only when that animation ends.
     */
    public void setPanelVisible(boolean visible) {
        if (container == null) {
            return;
        }
        if (visible) {
            backImage.setVisibility(View.VISIBLE);
            container.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            countDownView.resetCursor();
            if (callback != null) {
                callback.onContainerVisibilityChanged(visible);
            }
            slideInView(bottomLayout);
        } else {
            slideOutView(bottomLayout.isShown() ? bottomLayout : container, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    container.setVisibility(View.GONE);
                    if (callback != null) {
                        callback.onContainerVisibilityChanged(false);
                    }
                }
            });
        }
    }

    /**
     * Reads the cursor's final position as milliseconds, hides the container at once without
     * animation, then reports the visibility change and the time; nothing happens without a
     * callback.
     */
    private void finishCountDown() {
        if (callback != null) {
            int countDownTime = percentToTime(countDownView.getCurrPercent());
            LogUtils.log("RecordCountDownFragment", "countDownTime:" + countDownTime);
            container.setVisibility(View.GONE);
            if (callback != null) {
                callback.onContainerVisibilityChanged(false);
                callback.onCountDownFinished(countDownTime);
            }
        }
    }

    /**
     * Slides the view up from one own height below its place to its place over 300 ms, making it
     * visible as the animation starts.
     */
    private void slideInView(View view) {
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        translateAnimation.setDuration(300);
        view.startAnimation(translateAnimation);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Slides the view down by its own height over 300 ms; it does not change visibility, leaving
     * that to the listener's onAnimationEnd.
     */
    private void slideOutView(View view, Animation.AnimationListener animationListener) {
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        translateAnimation.setDuration(300);
        translateAnimation.setAnimationListener(animationListener);
        view.startAnimation(translateAnimation);
    }

    @Override
    public void onCountDownStart() {

    }

    /**
     * Called by the count animation view, registered in initViews, when the count finishes.
     */
    @Override
    public void onCountDownEnd() {
        finishCountDown();
    }

    public void setCallback(CountDownCallback callback) {
        this.callback = callback;
    }

    /**
     * Cancels the running count animation; the panel's visibility is left as it is.
     */
    public void resetCountDownAnim() {
        countDownAnimView.cancelCountDown();
    }

    /**
     * The count animation is paused before the fragment pauses and resumed after it resumes, so it
     * does not run while the fragment is paused.
     */
    @Override
    public void onPause() {
        countDownAnimView.pauseCountDown();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        countDownAnimView.resumeCountDown();
    }

    /**
     * Maps a 0 to 1 fraction of the bar onto 0 to 15000 ms, truncating; e.g. 0.333 gives 4995.
     */
    private int percentToTime(float percent) {
        //毫秒
        return (int) (percent * 15000);
    }

    @Override
    public void handleIntent(Intent intent) {

    }

    /**
     * Host hooks for panel visibility, the start press before the slide-out, and the final time in
     * milliseconds.
     */
    public interface CountDownCallback {

        void onContainerVisibilityChanged(boolean visible);

        void onStartClicked();

        void onCountDownFinished(int time);
    }
}
