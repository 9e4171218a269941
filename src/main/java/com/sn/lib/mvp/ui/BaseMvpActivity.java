/*
 * Wires an MVP presenter into BaseActivity's lifecycle and offers several interchangeable hooks
 * for each concern, so a subclass may override whichever name it uses. For the presenter factories
 * and view providers, resolvePresenter and resolveMvpView take the first non-null answer in a
 * fixed order. The status-bar switches are OR-ed together, while the toolbar stays shown only if
 * every toolbar switch allows it. It also implements MvpView with a key built once from the class
 * name and hash code. Back presses and touch-down events pass through overridable checks before
 * the default handling.
 */
package com.sn.lib.mvp.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.common.lib.base.ui.activity.BaseActivity;
import com.sn.lib.mvp.AbsPresenter;
import com.sn.lib.mvp.MvpView;
import com.sn.lib.utils.KeyboardUtils;
import com.sn.lib.widgets.base.view.SNImageView;
import com.sn.lib.widgets.base.view.SNTextView;

import java.util.List;

/**
 * 基于MVP的Activity基类。
 * Presenter在 onPreInit 中创建并绑定页面, 早于子类布局的加载和 initView, 所以 initView 中已经可以使用 presenter;
 * onResume/onPause 转给Presenter, onDestroy 时先销毁Presenter再销毁页面。
 * presenter 与 mPresenter 是同一个对象。
 */
public abstract class BaseMvpActivity<T extends AbsPresenter> extends BaseActivity implements MvpView {

    /**
     * Set once in onPreInit and not reassigned afterwards; it may stay null, so every lifecycle
     * forward checks it first.
     */
    protected T presenter;
    protected T mPresenter;

    /**
     * 标题栏, 即 toolbar
     */
    protected View titleBar;
    /**
     * 标题栏左右按钮, 与 leftButton / leftImageButton / rightButton 是同一个对象
     */
    protected SNTextView toolbarLeftText;
    /**
     * Looked up by id in onPreInit; an id that is not found leaves its field null.
     */
    protected SNImageView toolbarLeftIcon;
    protected SNTextView toolbarRightText;

    /**
     * 点击输入框以外区域时是否收起键盘, 为null时收起
     */
    protected KeyboardController keyboardController;

    /**
     * 返回键先交给页面中的碎片处理
     */
    protected BackPressHandler backPressHandler = new BackPressHandler();

    /**
     * 与 mainHandler 是同一个对象
     */
    protected Handler handler = mainHandler;

