/*
 * Base class for this app's fragments. Its final onCreateView wraps each subclass layout in a
 * shared frame and can add a loading, empty and error widget. It then calls the subclass hooks in
 * a fixed order: getLayoutId, initViewsBeforeContent, initContentView and initListeners. Once the
 * activity exists, the fragment registers for key events with a BaseActivity host and passes the
 * activity intent, merged with any saved state, to onIntentReceived. Loading-widget updates and
 * dialog dismissal go through one Handler, so that a loading state stays up for at least 200 ms.
 * onDestroy cancels pending tasks and unregisters from the activity.
 */
package com.common.lib.base.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.CallSuper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.common.lib.R;
import com.common.lib.base.ui.activity.BaseActivity;
import com.common.lib.base.ui.callback.LoadingDialogView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.sn.lib.dialog.LoadingDialogManager;
import com.sn.lib.widgets.base.group.SNFrameLayout;
import com.sn.lib.widgets.emptyview.CommonLoadingView;
import com.sn.lib.widgets.emptyview.LoadingController;
import com.sn.lib.widgets.emptyview.RefreshCallback;

@Instrumented
public abstract class BaseFragment extends Fragment implements LoadingDialogView, BaseActivity.BackInterceptor, BaseActivity.KeyEventListener {
    /**
     * Created with the looper of the thread that constructs the fragment, so the delayed loading
     * and dialog tasks run on that thread.
     */
    protected Handler handler = new Handler();
    /**
     * Holds the subclass layout and, unless a subclass opts out, the loading layout; it is set in
     * onCreateView.
     */
    protected SNFrameLayout contentLayout;
    /**
     * 空布局、加载控件
     */
    protected View loadingLayout;
    protected CommonLoadingView loadingWidget;
    /**
     * Null unless isLoadingEnabled returns true; the show, hide and setter methods below check it
     * first and do nothing when it is null.
     */
    protected volatile LoadingController stateView;
    protected volatile LoadingDialogManager loadingDialog;
    /**
     * Minimum time in ms that a loading state is kept before a follow-up task from
     * runAfterLoadingDelay takes effect.
     */
    private long minLoadingDuration = 200;
    /**
     * Same minimum for the loading dialog, measured from the last showDialog call.
     */
    private long minDialogDuration = 200;
    /**
     * Set by showLoading and read by runAfterLoadingDelay to measure how long loading has been
     * shown.
     */
    private long loadingStartTime;
    /**
     * At most one delayed loading task is kept; storing a new one removes the previously posted
     * one, so the latest state change wins.
     */
    private Runnable pendingLoadingTask;

