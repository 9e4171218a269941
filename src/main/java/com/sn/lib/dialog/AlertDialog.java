/*
 * Shows a modal alert with an optional title, message, one or two buttons and an icon chosen by
 * type: none, error, success, warning, a custom drawable or a progress wheel. The chained setters
 * store their values in fields and also push them to the views once onCreate has inflated the
 * layout, so they may be called before or after show; onCreate then replays every stored value.
 * Both cancel and the two buttons close through animateDismiss, which plays the hide animation and
 * only afterwards calls the base dismiss or cancel, as chosen by pendingCancel. Button clicks
 * report through ActionListener callbacks before the closing animation starts.
 */
package com.sn.lib.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.sn.lib.progresswheel.ProgressWheel;
import com.sn.lib.widgets.base.widget.TrackedDialog;

import java.util.List;

/**
 * 封装一个标题和两个按钮的dialog
 */
public class AlertDialog extends TrackedDialog implements View.OnClickListener {
    /** 作为dialogType参数，表示dialog不带有任何状态 */
    public static final int NORMAL_TYPE = 0; // standard pop up without icon
    /** 作为dialogType参数，表示dialog是一个错误类型 */
    public static final int ERROR_TYPE = 1;  // error message
    /** 作为dialogType参数，表示dialog是一个成功类型 */
    public static final int SUCCESS_TYPE = 2;  // success message
    /** 作为dialogType参数，表示dialog是一个警告类型 */
    public static final int WARNING_TYPE = 3;  // warning alert
    /** 作为dialogType参数，表示dialog是一个自定义图标类型 */
    public static final int CUSTOM_TYPE = 4;  //  custom icon
    /** 作为dialogType参数，表示dialog是一个进度类型，只有一个按钮，并且显示进度菊花 */
    public static final int PROGRESS_TYPE = 5; // progress icon
    private SuccessTickView successTick;  // show the success icon
    private View successMaskLeft;  // left mask of the success icon
    private View successMaskRight;  // right mask of the success icon
    private View rootView;  // the whole dialog
    private FrameLayout errorLayout;  // icon on error
    private ImageView errorX;  // error icon
    private FrameLayout successLayout;  // icon on success
    private FrameLayout warningLayout;  // icon on warning
    private FrameLayout progressLayout;  // icon on progress
    private ImageView customIconView;  // icon on custom
    private Button confirmButton;  // confirm button
    private Button cancelButton;  // cancel button
    private ProgressWheelUpdater progressWheelBinder; // progress wheel
    private Drawable customIcon;  // drawable of custom icon
    private String cancelText;  // text of the cancel button
    private String confirmText;  // text of the confirm button
    private String title;  // title of the dialog
    private TextView titleView;
    private String message;  // message of the dialog
    private TextView messageView;
    private boolean showCancel;  // show the cancel button or not
    private boolean showMessage;  // show the message view or not
    private ActionListener cancelCallback;  // cancel callback
    private ActionListener confirmCallback;  // confirm callback
    private boolean pendingCancel; // dialog will be canceled or dismissed when animation is off
    /**
     * Window alpha read at the end of onCreate; onStart writes it back before each show so a
     * reopened dialog starts from the same opacity.
     */
    private float originalAlpha;

    private Animation errorFrameAnim;
    private AnimationSet errorXAnim;
    private Animation successBowAnim;
    private AnimationSet successMaskAnim;
    private AnimationSet showAnim;
    private AnimationSet hideAnim;
    private Animation buttonFadeAnim;
    /** type when dialog popup */
    private int dialogType = NORMAL_TYPE;

    public AlertDialog(Context context) {
        this(context, NORMAL_TYPE);
    }