    /**
     * Built lazily by getKey and then kept, so the key stays the same for the lifetime of this
     * instance.
     */
    private String key;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (presenter != null) {
            presenter.onCreate();
        }
        // Any one switch turning the toolbar off, or a dialog-style page, hides it; the
        // transparent look is applied only when every switch allows a toolbar and one exists.
        if (!needToolbar() || !hasToolbar() || !isToolbarEnabled() || !isToolbarVisible() || isDialogStyle()) {
            hideToolbar();
        } else if (isTransparentToolbar() && toolbar != null) {
            toolbar.setBackgroundColor(Color.TRANSPARENT);
            // A transparent toolbar also drops the divider line below it.
            if (dividerLine != null) {
                dividerLine.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 在子类布局加载之前创建Presenter并绑定页面
     */
    @Override
    protected void onPreInit() {
        super.onPreInit();
        bindTitleViews();
        // Unchecked cast: T is erased here, so a presenter of the wrong type is not rejected now
        // but fails with ClassCastException later, where a subclass uses the typed field.
        presenter = (T) resolvePresenter();
        mPresenter = presenter;
        if (presenter != null) {
            // attachView also registers the presenter on the default EventBus, so its @Subscribe
            // methods receive events from this point on.
            presenter.attachView(resolveMvpView());
        }
    }

    private void bindTitleViews() {
        titleBar = findViewById(com.common.lib.R.id.toolbar);
        toolbarLeftText = (SNTextView) findViewById(com.common.lib.R.id.tv_left_btn);
        toolbarLeftIcon = (SNImageView) findViewById(com.common.lib.R.id.iv_left_btn);
        toolbarRightText = (SNTextView) findViewById(com.common.lib.R.id.tv_right_btn);
    }

    private AbsPresenter resolvePresenter() {
        // Factories are tried in this order and the first non-null result wins. getPresenter is
        // consulted last and by default returns the field, which is still null here, so a page
        // that overrides none of them gets no presenter.
        AbsPresenter p = onCreatePresenter();
        if (p == null) {
            p = createPresenter();
        }
        if (p == null) {
            p = newPresenter();
        }
        if (p == null) {
            p = getPresenter();
        }
        return p;
    }

    private MvpView resolveMvpView() {
        // The first non-null provider wins; if every one returns null, the Activity itself is
        // attached, so a resolved presenter always receives a view here.
        MvpView v = getMvpView();
        if (v == null) {
            v = getView();
        }
        if (v == null) {
            v = createModel();
        }
        if (v == null) {
            v = getPageContract();
        }
        if (v == null) {
            v = getMessageView();
        }
        return v != null ? v : this;
    }

    /*********************Presenter的创建, 子类任选其一实现************************/

    public AbsPresenter onCreatePresenter() {
        return null;
    }

    public AbsPresenter createPresenter() {
        return null;
    }

    public AbsPresenter newPresenter() {
        return null;
    }

    /**
     * 默认返回当前的presenter
     */
    public AbsPresenter getPresenter() {
        // Because this is the last factory consulted, overriding it to build a new presenter works
        // as well.
        return presenter;
    }

    /*********************绑定给Presenter的View, 子类任选其一实现************************/

    public MvpView getMvpView() {
        return null;
    }

    public MvpView getView() {
        return null;
    }

    public MvpView createModel() {
        return null;
    }

    public MvpView getPageContract() {
        return null;
    }

    public MvpView getMessageView() {
        return null;
    }

    /*********************标题栏, 子类任选其一实现************************/

    @Override
    public void initToolbar(Toolbar toolbar, TextView centerTitle, TextView rightBtn) {
        // Both hooks receive the same views; setupToolbar runs first, so configureToolbar can
        // change anything it set.
        setupToolbar(toolbar, centerTitle, rightBtn);
        configureToolbar(toolbar, centerTitle, rightBtn);
    }

    public void setupToolbar(Toolbar toolbar, TextView centerTitle, TextView rightBtn) {
    }

    public void configureToolbar(Toolbar toolbar, TextView centerTitle, TextView rightBtn) {
    }

    public void hideToolbar() {
        hideTitleBar();
    }

    public boolean needToolbar() {
        return true;
    }

    public boolean hasToolbar() {
        return true;
    }

    public boolean isToolbarEnabled() {
        return true;
    }

    public boolean isToolbarVisible() {
        return true;
    }

    /**
     * 标题栏背景透明
     */
    public boolean isTransparentToolbar() {
        return false;
    }

    /**
     * 对话框样式的页面没有标题栏
     */
    public boolean isDialogStyle() {
        return false;
    }

    /**
     * 中间的标题
     */
    public TextView getTitleView() {
        return centerTitleView;
    }

    public TextView getLeftTitleView() {
        return leftButton;
    }

    public SNTextView getRightTitleView() {
        return rightButton;
    }

    public SNTextView getTitleRightView() {
        return rightButton;
    }

    /**
     * 标题栏左侧的返回图标
     */
    public SNImageView getBackButton() {
        return leftImageButton;
    }

    /*********************Loading********************************/

    public void showLoading(String message) {
        // In this overload, touching outside the dialog does not close it.
        showDialog(message, false);
    }

    public void showLoading(String message, boolean canceledOnTouchOutside) {
        showDialog(message, canceledOnTouchOutside);
    }

    public void showLoading(String message, boolean canceledOnTouchOutside, boolean cancelable,
                            DialogInterface.OnDismissListener listener) {
        showDialog(message, canceledOnTouchOutside, cancelable, listener);
    }

    public void showLoadingDialog(String message, boolean canceledOnTouchOutside) {
        showDialog(message, canceledOnTouchOutside);
    }

    public void hideLoadingDialog() {
        dismissDialog();
    }

    /**
     * 显示loading视图, 需要页面有loading视图, 由 hideLoadingView 关闭
     */
    public void showLoading() {
        // Without an empty/loading container on the page, the call does nothing.
        if (emptyView == null) {
            return;
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        // The loading container is made visible before it is switched into its loading state.
        emptyView.showLoading();
    }

    /**
     * 关闭loading对话框和loading视图
     */
    public void hideLoading() {
        dismissDialog();
        hideLoadingView();
    }

    public void showProgress(boolean show) {
        if (show) {
            // No showLoading(boolean) is declared in this class, so this call resolves to the base
            // class.
            showLoading(false);
        } else {
            dismissDialog();
        }
    }

    /**
     * 显示或隐藏空布局, 需要页面有loading视图
     */
    public void showEmptyView(boolean show) {
        if (emptyView == null) {
            return;
        }
        if (show) {
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }
            emptyView.showEmpty(0, null, null);
        } else {
            // Hiding goes through hideLoadingView, the same call hideLoading uses.
            hideLoadingView();
        }
    }

    public void closeKeyboard() {
        KeyboardUtils.hideKeyboard(this);
    }

    /*********************Intent, 子类任选其一实现************************/

    @Override
    public void handleIntent(Intent intent) {
        // The three hooks run in this order with the same Intent; each is empty by default.
        parseIntent(intent);
        readTopicFromIntent(intent);
        initData(intent);
    }

    public void parseIntent(Intent intent) {
    }

    public void readTopicFromIntent(Intent intent) {
    }

    public void initData(Intent intent) {
    }

    /**
     * 页面已存在时收到的新Intent
     */
    public void handleNewIntent(Intent intent) {
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Called after super.onNewIntent. getIntent() is not replaced here, so handleNewIntent
        // should read its argument.
        handleNewIntent(intent);
    }

    /*********************状态栏********************************/

    @Override
    protected boolean useTranslucentStatusBar() {
        // Any one of these switches returning true turns the translucent status bar on; all of
        // them default to false.
        return setupStatusBar() || isTranslucentStatus() || isTranslucentStatusBar()
                || isImmersiveStatusBar() || isImmersive() || isImmersiveEnabled() || isStatusBarVisible();
    }

    /**
     * 沉浸式状态栏, 默认关闭
     */
    public boolean setupStatusBar() {
        return false;
    }

    public boolean isTranslucentStatus() {
        return false;
    }

    public boolean isTranslucentStatusBar() {
        return false;
    }

    public boolean isImmersiveStatusBar() {
        return false;
    }

    public boolean isImmersive() {
        return false;
    }

    public boolean isImmersiveEnabled() {
        return false;
    }

    /**
     * 内容延伸到透明的状态栏下, 状态栏保持可见
     */
    public boolean isStatusBarVisible() {
        return false;
    }

    /*********************侧滑返回********************************/

    @Override
    public boolean isSwipeBackEnabled() {
        return isSwipeEnabled();
    }

    public boolean isSwipeEnabled() {
        return false;
    }

    /*********************返回键********************************/

    /**
     * 返回true时拦截返回键
     */
    public boolean shouldInterceptBack() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // The back interceptor is asked first, then shouldInterceptBack. If either returns true,
        // the key is consumed and the default handling never runs.
        if (backInterceptor != null && backInterceptor.onInterceptBack()) {
            return;
        }
        if (shouldInterceptBack()) {
            return;
        }
        super.onBackPressed();
    }

    /*********************键盘********************************/

    /**
     * 按下时是否收起键盘, v是当前获得焦点的View
     */
    public boolean shouldHideKeyboard(View v, MotionEvent event) {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the first touch of a gesture is checked, and the event always continues into normal
        // dispatch afterwards.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // This can be null when nothing has focus; it is passed to shouldHideKeyboard as is.
            View v = getCurrentFocus();
            if (shouldHideKeyboard(v, ev)) {
                KeyboardUtils.hideSoftInput(v);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /*********************MvpView********************************/

    public android.content.Context getContext() {
        return this;
    }

    /**
     * 页面的唯一标识, 例如 "a.b.MyActivity_12345"
     */
    public String getKey() {
        if (key == null) {
            // Class name plus hash code, for example a.b.MyActivity_12345; it is computed only on
            // first use.
            key = getClass().getName() + "_" + hashCode();
        }
        return key;
    }

    /**
     * These aliases all return getKey, so each of them identifies the same page.
     */
    public String getPageKey() {
        return getKey();
    }

    public String getViewTag() {
        return getKey();
    }

    public String getPageId() {
        return getKey();
    }

    public String getUniqueId() {
        return getKey();
    }

    /**
     * 发送action时的来源标识
     */
    public String getActionSource() {
        return getKey();
    }

    /*********************生命周期********************************/

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (presenter != null) {
            presenter.onStop();
        }
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            // The presenter is destroyed before the Activity, so it unregisters from EventBus and
            // drops its view while the page still exists.
            presenter.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * 控制点击输入框以外区域时是否收起键盘
     */
    public interface KeyboardController {
        /**
         * Return true to hide the keyboard when the user touches outside an input field.
         */
        boolean isAutoHideEnabled();
    }

    /**
     * 把返回键依次交给可见的碎片(实现了 {@link BackInterceptor} 的), 有一个处理就算拦截
     */
    public class BackPressHandler {

        public boolean handleBackPressed() {
            // Only fragments of this Activity's support FragmentManager are asked; nested child
            // fragments are not.
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments == null) {
                return false;
            }
            for (Fragment fragment : fragments) {
                // Fragments that are not visible, or that do not implement BackInterceptor, are
                // skipped. The loop stops at the first interceptor that consumes the key.
                if (fragment != null && fragment.isVisible() && fragment instanceof BackInterceptor
                        && ((BackInterceptor) fragment).onInterceptBack()) {
                    return true;
                }
            }
            return false;
        }
    }
}
