/*
 * Login screen reachable through the ARouter path /login/login.pg; from initView it adds a
 * LoginPhoneFragment to the fl_user_login container. It also sets the toolbar title, makes the
 * status bar transparent on newer Android versions, allows swipe-back, and hides the soft keyboard
 * when paused. It has no presenter or MVP view of its own.
 */
package cn.com.garmetra.module.user.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import cn.com.garmetra.lib.base.ui.BaseBiuBiuActivity;
import cn.com.garmetra.module.user.R;
import cn.com.garmetra.module.user.ui.fragment.login.LoginPhoneFragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.sn.lib.mvp.AbsPresenter;
import com.sn.lib.mvp.MvpView;
import com.sn.lib.utils.KeyboardUtils;
import com.sn.lib.utils.StatusBarUtil;

@Route(path = "/login/login.pg")
public class LoginActivity extends BaseBiuBiuActivity {

    @Override
    public String getPageName() {
        return "login";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    /**
     * 初始化
     *
     * @param contentView 布局view
     */
    @Override
    public void initView(View contentView) {
        addLoginFragment();
    }

    @Override
    public AbsPresenter createPresenter() {
        return null;
    }

    @Override
    public MvpView getMvpView() {
        return null;
    }

    /**
     * 初始化页面数据
     *
     * @param intent 意图
     */
    @Override
    public void handleIntent(Intent intent) {
    }

    /**
     * 初始化页面小标题
     */
    @Override
    public void initToolbar(Toolbar toolbar, TextView leftTextView, TextView centerTextView) {
        centerTextView.setText(R.string.user_title_bar_name);
        // Only above KitKat, that is API 20 and later, is the status bar colour set, to fully
        // transparent ARGB 0x00000000 behind the toolbar.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            StatusBarUtil.setStatusBarColor(this, 0x00000000, toolbar);
        }
    }

    /**
     * 添加登录fragment
     */
    private void addLoginFragment() {
        // A new fragment instance is created and added each time initView runs.
        final LoginPhoneFragment fragment = new LoginPhoneFragment();
        addFragment(R.id.fl_user_login, fragment);
    }


    @Override
    public boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    public void onPause() {
        // Hides any open soft keyboard before the base pause handling runs.
        KeyboardUtils.hideKeyboard(this);
        super.onPause();
    }

}
