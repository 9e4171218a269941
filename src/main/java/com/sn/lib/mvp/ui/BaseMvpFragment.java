/*
 * Fragment counterpart of BaseMvpActivity, built on BaseFragment. It resolves and attaches a
 * presenter in onCreate and forwards the fragment lifecycle to it. BaseFragment's content, intent
 * and key callbacks are turned into empty hooks that subclasses may override. Refreshing from the
 * empty or error state goes through a single wrapper listener that checks refreshEnabled on every
 * call, so a callback set once can be switched off and back on.
 */
package com.sn.lib.mvp.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;

import com.common.lib.base.ui.fragment.BaseFragment;
import com.sn.lib.mvp.AbsPresenter;
import com.sn.lib.mvp.MvpView;
import com.sn.lib.widgets.emptyview.LoadingController;
import com.sn.lib.widgets.emptyview.RefreshCallback;

/**
 * 基于MVP的Fragment基类。
 * Presenter在 onCreate 中创建并绑定页面, 早于 onCreateView, 所以 initView 中已经可以使用 presenter;
 * onResume/onPause 转给Presenter, onDestroy 时销毁Presenter。
 * presenter 与 mPresenter 是同一个对象。
 * 钩子顺序: initViews(initView), 然后在 onActivityCreated 中收到Intent
 * (initData(Intent), handleIntent, parseIntent, onNewIntent, initData()), 最后 afterInitView。
 */
public abstract class BaseMvpFragment<T extends AbsPresenter> extends BaseFragment {

    /**
     * Resolved again on every onCreate and possibly null; every lifecycle forward checks it first.
     */
    protected T presenter;
    protected T mPresenter;

    /**
     * 与 stateView 是同一个对象, 在视图创建后赋值
     */
    protected LoadingController emptyViewHelper;