    /**
     * The type is stored before onCreate runs, so the icon is chosen when the layout is first
     * inflated; a value outside 0 to 5 matches no case in showType and leaves only the layout
     * defaults.
     */
    public AlertDialog(Context context, int type) {
        super(context, R.style.alert_dialog);
        // The back key and outside touches both end up in the overridden cancel, so they also play
        // the hide animation before closing.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        progressWheelBinder = new ProgressWheelUpdater(context);
        dialogType = type;
        initializeAnimation(context);

        // notify the cancel callback when the dialog is canceled
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // This fires only when the base cancel runs at the end of the hide animation with
                // pendingCancel set, that is after the back key, an outside touch or a call to
                // cancel(); the cancel button calls cancelCallback itself and closes with dismiss,
                // so the callback still runs once.
                if (cancelCallback != null) {
                    cancelCallback.onAction(AlertDialog.this);
                }
            }
        });

         /* 按钮动画，不改变任何属性 */
        buttonFadeAnim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
            }
        };
        // 120 ms; it is started on the confirm button in animateDismiss alongside the hide
        // animation and does not delay the close.
        buttonFadeAnim.setDuration(120);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_alert);

        // The window's content frame is stored rather than the inflated layout root, and this same
        // view is animated in onStart and set GONE by the hide listener; it stays null until here.
        rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        titleView = (TextView) findViewById(R.id.tv_dialog_title);
        messageView = (TextView) findViewById(R.id.tv_dialog_content_text);
        errorLayout = (FrameLayout) findViewById(R.id.fl_dialog_error);
        errorX = (ImageView) errorLayout.findViewById(R.id.iv_dialog_error_x);
        successLayout = (FrameLayout) findViewById(R.id.fl_dialog_success);
        progressLayout = (FrameLayout) findViewById(R.id.fl_dialog_progress);
        successTick = (SuccessTickView) successLayout.findViewById(R.id.st_dialog_success_tick);
        successMaskLeft = successLayout.findViewById(R.id.view_dialog_mask_left);
        successMaskRight = successLayout.findViewById(R.id.view_dialog_mask_right);
        customIconView = (ImageView) findViewById(R.id.iv_dialog_custom);
        warningLayout = (FrameLayout) findViewById(R.id.fl_dialog_warning);
        confirmButton = (Button) findViewById(R.id.btn_dialog_confirm);
        cancelButton = (Button) findViewById(R.id.btn_dialog_cancel);
        // The wheel view is handed over only now because the updater was created in the
        // constructor, before any layout existed.
        progressWheelBinder.setProgressWheel((ProgressWheel) findViewById(R.id.pw_dialog_progressWheel));

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // apply the stored attributes to the views
        setDialogTitle(title);
        // Replaying the stored values: a null message or cancel text leaves that view as the
        // layout defines it, while a non-null one makes the view visible.
        setDialogMessage(message);
        setCancelText(cancelText);
        setConfirmText(confirmText);
        // With isInit true neither resetViews nor the entry animation runs; onStart plays the
        // entry animation when the dialog appears.
        showType(dialogType, true);
        // Read after the layout is set; onStart restores this value each time the dialog is shown.
        originalAlpha = getWindow().getAttributes().alpha;
    }

    /**
     * 重置dialog所有view的状态和动画
     */
    private void resetViews() {
        // Hides every icon container and returns the confirm button to visible with the blue
        // background, undoing what the progress and warning types change, then stops the error and
        // success animations so a new type starts from a blank state.
        customIconView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.GONE);
        warningLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);

        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setBackgroundResource(R.drawable.selector_dialog_blue_button_background);

        errorLayout.clearAnimation();
        errorX.clearAnimation();

        successTick.clearAnimation();
        successMaskLeft.clearAnimation();
        successMaskRight.clearAnimation();
    }

    /** 加载所需所有动画 */
    private void initializeAnimation(Context context) {
        errorFrameAnim = AnimationLoader.loadAnimation(getContext(), R.anim.anim_dialog_error_frame_in);
        errorXAnim = (AnimationSet) AnimationLoader.loadAnimation(getContext(), R.anim.anim_dialog_error_x_in);
        // On API level 10 and below the first AlphaAnimation is removed from the list returned by
        // getAnimations for the error X set; the loop stops at the first match and i ends equal to
        // the size when there is none, so nothing is removed then. For example, children [scale,
        // alpha, rotate] stop the loop at i = 1 and the alpha child is dropped.
        if (Build.VERSION.SDK_INT <= 10) {
            List<Animation> tickAnimList = errorXAnim.getAnimations();
            int i = 0;
            for (; i < tickAnimList.size(); i++) {
                if (tickAnimList.get(i) instanceof AlphaAnimation)
                    break;
            }
            if (i < tickAnimList.size())
                tickAnimList.remove(i);
        }
        successBowAnim = AnimationLoader.loadAnimation(getContext(), R.anim.anim_dialog_success_bow_roate);
        successMaskAnim = (AnimationSet) AnimationLoader.loadAnimation(getContext(), R.anim.anim_dialog_success_mask_layout);
        showAnim = (AnimationSet) AnimationLoader.loadAnimation(getContext(), R.anim.anim_dialog_modal_in);
        hideAnim = (AnimationSet) AnimationLoader.loadAnimation(getContext(), R.anim.anim_dialog_modal_out);
        hideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hidden first so the content does not reappear in its untransformed state while
                // the close is still pending on the queue.
                rootView.setVisibility(View.GONE);

                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Dismiss or cancel
                        if (pendingCancel) {
                            // The base methods are called directly because this class overrides
                            // cancel to start this animation; calling cancel() here would start
                            // the hide animation again instead of closing.
                            AlertDialog.super.cancel();
                        } else {
                            AlertDialog.super.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /** 播放加载结束时的动画 */
    private void playEntryAnimation() {
        // Only the error and success types have entry animations; other types show their icon
        // without motion. Because onStart calls this, the animation replays each time the dialog
        // is shown.
        if (dialogType == ERROR_TYPE) {
            errorLayout.startAnimation(errorFrameAnim);
            errorX.startAnimation(errorXAnim);
        } else if (dialogType == SUCCESS_TYPE) {
            successTick.startTickAnimation();
            successMaskRight.startAnimation(successBowAnim);
        }
    }

    /**
     * 设置dialog类型
     * @param type dialog类型
     * @param isInit 是否为初始化时调用，是则不重置视图也不播放动画
     */
    private void showType(int type, boolean isInit) {
        // The type is stored even when the views do not exist yet, so onCreate can apply it later;
        // with rootView null nothing else happens.
        dialogType = type;
        if (rootView != null) {
            if (!isInit) {
                // init all views
                resetViews();
            }
            switch (dialogType) {
                case PROGRESS_TYPE:
                    // A progress dialog ignores outside touches and shows no confirm button, so
                    // only the back key or a visible cancel button can close it.
                    this.setCanceledOnTouchOutside(false);
                    progressLayout.setVisibility(View.VISIBLE);
                    this.confirmButton.setVisibility(View.GONE);
                    break;
                case CUSTOM_TYPE:
                    setCustomIcon(customIcon);
                    break;
                case ERROR_TYPE:
                    errorLayout.setVisibility(View.VISIBLE);
                    break;
                case SUCCESS_TYPE:
                    successLayout.setVisibility(View.VISIBLE);
                    // The mask set resource must hold at least two children: index 0 drives the
                    // left mask and index 1 the right.
                    successMaskLeft.startAnimation(successMaskAnim.getAnimations().get(0));
                    successMaskRight.startAnimation(successMaskAnim.getAnimations().get(1));
                    break;
                case WARNING_TYPE:
                    // This background stays until resetViews restores the blue selector.
                    confirmButton.setBackgroundResource(R.drawable.selector_dialog_red_button_background);
                    warningLayout.setVisibility(View.VISIBLE);
                    break;
            }
            if (!isInit) {
                playEntryAnimation();
            }
        }
    }

    /**
     * TextUtils.isEmpty treats null and an empty string alike, so either one hides the title view
     * once it exists.
     */
    public AlertDialog setDialogTitle(String title) {
        this.title = title;
        if (titleView!=null){
            titleView.setText(this.title);
            titleView.setVisibility(TextUtils.isEmpty(this.title) ? View.GONE : View.VISIBLE);
        }
        return this;
    }

    public AlertDialog setCustomIcon(Drawable icon) {
        this.customIcon = icon;
        if (customIconView!=null && this.customIcon!=null){
            customIconView.setVisibility(View.VISIBLE);
            customIconView.setImageDrawable(this.customIcon);
        }
        return this;
    }

    public AlertDialog setDialogMessage(String message) {
        this.message = message;
        // Only a non-null message forces the message view visible; an empty string still shows an
        // empty view, and null leaves its visibility untouched.
        if (messageView!=null && this.message!=null){
            setMessageVisible(true);
            messageView.setText(this.message);
        }
        return this;
    }

    public AlertDialog setCancelVisible(boolean showCancel) {
        this.showCancel = showCancel;
        if (cancelButton!=null){
            cancelButton.setVisibility(this.showCancel?View.VISIBLE:View.GONE);
        }
        return this;
    }

    public AlertDialog setMessageVisible(boolean showMessage) {
        this.showMessage = showMessage;
        if (messageView!=null){
            messageView.setVisibility(this.showMessage?View.VISIBLE:View.GONE);
        }
        return this;
    }

    public AlertDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        // Any non-null text, even an empty one, shows the cancel button; passing null does not
        // hide it again, only setCancelVisible(false) does.
        if (cancelButton!=null && this.cancelText!=null){
            setCancelVisible(true);
            cancelButton.setText(this.cancelText);
        }
        return this;
    }

    public AlertDialog setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        // A null text keeps whatever the layout or an earlier call put on the confirm button.
        if (confirmButton!=null && this.confirmText!=null){
            confirmButton.setText(this.confirmText);
        }
        return this;
    }

    /** 监听取消操作 */
    public AlertDialog setCancelCallback(ActionListener callback) {
        this.cancelCallback = callback;
        return this;
    }

    /** 监听确定操作 */
    public AlertDialog setConfirmCallback(ActionListener callback) {
        this.confirmCallback = callback;
        return this;
    }

    @Override
    protected void onStart() {
        // The alpha captured in onCreate is written back before animating in. The content frame is
        // made visible again because the hide listener set it GONE, which would otherwise leave a
        // reshown dialog blank.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = originalAlpha;
        getWindow().setAttributes(layoutParams);
        //Begin animation
        rootView.setVisibility(View.VISIBLE);
        rootView.startAnimation(showAnim);
        playEntryAnimation();
    }

    @Override
    public void cancel() {
        // The back key, outside touches and direct calls all take this path, ending in the base
        // cancel and therefore in the OnCancelListener.
        animateDismiss(true);
    }

    /** 带动画关闭dialog */
    public void dismissWithAnimation() {
        animateDismiss(false);
    }

    /** 关闭dialog时的动画 */
    private void animateDismiss(boolean isCancel) {
        // pendingCancel is read only when the hide animation ends, so a second call before then
        // replaces the choice between cancel and dismiss. If the layout has not been created yet,
        // rootView is null, no hide animation starts and the dialog stays open.
        pendingCancel = isCancel;
        // Play button animation
        if (confirmButton!=null && buttonFadeAnim!=null){
            confirmButton.startAnimation(buttonFadeAnim);
        }
        // Close Dialog
        if (rootView!=null && hideAnim!=null){
            rootView.startAnimation(hideAnim);
        }
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // The callback runs while the dialog is still showing, before the hide animation starts;
        // both buttons close with dismiss rather than cancel, so the OnCancelListener does not
        // invoke cancelCallback a second time.
        if(view.getId() == R.id.btn_dialog_cancel) {
            if (cancelCallback!=null){
                cancelCallback.onAction(this);
            }
            dismissWithAnimation();
        } else if(view.getId() == R.id.btn_dialog_confirm) {
            if (confirmCallback!=null){
                confirmCallback.onAction(this);
            }
            dismissWithAnimation();
        }
    }

    /** 退出dialog时监听操作 */
    public interface ActionListener {
        void onAction(AlertDialog alertDialog);  // do something when cancel or confirm button is pressed
    }
}
