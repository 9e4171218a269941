/*
 * Base activity that sets a shared shell layout (toolbar, centered title and subtitle, side
 * buttons, divider, content container) and fills it from subclass hooks that onCreate calls in a
 * fixed order: window options, onPreInit, getLayoutId, the loading view, view lookup, initView,
 * handleIntent, then initToolbar. It also offers fragment transaction helpers and fans key events
 * out to registered listeners. It can hide the soft keyboard when a touch ends outside the focused
 * EditText. It shows an inline loading view and a loading dialog, whose hiding is timed through
 * mainHandler, and onDestroy cancels pending runnables and drops the dialog.
 */
package com.common.lib.base.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.lib.R;
import com.common.lib.base.ui.callback.LoadingDialogView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.sn.lib.dialog.LoadingDialogManager;
import com.sn.lib.utils.KeyboardUtils;
import com.sina.snbaselib.SNTextUtils;
import com.sn.lib.utils.StatusBarUtil;
import com.sn.lib.widgets.base.view.SNImageView;
import com.sn.lib.widgets.base.view.SNTextView;
import com.sn.lib.widgets.emptyview.CommonLoadingView;
import com.sn.lib.widgets.emptyview.LoadingController;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends SwipeBackActivity implements View.OnClickListener, LoadingDialogView {


    /**
     * 空布局
     */
    protected volatile LoadingController emptyView;
    /**
     * 空布局
     */
    protected CommonLoadingView commonLoadingView;
    /**
     * Inflated from layout_common_loading and added to contentLayout only when hasLoadingView
     * returns true; otherwise it and emptyView stay null.
     */
    protected View loadingView;

    /**
     * Activity的Handler
     */
    protected Handler mainHandler = new Handler();

    /**
     * Runnable去重机制
     */
    private long actionDelay = 200;
    private long lastActionTime;
    /**
     * Last runnable queued by postDelayedAction; a newer call removes it from mainHandler first,
     * so only the latest one runs.
     */
    private Runnable pendingAction;

    /**
     * 标题栏相关的View
     */
    protected Toolbar toolbar;
    protected View dividerLine;
    protected TextView centerTitleView;
    protected TextView centerSubtitleView;
    protected SNTextView leftButton;
    protected SNTextView rightButton;
    protected SNImageView leftImageButton;
    /**
     * The layout_content container that receives the subclass layout and the loading view, and the
     * default target of replaceFragment.
     */
    protected ViewGroup contentLayout;


    /**
     *  loading对话框, 同样有Runnable去重机制
     */
    protected volatile LoadingDialogManager loadingDialog;
    /**
     * Set by every showDialog call and read by postDialogAction to time the second dismiss run.
     */
    private long dialogShowTime;
    /**
     * Window in milliseconds after showDialog within which postDialogAction posts its second run
     * instead of running it directly.
     */
    private long dialogDelay = 200;
    /**
     * Dismiss runnable posted by postDialogAction, kept so a later call or releaseDialog can
     * cancel it.
     */
    private Runnable pendingDialogAction;

    /**
     * 按键事件监听器
     */
    protected List<KeyEventListener> keyListeners;

    /**
     * 拦截事件
     */
    protected BackInterceptor backInterceptor;

    /**
     * useTranslucentStatusBar and isFullScreen are read before super.onCreate, and onPreInit runs
     * before the toolbar fields are looked up, so those overrides must not rely on views set later
     * in this method.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // 沉浸式状态栏
        if (useTranslucentStatusBar()) {
            setStatusBarTranslucent();
        }

        if(isFullScreen()){
            hideSystemUi();
        }

        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtil.setLightStatusBar(this, false);
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        // 基础组件的初始化
        setContentView(R.layout.activity_layout_base);
        // Created here, so before onCreate handleKeyEvent returns false because the list is still
        // null.
        keyListeners = new ArrayList<>();
        contentLayout = (ViewGroup) findViewById(R.id.layout_content);
        // Forces the container to match its parent in both directions.
        if (useFixedContentLayout()) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            contentLayout.setLayoutParams(params);
        }

        onPreInit();

        // 子类的布局
        int layoutId = getLayoutId();
        // A layout id of 0 adds no subclass layout; otherwise the layout is inflated with no
        // parent, so its root's layout_* attributes are not applied, and it is added before the
        // loading view.
        if (layoutId != 0) {
            contentLayout.addView(inflater.inflate(layoutId, null));
        }
        // 初始化View
        initLoadingView();

        // 初始化额外的View
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        dividerLine = findViewById(R.id.divider_line);
        centerTitleView = (TextView) findViewById(R.id.tv_center_title);
        centerSubtitleView = (TextView) findViewById(R.id.tv_center_subtitle);
        leftButton = (SNTextView) findViewById(R.id.tv_left_btn);
        rightButton = (SNTextView) findViewById(R.id.tv_right_btn);
        leftImageButton = (SNImageView) findViewById(R.id.iv_left_btn);


        // initView gets the container after the subclass layout and loading view are in place, but
        // before handleIntent, so intent data isn't available there yet.
        initView(contentLayout);

        Intent intent;
        // Saved state is merged into the launch Intent's extras, with a saved key replacing a
        // launch extra of the same name, so in either branch handleIntent reads both through one
        // Intent.
        if (savedInstanceState != null) {
            intent = getIntent();
            intent.putExtras(savedInstanceState);
            handleIntent(intent);
        } else {
            intent = getIntent();
            handleIntent(intent);
        }
        // 额外扩展的初始化函数

        setSupportActionBar(toolbar);
        // Called after setSupportActionBar, so the toolbar is already the action bar when the
        // subclass configures it.
        initToolbar(toolbar, centerTitleView, rightButton);
        ActionBar actionBar = getSupportActionBar();
        // The framework title is hidden in favour of centerTitleView, and the up arrow is shown;
        // its click arrives in onOptionsItemSelected as android.R.id.home.
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }


    }

    /**
     * 点击Home键, 效果返回键
     */
    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        VdsAgent.onOptionsItemSelected(this, item);
        // The up arrow finishes the activity and every other item goes to the superclass; VdsAgent
        // is told the same result that is returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
            VdsAgent.handleClickResult(new Boolean(true));
            return true;
        } else {
            boolean handled = super.onOptionsItemSelected(item);
            VdsAgent.handleClickResult(new Boolean(handled));
            return handled;
        }
    }


    /**
     * emptyView and loadingView exist only when hasLoadingView is true, while loadingDialog is
     * created for every subclass, so the dialog methods work even without an inline loading view.
     */
    protected void initLoadingView(){
        if (hasLoadingView()) {
            loadingView = LayoutInflater.from(this).inflate(R.layout.layout_common_loading, null);
            commonLoadingView = (CommonLoadingView) loadingView.findViewById(R.id.view_common_loading);
            contentLayout.addView(loadingView);
            emptyView = new LoadingController(commonLoadingView);
        }
        loadingDialog = new LoadingDialogManager();

    }


    /**********************顶部按钮相关********************************/
    public void hideTitleBar(){
        if(dividerLine!=null){
            dividerLine.setVisibility(View.GONE);
        }
        if(toolbar!=null){
            toolbar.setVisibility(View.GONE);
        }
    }
    /**
     * 设置子Title
     * @param text
     */
    public void setSubtitle(String text) {
        // Null or empty text leaves the subtitle as it was, without hiding it.
        if (!SNTextUtils.isEmpty(text)) {
            centerSubtitleView.setText(text);
            centerSubtitleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置子Title颜色
     * @param color
     */
    public void setSubtitleColor(int color) {
        // Needs onCreate to have run, since centerSubtitleView is looked up there.
        centerSubtitleView.setTextColor(color);
    }
    public SNImageView getLeftImageButton() {
        return leftImageButton;
    }



    /**
     * 隐藏系统状态栏和底部虚拟导航栏
     */
    public void hideSystemUi(){
        // On API 19 and later both bars are hidden in sticky immersive mode, so a swipe shows them
        // only briefly. On API 16 to 18 only the status bar is hidden, and older versions are left
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                            | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN); // hide status bar
        }
    }

    /**
     * 设置顶部状态栏透明
     */
    public void setStatusBarTranslucent() {
        // Returns without changes while the activity is finishing, below API 19, or when there is
        // no window.
        if(isFinishing()) {
            return;
        }
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        Window win = getWindow();
        if(win == null) {
            return;
        }
        win.setFormat(PixelFormat.TRANSLUCENT);

        // API 19 and 20 use the translucent status flag. From API 21 the flag is cleared, content
        // is laid out behind the status bar, and the bar is painted transparent, which needs
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS to take effect.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        else {
            win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            win.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // A failure to set the color is printed and ignored, leaving the other flags applied.
            try {
                win.setStatusBarColor(Color.TRANSPARENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected boolean isFullScreen(){
        return false;
    }


    /**
     * Return 0 to add no subclass layout.
     */
    protected abstract int getLayoutId();
    /**
     * Receives getIntent() with any saved instance state merged into its extras.
     */
    protected abstract void handleIntent(Intent intent);
    protected abstract void initView(View contentView);
    /**
     * When true, dispatchTouchEvent hides the soft keyboard on a touch released outside the
     * focused EditText.
     */
    protected boolean shouldHideKeyboardOnTouch() {
        return false;
    }

    /**
     * 设置特殊的参数, 例如左右按钮
     * @param toolbar
     * @param centerTitle
     * @param rightBtn
     */
    protected abstract void initToolbar(Toolbar toolbar, TextView centerTitle,TextView rightBtn);

    /**
     * 添加子类布局之前调用
     */
    protected void onPreInit(){}

    /**
     * 允许使用沉浸式状态栏
     */
    protected boolean useTranslucentStatusBar(){
        return false;
    }

    /**
     * 内容布局是固定
     */
    protected boolean useFixedContentLayout() {
        return false;
    }

    /**
     * 是否包括空布局
     */
    protected boolean hasLoadingView() {
        return false;
    }


    /********************Fragment相关********************************/

    protected void addFragment(int containerViewId, Fragment fragment, boolean animation, String tag) {
        // Passes 0 for both animations, so no custom animation is set.
        addFragment(containerViewId, fragment, animation, tag, 0, 0);
    }
    protected void addFragment(int containerViewId, Fragment fragment, boolean animation) {
        addFragment(containerViewId, fragment, animation, null);
    }

    /**
     * 添加fragment
     * @param containerViewId 容器的id
     * @param fragment 子碎片
     */
    public void addFragment(int containerViewId, Fragment fragment){
        addFragment(containerViewId,fragment, false);
    }

    /**
     * 添加fragment, 支持自定义动画
     */
    protected void addFragment(int container, Fragment fragment, boolean animation, String tag, int in, int out) {
        // Custom animations are set only when both ids are non-zero; e.g. an in id with an out of
        // 0 sets none.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (in != 0 && out != 0) {
            ft.setCustomAnimations(in, out);
        }
        if (tag == null) {
            ft.add(container, fragment);
        } else {
            ft.add(container, fragment, tag);
        }
        // Uses commit, which throws IllegalStateException once the activity state is saved, unlike
        // the commitAllowingStateLoss helpers below.
        ft.commit();
    }

    /**
     * 移除碎片
     * @param fragment
     */
    protected void removeFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(fragment);
        // commitAllowingStateLoss goes through even after state is saved, but the change can be
        // lost if the activity is later restored.
        transaction.commitAllowingStateLoss();
    }


    /**
     * 隐藏碎片
     * @param fragment
     */
    protected void hideFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * 展示碎片
     * @param fragment
     */
    protected void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.show(fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * 在指定容器中展示碎片, 容器中原有的碎片被替换
     * @param containerViewId
     * @param fragment
     */
    protected void showFragment(int containerViewId, Fragment fragment) {
        // Delegates to replaceFragment, so fragments already in that container are removed.
        replaceFragment(containerViewId, fragment);
    }

    /**
     * 替换碎片
     * @param fragment
     */
    protected void replaceFragment(Fragment fragment) {
        // Targets layout_content; replace removes only fragments in that container, so views added
        // there directly, such as the subclass layout and loading view, remain.
        replaceFragment(R.id.layout_content, fragment);
    }

    /**
     * 替换指定容器中的碎片
     * @param id
     * @param fragment
     */
    protected void replaceFragment(int id, Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(id, fragment);
        transaction.commitAllowingStateLoss();
    }

    /********************点击事件处理*******************************/


    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to VdsAgent, then hands it to onBaseClick, which subclasses override;
        // the default does nothing.
        VdsAgent.onClick(this, v);
        onBaseClick(v);
    }
    public void onBaseClick(View v){};

    /********************键盘事件处理********************************/

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When any listener returns true, the superclass handler is skipped for this key.
        if (handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (handleKeyEvent(keyCode, event)) {
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    public void addKeyListener(KeyEventListener l) {
        // Locks on BaseActivity.class, a lock shared by every instance and by the loop in
        // handleKeyEvent, so a list change from another thread waits until dispatch finishes.
        synchronized (BaseActivity.class) {
            try {
                // Duplicates are kept, so a listener added twice is called twice per event; remove
                // deletes only its first occurrence.
                keyListeners.add(l);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void removeKeyListener(KeyEventListener l) {
        synchronized (BaseActivity.class) {
            try {
                keyListeners.remove(l);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // Returns false before onCreate creates the list, or when no listener is registered.
        if (keyListeners == null || keyListeners.isEmpty()) return false;
        boolean result = false;

        try {
            synchronized (BaseActivity.class) {
                for (KeyEventListener l : keyListeners) {
                    if (l == null) continue;
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // The OR keeps calling every listener after one handles the event; e.g.
                        // results false then true give true, with both listeners called. Actions
                        // other than down and up reach no listener.
                        result |= l.onKeyDownEvent(keyCode, event);
                    } else if (event.getAction() == KeyEvent.ACTION_UP) {
                        result |= l.onKeyUpEvent(keyCode, event);
                    }
                }
            }
        } catch (Exception e) {
            // An exception from a listener stops dispatch to the rest, and the result gathered so
            // far is returned.
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 拦截返回事件
     * @param interceptor
     */
    public void setBackInterceptor(BackInterceptor interceptor) {
        this.backInterceptor = interceptor;
    }

    /*******************Getter******************************/
    public SNTextView getRightButton() {
        return rightButton;
    }

    public SNTextView getLeftButton() {
        return leftButton;
    }

    public TextView getCenterTitleView() {
        return centerTitleView;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Loading相关
     */
    /**
     * 关闭loading
     */
    @Override
    public void hideLoadingView() {
        // Does nothing unless hasLoadingView created emptyView; otherwise the hide goes through
        // postDelayedAction.
        if (emptyView == null) return;

        postDelayedAction(new Runnable() {
            @Override
            public void run() {
                if (loadingView != null)
                    loadingView.setVisibility(View.GONE);
                if (emptyView != null)
                    emptyView.hideLoading();
            }
        });
    }

    /**
     * 显示loading对话框
     * @param canceledOnTouchOutside
     */
    public void showLoading(boolean canceledOnTouchOutside) {
        // Shows the dialog with an empty title, cancelable, and without a dismiss listener.
        showDialog("", canceledOnTouchOutside, true, null);
    }

    /**
     * 显示带有说明文字的loading对话框
     * @param title
     * @param canceledOnTouchOutside
     */
    @Override
    public void showDialog(String title, boolean canceledOnTouchOutside) {
        showDialog(title, canceledOnTouchOutside, true, null);
    }

    /**
     * 显示带有说明文字, 监听器的loading对话框
     * @param title
     * @param canceledOnTouchOutside 允许点击外部区域退出
     * @param cancelable 可取消
     * @param listener 取消监听器
     */
    @Override
    public void showDialog(String title, boolean canceledOnTouchOutside, boolean cancelable, DialogInterface.OnDismissListener listener) {
        if (loadingDialog == null) return;
        // Recorded before showing, so a dismissDialog soon after is timed from this moment.
        dialogShowTime = System.currentTimeMillis();
        try {
            // Failures to show are printed and ignored.
            loadingDialog.show(this, title, canceledOnTouchOutside, cancelable, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改 loading标题和副标题
     * @param title
     * @param message
     */
    @Override
    public void showMessage(String title, String message) {
        if (loadingDialog == null) return;
        // No effect once releaseDialog has cleared loadingDialog in onDestroy.
        loadingDialog.updateMessage(title, message);
    }

    @Override
    public void showTip(String tip) {
        // The tip becomes the title, with a null message.
        showMessage(tip, null);
    }

    @Override
    public void dismissDialog() {
        // Returns at once after releaseDialog has cleared the field.
        if (loadingDialog == null) return;

        postDialogAction(new Runnable() {
            @Override
            public void run() {
                // Reads loadingDialog when it runs, not when it is posted.
                loadingDialog.dismiss();
            }
        });
    }

    public boolean isEmptyViewVisible() {
        // Without hasLoadingView there is no controller, so this is false and postDelayedAction
        // runs actions immediately.
        if (emptyView == null) return false;
        return emptyView.isLoading();
    }

    /**
     * 最后一次显示状态距离现在足够长, 就会执行
     *
     * @param action
     */
    public void postDelayedAction(Runnable action) {
        if (action == null) return;
        // When the loading view isn't showing, the action runs at once and no timing applies.
        if (!isEmptyViewVisible()) {
            action.run();
            return;
        }

        // Only the newest pending action is kept: the previous one is removed from mainHandler
        // before this one replaces it.
        mainHandler.removeCallbacks(pendingAction);
        pendingAction = action;
        long now = System.currentTimeMillis();
        // e.g. with actionDelay 200 and 50 ms since lastActionTime, timeDiff is 150 and the action
        // is posted to run 150 ms later; after 250 ms it is -50 and the action runs now.
        long timeDiff = actionDelay - (now - lastActionTime);

        if (timeDiff > 0) {
            mainHandler.postDelayed(pendingAction, timeDiff);
        } else {
            pendingAction.run();
        }
    }

    public void postDialogAction(Runnable action) {
        if (action == null) return;

        // The action runs once immediately, then again: e.g. dismissDialog 50 ms after showDialog
        // dismisses now and again 150 ms later, while after 300 ms both runs happen now.
        action.run();
        // Removing the previous pending runnable first means only the newest second run stays
        // queued.
        mainHandler.removeCallbacks(pendingDialogAction);
        pendingDialogAction = action;
        long now = System.currentTimeMillis();
        long timeDiff = dialogDelay - (now - dialogShowTime);

        if (timeDiff > 0) mainHandler.postDelayed(pendingDialogAction, timeDiff);
        else pendingDialogAction.run();
    }

    private void clearActions() {
        try {
            if (emptyView != null) {
                // Releases the loading controller and drops any queued loading action, so nothing
                // runs against the destroyed views.
                emptyView.release();
            }
            if (pendingAction != null) {
                mainHandler.removeCallbacks(pendingAction);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseDialog() {
        try {
            // Order matters: dismissDialog may post a delayed dismiss, and the removeCallbacks
            // below cancels it after the field is nulled, since that runnable reads loadingDialog
            // when it runs.
            dismissDialog();
            if (loadingDialog != null) {
                loadingDialog = null;
            }
            if (pendingDialogAction != null) {
                mainHandler.removeCallbacks(pendingDialogAction);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 当前环境销毁, 页面销毁后就不要执行任务
     */
    @Override
    protected void onDestroy() {
        // The superclass runs first; the clean-up then keeps queued loading and dialog runnables
        // from firing on the destroyed page.
        super.onDestroy();
        clearActions();
        releaseDialog();
    }

    /********************键盘事件处理********************************/

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (shouldHideKeyboardOnTouch()) {
            // Checked only when the touch ends, and the event is still passed on to super, so
            // views receive it as usual.
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                View v = getCurrentFocus();
                if (isOutsideEditText(v, ev)) {
                    KeyboardUtils.hideSoftInput(v);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its window
     * bounds; a null or non-EditText focus gives false, so the keyboard is left alone.
     */
    public boolean isOutsideEditText(View v, MotionEvent ev) {
        boolean outsideEditText = false;
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Bounds are exclusive: e.g. an EditText at (100, 200) sized 300 by 50 counts touches
            // with 100 < x < 400 and 200 < y < 250 as inside, and x = 100 as outside.
            if (ev.getX() > left && ev.getX() < right
                && ev.getY() > top && ev.getY() < bottom) {
                // 点击的是EditText
                outsideEditText = false;
            } else {
                // 点击的是EditText范围外
                outsideEditText = true;
            }
        }
        return outsideEditText;
    }


    /**
     * handleKeyEvent calls one of these by event action; returning true suppresses the activity's
     * default key handling.
     */
    public interface KeyEventListener {
        boolean onKeyDownEvent(int keyCode, KeyEvent event);

        boolean onKeyUpEvent(int keyCode, KeyEvent event);
    }

    public interface BackInterceptor {
        boolean onInterceptBack();
    }
}