    private RefreshCallback refreshCallback;
    /**
     * Read at each refresh, so toggling it takes effect without setting the callback again.
     */
    private boolean refreshEnabled = true;
    private String key;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 重新添加的Fragment不复用已在 onDestroy 中销毁的Presenter
        presenter = null;
        presenter = (T) resolvePresenter();
        mPresenter = presenter;
        if (presenter != null) {
            // attachView runs before presenter.onCreate, so the presenter's onCreate can already
            // use its view.
            presenter.attachView(resolveMvpView());
            presenter.onCreate();
        }
    }

    private AbsPresenter resolvePresenter() {
        // getPresenter is tried first and returns the field, which onCreate has just cleared. By
        // default, therefore, the later factories decide.
        AbsPresenter p = getPresenter();
        if (p == null) {
            p = providePresenter();
        }
        if (p == null) {
            p = createPresenter();
        }
        if (p == null) {
            p = newPresenter();
        }
        return p;
    }

    private MvpView resolveMvpView() {
        // Unlike the Activity, the fragment itself is not used as a fallback. If every provider
        // returns null, attachView gets null, and the presenter ends up with neither a view nor an
        // Activity.
        MvpView v = getMvpView();
        if (v == null) {
            v = getViewContract();
        }
        if (v == null) {
            v = createLoader();
        }
        return v;
    }

    /*********************Presenter的创建, 子类任选其一实现************************/

    /**
     * 默认返回当前的presenter
     */
    public AbsPresenter getPresenter() {
        return presenter;
    }

    public AbsPresenter providePresenter() {
        return null;
    }

    public AbsPresenter createPresenter() {
        return null;
    }

    public AbsPresenter newPresenter() {
        return null;
    }

    /*********************绑定给Presenter的View, 子类任选其一实现************************/

    public MvpView getMvpView() {
        return null;
    }

    public MvpView getViewContract() {
        return null;
    }

    public MvpView createLoader() {
        return null;
    }

    /*********************视图********************************/

    @Override
    protected void initContentView(View rootView) {
        // Copies BaseFragment's stateView before any subclass view code runs, so initView can
        // already use emptyViewHelper.
        emptyViewHelper = stateView;
        initViews(rootView);
    }

    /**
     * 调用 initView; afterInitView 在收到Intent之后调用
     */
    public void initViews(View root) {
        initView(root);
    }

    public void initView(View root) {
    }

    public void afterInitView(View root) {
    }

    /*********************Intent********************************/

    @Override
    protected void onIntentReceived(Intent intent) {
        // All five hooks receive the same host Intent. onNewIntent here is just another step of
        // this sequence, not a framework callback.
        initData(intent);
        handleIntent(intent);
        parseIntent(intent);
        onNewIntent(intent);
        initData();
        // 视图和Intent的数据都已就绪
        afterInitView(getView());
    }

    /**
     * 宿主的Intent, 没有宿主Intent时为null
     */
    public void initData(Intent intent) {
    }

    public void handleIntent(Intent intent) {
    }

    public void parseIntent(Intent intent) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void initData() {
    }

    /*********************加载、错误状态********************************/

    /**
     * 显示错误页, 没有错误码
     */
    public void showError(String msg) {
        showErrorMessage(msg);
    }

    /**
     * 点击空布局、错误页或调用 {@link #reload()} 时回调
     */
    public void setRefreshCallback(RefreshCallback callback) {
        this.refreshCallback = callback;
        // The wrapper reads refreshCallback and refreshEnabled when a click happens, so later
        // setRefreshEnabled calls apply; calling this method again replaces both the callback and
        // the listener.
        setEmptyViewListener(new RefreshCallback() {
            @Override
            public void onRefresh(int flag) {
                if (refreshEnabled && refreshCallback != null) {
                    refreshCallback.onRefresh(flag);
                }
            }
        });
    }

    /**
     * 关闭后, 点击空布局和 reload 都不再刷新
     */
    public void setRefreshEnabled(boolean enabled) {
        this.refreshEnabled = enabled;
    }

    /**
     * 重新加载, 交给 setRefreshCallback 设置的回调
     */
    public void reload() {
        if (refreshEnabled && refreshCallback != null) {
            // reload always passes flag 0, while clicks pass whatever flag the empty view reports.
            refreshCallback.onRefresh(0);
        }
    }

    /**
     * 确认退出, 关闭宿主页面
     */
    public void confirmExit() {
        // Does nothing when the fragment is detached or the host is already finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().finish();
        }
    }

    /**
     * 显示带有说明文字的loading对话框
     */
    public void showLoading(String message, boolean cancelable) {
        showDialog(message, cancelable);
    }

    /**
     * 关闭loading对话框和loading视图
     */
    public void hideLoading() {
        dismissDialog();
        hideLoadingView();
    }

    /**
     * 显示空布局, 需要页面有loading视图
     */
    public void showEmpty() {
        showErrorWithTip(0, null, null);
    }

    public void dismissLoadingDialog() {
        dismissDialog();
    }

    /**
     * 内容区域的背景
     */
    public void setPageBackground(Drawable drawable) {
        if (contentLayout != null) {
            contentLayout.setBackground(drawable);
        }
    }

    /**
     * 从所在的FragmentManager中移除碎片
     */
    public void closeFragment(Fragment fragment) {
        if (fragment == null || fragment.getFragmentManager() == null) {
            return;
        }
        // commitAllowingStateLoss does not throw when the host has already saved its state, but
        // the removal can then be lost when that state is restored.
        fragment.getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
    }

    /*********************按键********************************/

    @Override
    public boolean onKeyDownEvent(int keyCode, KeyEvent event) {
        // Bridges BaseFragment's key callback to the familiar onKeyDown name; returning true marks
        // the event as handled.
        return onKeyDown(keyCode, event);
    }

    /**
     * 宿主Activity收到按下事件时回调, 返回true表示已处理
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /*********************MvpView********************************/

    /**
     * 页面的唯一标识, 例如 "a.b.MyFragment_12345"
     */
    public String getKey() {
        if (key == null) {
            // Same scheme as the Activity key: class name plus hash code, built once and then
            // kept.
            key = getClass().getName() + "_" + hashCode();
        }
        return key;
    }

    /**
     * This alias and the following ones all return getKey.
     */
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
     * 页面标识, 作为action的来源
     */
    public String getPageInfo() {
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
            // Destroyed before super.onDestroy; if the fragment is created again, onCreate
            // resolves a fresh presenter.
            presenter.onDestroy();
        }
        super.onDestroy();
    }
}