    /**
     * Set by showDialog and read by runAfterDialogDelay.
     */
    private long dialogStartTime;
    private Runnable pendingDialogTask;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning null while the activity finishes skips inflation and every subclass hook
        // below.
        Activity act = getActivity();
        if (act != null && act.isFinishing()) {
            return null;
        }
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_layout_base, container, false);
        contentLayout = rootView.findViewById(R.id.fragment_layout_content);
        adjustContentHeight(contentLayout);
        // Inflated with no parent, so the root's layout_* attributes are ignored and addView gives
        // it the content frame's default params.
        View inflate = LayoutInflater.from(getActivity()).inflate(getLayoutId(), null);
        contentLayout.addView(inflate);
        // Loading views and the dialog manager are built before the subclass hooks, so
        // initContentView and later hooks can already use stateView and loadingDialog.
        initLoading();
        initViewsBeforeContent(rootView);
        initContentView(rootView);
        initListeners(rootView);
        return rootView;
    }

    /**
     * 调整内容容器高度
     *
     * @param view 需要调整高度的view
     */
    private void adjustContentHeight(View view) {
        if (view != null) {
            // The cast only works if the content frame's parent in fragment_layout_base is a
            // RelativeLayout; any other parent throws ClassCastException.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            params.height = getContentHeight();
        }
    }

    /**
     * Subclasses return false to stay out of the host's key listener list; onActivityCreated and
     * onDestroy both consult this.
     */
    public boolean shouldRegisterToActivity() {
        return true;
    }

    /**
     * 初始化加载条
     */
    private void initLoading() {
        // With the default isLoadingEnabled (false), no loading views are made and stateView stays
        // null.
        if (isLoadingEnabled()) {
            loadingLayout = LayoutInflater.from(getActivity()).inflate(R.layout.layout_common_loading, null);
            loadingWidget = loadingLayout.findViewById(R.id.view_common_loading);
            stateView = new LoadingController(loadingWidget);
            // When shouldAddLoadingToContent returns true, loadingLayout is left unattached and
            // placing it is up to the subclass.
            if (!shouldAddLoadingToContent(contentLayout)) {
                contentLayout.addView(loadingLayout);
            }
        }
        // The dialog manager is created whether or not loading views are enabled.
        loadingDialog = new LoadingDialogManager();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (activity != null && activity.isFinishing()) {
            return;
        }
        // Adds this fragment to the BaseActivity's key listeners; it is removed again in
        // onDestroy.
        if (shouldRegisterToActivity() && activity instanceof BaseActivity) {
            try {
                ((BaseActivity) activity).addKeyListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // After recreation, the saved state is copied into the activity intent's extras,
        // overwriting keys found in both. If that intent is null, onIntentReceived is not called,
        // unlike the fresh-start branch, which passes null.
        if (savedInstanceState != null) {
            if (getActivity() != null && getActivity().getIntent() != null) {
                Intent intent = getActivity().getIntent();
                intent.putExtras(savedInstanceState);
                this.onIntentReceived(intent);
            }
        } else {
            if (getActivity() != null && getActivity().getIntent() != null) {
                this.onIntentReceived(getActivity().getIntent());
            } else {
                this.onIntentReceived(null);
            }
        }
    }

    /**
     * 向容器中添加fragment
     *
     * @param fragment       要添加的fragment
     * @param id             容器id
     * @param addToBackStack 是否添加到退栈中
     */
    public void addFragment(Fragment fragment, int id, boolean addToBackStack) {
        // getFragmentManager is the manager this fragment belongs to, so the container id must
        // exist in the host's views, not in this fragment's layout.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(id, fragment);
        if (addToBackStack) {
            // The back-stack entry is named after this fragment's class, not the added fragment.
            ft.addToBackStack(getClass().getName());
        }
        // Allowing state loss lets the commit run after state was saved, but the change is then
        // not restored with the activity.
        ft.commitAllowingStateLoss();
    }

    public void hideFragment(Fragment fragment) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.hide(fragment);
        ft.commitAllowingStateLoss();
    }

    public void showLoading() {
        // The start time is recorded even when stateView is null, so delays are always measured
        // from the most recent call.
        loadingStartTime = System.currentTimeMillis();
        if (stateView == null) {
            return;
        }
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        stateView.showLoading();
    }

    @Override
    public void hideLoadingView() {
        if (stateView == null) {
            return;
        }
        // Hiding waits until loading has been visible for minLoadingDuration: called 50 ms after
        // showLoading, it takes effect about 150 ms later.
        runAfterLoadingDelay(new Runnable() {
            @Override
            public void run() {
                if (loadingLayout != null) {
                    loadingLayout.setVisibility(View.GONE);
                }
                if (stateView != null) {
                    stateView.hideLoading();
                }
            }
        });
    }

    public void showError(int errorCode, String msg) {
        showErrorWithTip(errorCode, msg, null);
    }

    public void showErrorWithTip(int errorCode, String msg, String tip) {
        if (stateView == null) {
            return;
        }
        runAfterLoadingDelay(new Runnable() {
            @Override
            public void run() {
                if (loadingLayout != null) {
                    // Empty and error states are drawn by the same widget as loading, so its
                    // layout is made visible again.
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                stateView.showEmpty(errorCode, msg, tip);
            }
        });
    }

    public void showErrorMessage(String error) {
        // Error code 0 is passed when the caller has only a message.
        showErrorCode(0, error);
    }

    public void showErrorCode(int errorCode, String msg) {
        if (stateView == null) {
            return;
        }
        runAfterLoadingDelay(new Runnable() {
            @Override
            public void run() {
                if (loadingLayout != null) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                stateView.showError(errorCode, msg);
            }
        });
    }

    public void setEmptyViewListener(RefreshCallback listener) {
        if (stateView == null) {
            return;
        }
        stateView.setRefreshCallback(listener);
    }

    public void setEmptyImage(Drawable drawable) {
        if (stateView == null) {
            return;
        }
        stateView.setLoadingBackground(drawable);
    }

    /**
     * 延迟时间后执行任务
     * 加载条最快200ms后执行任务,如果加载条在200ms过程中消失，那么会立刻执行
     *
     * @param task 任务
     */
    public void runAfterLoadingDelay(Runnable task) {
        if (task == null) return;
        // stateView is used here without a null check, so the callers above test it before
        // calling.
        if (!stateView.isLoading()) {
            task.run();
        }
        // 移除上一个未执行的任务，重置任务
        handler.removeCallbacks(pendingLoadingTask);
        pendingLoadingTask = task;
        // Example: showLoading at t=1000 and this call at t=1120 give pastTime 120 and delay 80,
        // so the task is posted 80 ms later. At t=1300 the delay is -100 and the task runs at
        // once.
        long pastTime = System.currentTimeMillis() - loadingStartTime;
        long delay = minLoadingDuration - pastTime;
        if (delay > 0) {
            handler.postDelayed(pendingLoadingTask, delay);
        } else {
            pendingLoadingTask.run();
        }
    }

    /**
     * Called from onDestroy to release the widget and remove a still-posted loading task.
     */
    private void releaseLoading() {
        try {
            if (stateView != null) {
                stateView.release();
            }
            if (pendingLoadingTask != null) {
                handler.removeCallbacks(pendingLoadingTask);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示不带提示信息的加载对话框
     *
     * @param cancelable 是否可取消
     */
    public void showLoadingDialog(boolean cancelable) {
        // Uses an empty message, cancel-on-outside-touch true and no dismiss listener.
        showDialog("", cancelable, true, null);
    }

    @Override
    public void showDialog(String msg, boolean cancelable) {
        showDialog(msg, cancelable, true, null);
    }

    @Override
    public void showDialog(String msg, boolean cancelable, boolean cancelOnTouchOutside, DialogInterface.OnDismissListener onDismissListener) {
        if (loadingDialog == null) {
            return;
        }
        // Recorded before showing, so runAfterDialogDelay can measure how long the dialog has been
        // up.
        dialogStartTime = System.currentTimeMillis();
        try {
            // Any exception from showing is printed and swallowed.
            loadingDialog.show(this, msg, cancelable, cancelOnTouchOutside, onDismissListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showMessage(String msg, String tip) {
        if (loadingDialog == null) {
            return;
        }
        loadingDialog.updateMessage(msg, tip);
    }

    /**
     * 显示提示信息
     *
     * @param tip 提示信息
     */
    @Override
    public void showTip(String tip) {
        // A tip goes through showMessage as the message, with no separate tip text.
        showMessage(tip, null);
    }

    /**
     * 移除等待动画
     */
    @Override
    public void dismissDialog() {
        if (loadingDialog == null) {
            return;
        }
        // The task runs once now and again when 200 ms have passed since showDialog.
        runAfterDialogDelay(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();
            }
        });
    }

    private void releaseDialog() {
        try {
            // dismissDialog runs while loadingDialog is still set, so its immediate dismiss
            // happens before the reference is cleared.
            dismissDialog();
            if (loadingDialog != null) {
                loadingDialog = null;
            }
            // Removes the delayed second dismiss that dismissDialog may have posted.
            if (pendingDialogTask != null) {
                handler.removeCallbacks(pendingDialogTask);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 立即执行任务，并在距对话框显示至少200ms后再执行一次
     *
     * @param task 任务
     */
    public void runAfterDialogDelay(Runnable task) {
        if (task == null) return;
        task.run();
        // 移除上一个未执行的任务，重置任务
        handler.removeCallbacks(pendingDialogTask);
        pendingDialogTask = task;
        long pastTime = System.currentTimeMillis() - dialogStartTime;
        // Example: dialog shown at t=0 and dismissed at t=150 gives delay 50, so the task runs now
        // and again about 50 ms later. Dismissed at t=500, the delay is -300 and both runs happen
        // immediately.
        long delay = minDialogDuration - pastTime;
        if (delay > 0) {
            handler.postDelayed(pendingDialogTask, delay);
        } else {
            pendingDialogTask.run();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing happens first, so it still runs when the checks below return early without
        // unregistering.
        releaseLoading();
        releaseDialog();

        if (shouldRegisterToActivity()) {
            FragmentActivity act = getActivity();
            if (act == null) {
                return;
            }
            if (!(act instanceof BaseActivity)) {
                return;
            }
            try {
                ((BaseActivity) act).removeKeyListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onInterceptBack() {
        // Returns false by default; subclasses override it to take part in the host's back
        // handling.
        return false;
    }

    /**
     * 是否开启加载条
     */
    protected boolean isLoadingEnabled() {
        return false;
    }

    /**
     * 返回true时加载布局不添加到content中
     */
    protected boolean shouldAddLoadingToContent(ViewGroup container) {
        return false;
    }

    /**
     * 获取layout的id
     */
    protected abstract int getLayoutId();

    /**
     * 初始化视图
     *
     * @param rootView 布局根视图
     */
    @CallSuper
    protected void initViewsBeforeContent(View rootView) {
    }


    /**
     * {@link Fragment#onActivityCreated(Bundle)}中接收到intent时该方法回调
     */
    protected abstract void onIntentReceived(Intent intent);

    /**
     * 初始化内容视图
     */
    protected abstract void initContentView(View rootView);


    /**
     * 初始化监听器
     *
     * @param rootView 布局根视图
     */
    @CallSuper
    protected void initListeners(View rootView) {
    }

    /**
     * @param keyCode
     * @param event
     * @return true 表示事件已经被处理 false表示继续向后传递
     */
    @Override
    public boolean onKeyDownEvent(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUpEvent(int keyCode, KeyEvent event) {
        return false;
    }

    public int getContentHeight() {
        // Read once in onCreateView to size the content frame; override it to return a pixel
        // height or another LayoutParams constant.
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each lifecycle override here calls super and then reports the same event to VdsAgent.
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
