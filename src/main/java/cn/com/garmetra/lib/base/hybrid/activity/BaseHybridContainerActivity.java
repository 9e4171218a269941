/*
 * Hosts one hybrid fragment inside a frame container and keeps the activity on a shared
 * ActivityStack from onCreate until onDestroy. handleIntent reads a fragment class name from the
 * launching intent and creates that fragment by reflection. If the name is empty or creation
 * fails, it falls back to a plain BaseHybridFragment. The fragment is then added to the container
 * under a fixed tag. Touch dispatch hides the soft keyboard when a press lands outside the focused
 * text field, and the back key goes to backPressHandler.
 */
package cn.com.garmetra.lib.base.hybrid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cn.com.garmetra.lib.base.R;
import cn.com.garmetra.lib.base.hybrid.fragment.BaseHybridFragment;
import cn.com.garmetra.lib.base.hybrid.support.ActivityStack;
import cn.com.garmetra.lib.base.ui.BaseBiuBiuActivity;

import com.sn.lib.mvp.AbsPresenter;
import com.sn.lib.mvp.MvpView;
import com.sn.lib.utils.KeyboardUtils;
import com.sn.lib.widgets.base.group.SNFrameLayout;

public abstract class BaseHybridContainerActivity<T extends AbsPresenter> extends BaseBiuBiuActivity<T> {

    private SNFrameLayout hybridContainer;

    private BaseHybridFragment hybridFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the remove in onDestroy, so the stack holds this activity only while it is
        // alive.
        ActivityStack.getInstance().push(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.base_hybrid_activity;
    }

    @Override
    public void initView(View root) {
        hybridContainer = (SNFrameLayout) root.findViewById(R.id.hybrid_container);
    }

    @Override
    public AbsPresenter createPresenter() {
        return null;
    }

    @Override
    public MvpView getView() {
        return null;
    }

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // Removes the entry whose key matches the tag used for the fragment below from the
            // extras bundle.
            bundle.remove("android:support:fragments");
        }

        // The class name comes from getIntent(), not from the intent parameter, so both must carry
        // the same extra for the two steps to agree.
        String fragmentName = getIntent().getStringExtra("FRAGMENT_NAME_KEY");
        if (!TextUtils.isEmpty(fragmentName)) {
            try {
                // The class must load through BaseHybridFragment's class loader and have an
                // accessible no-arg constructor. A class that is not a BaseHybridFragment throws
                // ClassCastException, which the last catch absorbs and only prints.
                hybridFragment = (BaseHybridFragment) BaseHybridFragment.class.getClassLoader()
                        .loadClass(fragmentName).newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reached with null when the name was empty or any reflection step failed, so a fragment
        // is always added.
        if (hybridFragment == null) {
            hybridFragment = new BaseHybridFragment();
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Uses the same string as the key removed from the extras above.
        transaction.add(R.id.hybrid_container, hybridFragment, "android:support:fragments");
        transaction.commit();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 点击输入框以外的区域时收起软键盘
        if (ev.getAction() == MotionEvent.ACTION_DOWN && (keyboardController == null
                || keyboardController.isAutoHideEnabled())) {
            // Only a press (ACTION_DOWN) is checked, and only when there is no keyboardController
            // or it allows auto-hide. The event is always passed on to super.
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, ev)) {
                KeyboardUtils.hideSoftInput(v);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 判断点击位置
     *
     * @param view  view
     * @param event event
     * @return boolean
     */
    private boolean isTouchOutsideEditText(View view, MotionEvent event) {
        // Returns false when nothing is focused or the focused view is not an EditText. Bounds are
        // strict, so a touch exactly on an edge counts as outside. Example: a field at (0, 200)
        // that is 300 by 100 spans x 0–300 and y 200–300, so a touch at (150, 350) returns true.
        if (view != null && (view instanceof EditText)) {

            int[] location = {0, 0};
            view.getLocationInWindow(location);

            int left = location[0];
            int top = location[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();

            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().remove(this);
    }

    @Override
    public boolean shouldInterceptBack() {
        // Whether back is intercepted is decided entirely by backPressHandler.
        return backPressHandler.handleBackPressed();
    }

    @Override
    public String getPageName() {
        return "HybridContainerP";
    }
}
