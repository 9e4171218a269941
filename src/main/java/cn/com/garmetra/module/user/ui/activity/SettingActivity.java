/*
 * Runs the settings screen: logout, cache clearing, version check, the about page, two agreement
 * pages and a hidden debug entry. initView looks up the views and makes the activity their click
 * listener, and onClick dispatches on view id and hands work to the SettingPresenter. Results
 * return through the SettingView callbacks, which show the update dialog, end loading, go home or
 * reset the cache size. handleIntent fills in the phone number and cache size and arms a
 * ClickCounter; once it triggers, a volume-up press within two seconds reveals the debug layout.
 * initView has to run before handleIntent, which writes to the views it looks up.
 */
package cn.com.garmetra.module.user.ui.activity;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.manager.ApkDownloadManager;
import cn.com.garmetra.lib.base.service.IUserService;
import cn.com.garmetra.lib.base.storage.StorageDirs;
import cn.com.garmetra.lib.base.ui.BaseBiuBiuActivity;
import cn.com.garmetra.lib.base.util.NavRouter;
import cn.com.garmetra.module.user.R;
import cn.com.garmetra.module.user.view.SettingView;
import cn.com.garmetra.module.user.util.ClickCounter;
import cn.com.garmetra.module.user.presenter.SettingPresenter;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sina.sngrape.router.Navigator;
import com.sn.lib.dialog.AlertDialog;
import com.sn.lib.mvp.AbsPresenter;
import com.sn.lib.mvp.MvpView;
import com.sn.lib.utils.ToastUtils;
import com.sn.lib.utils.FileSizeUtils;
import com.sn.lib.utils.LogUtils;

@Route(path = "/user/setting.pg")
public class SettingActivity extends BaseBiuBiuActivity implements SettingView {
    /**
     * Shared by every PatchProxy.proxy call in the activity itself; the anonymous listener and
     * runnables each declare their own field of the same name.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * All of these are looked up in initView, and handleIntent, onClick and the callbacks
     * dereference them, so none of those may run before initView.
     */
    private TextView logoutView;
    private TextView mobileView;
    private TextView clearCacheView;
    private LinearLayout aboutLayout;
    private LinearLayout checkVersionLayout;
    /**
     * Hidden in initView and made visible only by onKeyDown; its child debugContentLayout is the
     * clickable row that opens the debug center.
     */
    private LinearLayout debugLayout;
    private LinearLayout debugContentLayout;
    private LinearLayout userAgentLayout;
    private LinearLayout privacyAgentLayout;

    /**
     * Holds the most recently built update dialog, so that its confirm callback and onDestroy can
     * dismiss it.
     */
    private AlertDialog alertDialog;
    /**
     * Assigned in setupUserListener. Title clicks call tick() on it, so it is null until
     * handleIntent has run.
     */
    private ClickCounter userManager;

    //标题点击计数触发后2秒内按音量上键可显示调试入口
    private volatile boolean debugUnlockReady = false;

    @Override
    public AbsPresenter createPresenter() {
        // onClick casts presenter to SettingPresenter. A patched buildPresenter must still return
        // a SettingPresenter.
        return buildPresenter();
    }

    public SettingPresenter buildPresenter(){
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3226, new Class[0],
                SettingPresenter.class);
        if (result.isSupported) {
            return (SettingPresenter) result.result;
        }
        return new SettingPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    /**
     * Returns the activity itself as the SettingView.
     */
    @Override
    public MvpView getMvpView() {
        return this;
    }

    @Override
    public void initView(View rootView) {
        if (PatchProxy.proxy(new Object[]{rootView}, this, changeQuickRedirect, false, 3227, new Class[]{View.class}, void.class).isSupported) {
            return;
        }
        logoutView = rootView.findViewById(R.id.tv_setting_logout);
        mobileView = rootView.findViewById(R.id.tv_setting_mobile);
        clearCacheView = rootView.findViewById(R.id.tv_setting_clear_cache);
        aboutLayout = rootView.findViewById(R.id.ll_setting_about);
        checkVersionLayout = rootView.findViewById(R.id.ll_setting_check_version);
        debugLayout = rootView.findViewById(R.id.ll_setting_debug_and_config_center);
        debugContentLayout = rootView.findViewById(R.id.ll_setting_debug_and_config_center_content);
        userAgentLayout = rootView.findViewById(R.id.ll_setting_user_agent);
        privacyAgentLayout = rootView.findViewById(R.id.ll_setting_privacy_agent);
        // Starts hidden whatever the layout says; the volume-up path in onKeyDown is the only
        // place that shows it.
        debugLayout.setVisibility(View.GONE);

        bindClickListeners();
    }

    private void bindClickListeners(){
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3228, new Class[0], void.class).isSupported) {
            return;
        }
        // Every listener is this activity, so onClick must tell the views apart by id; mobileView
        // and debugLayout itself get no listener.
        logoutView.setOnClickListener(this);
        clearCacheView.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        checkVersionLayout.setOnClickListener(this);
        debugContentLayout.setOnClickListener(this);
        privacyAgentLayout.setOnClickListener(this);
        userAgentLayout.setOnClickListener(this);
    }


    @Override
    public void initToolbar(Toolbar toolbar, TextView cToolbarTitle, TextView cToolbarSubTitle) {
        if (PatchProxy.proxy(new Object[]{toolbar, cToolbarTitle, cToolbarSubTitle}, this, changeQuickRedirect, false, 3229,
                new Class[]{Toolbar.class, TextView.class, TextView.class}, void.class).isSupported) {
            return;
        }
        cToolbarTitle.setText(R.string.user_setting);
        // Makes the activity the title's click handler; in onClick, a click on a view with id
        // tv_center_title ticks the ClickCounter.
        cToolbarTitle.setOnClickListener(this);
    }

    @Override
    public void handleIntent(Intent intent) {
        if (PatchProxy.proxy(new Object[]{intent}, this, changeQuickRedirect, false, 3230, new Class[]{Intent.class}, void.class).isSupported) {
            return;
        }
        // Runs before the service lookup, so the counter is armed even when no IUserService is
        // available.
        setupUserListener();
        IUserService iUserService = Navigator.getInstance().getService(IUserService.class);
        // Without an IUserService, neither the phone number nor the cache size is filled in, and
        // both views keep their earlier text.
        if (iUserService != null) {
            mobileView.setText(iUserService.getPhone());
            clearCacheView.setText(FileSizeUtils.getFormattedSize(StorageDirs.getCacheDir()));
        }
    }

    public void setupUserListener(){
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3231, new Class[0], void.class).isSupported) {
            return;
        }
        // The counter comes from ClickCounter.getInstance(), and each run of this method hands it
        // a new listener.
        userManager = ClickCounter.getInstance();
        userManager.setListener(new ClickCounter.OnTriggerListener() {
            public ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onTrigger() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3239, new Class[0], void.class).isSupported) {
                    return;
                }
                debugUnlockReady = true;
                // Each trigger posts its own reset after 2000 ms on the main handler, and the
                // earliest pending reset wins. For example, triggers at 0 ms and 1500 ms still
                // close the window at 2000 ms, not at 3500 ms.
                AppContext.getInstance().getMainHandler().postDelayed(new Runnable() {
                    public ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void run() {
                        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3240, new Class[0], void.class).isSupported) {
                            return;
                        }
                        debugUnlockReady = false;
                    }
                }, 2000);
            }
        });
    }


    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 3232, new Class[]{View.class}, void.class).isSupported) {
            return;
        }
        // Dispatch is by view id; an id that matches none of the branches does nothing.
        if (v.getId() == R.id.tv_setting_logout) {
            ((SettingPresenter) presenter).logout();
        } else if (v.getId() == R.id.tv_setting_clear_cache) {
            // This loading state is ended by onCacheCleared, which calls hideLoading on the UI
            // thread.
            showLoading(getResources().getString(R.string.user_setting_clearing), false);
            ((SettingPresenter) presenter).clearCache();
        } else if (v.getId() == R.id.tv_center_title) {
            // Depends on userManager, which is set only once handleIntent has called
            // setupUserListener.
            userManager.tick();
        } else if (v.getId() == R.id.ll_setting_about) {
            Intent startActivityIntent = new Intent(this, AboutActivity.class);
            startActivity(startActivityIntent);
        } else if (v.getId() == R.id.ll_setting_check_version) {
            showProgress(false);
            ((SettingPresenter) presenter).updateSettings();
        } else if (v.getId() == R.id.ll_setting_debug_and_config_center_content) {
            ((SettingPresenter) presenter).openDebugCenter();
        } else if(v.getId() == R.id.ll_setting_user_agent){
            // Both agreement rows open a fixed page in the in-app browser, titled with the
            // matching localized string.
            NavRouter.goInnerBrowser("http://static.example/wap/project/client-common-page/agreement/index.html",
                    getString(R.string.user_setting_user_agent));
        }else if(v.getId() == R.id.ll_setting_privacy_agent){
            NavRouter.goInnerBrowser("http://static.example/wap/project/client-common-page/privacy/index.html",
                    getString(R.string.user_setting_privacy_agent));
        }
    }

    @Override
    public void showDownloadDialog(final String downloadUrl) {
        if (PatchProxy.proxy(new Object[]{downloadUrl}, this, changeQuickRedirect, false, 3233, new Class[]{String.class}, void.class).isSupported) {
            return;
        }
        LogUtils.log("SettingActivity", "showDownloadDialog== " + downloadUrl);
        // TextUtils.isEmpty covers both null and an empty address, and either one shows only the
        // latest-version toast, with no dialog.
        if (TextUtils.isEmpty(downloadUrl)) {
            ToastUtils.show(R.string.user_setting_latest_version);
        } else {
            // A new dialog replaces the field on every call; an earlier dialog that is still
            // showing is not dismissed here.
            alertDialog = new AlertDialog(this);

            alertDialog.setDialogTitle(getResources().getString(R.string.user_setting_version_update_title))
                    .setDialogMessage(getResources().getString(R.string.user_setting_version_update_content))
                    .setConfirmText(getResources().getString(R.string.user_setting_version_update_confirm))
                    .setCancelText(getResources().getString(R.string.user_setting_version_update_cancle))
                    .setConfirmCallback(new AlertDialog.ActionListener() {
                        public ChangeQuickRedirect changeQuickRedirect;

                        @Override
                        public void onAction(AlertDialog dialog) {
                            if (PatchProxy.proxy(new Object[]{dialog}, this, changeQuickRedirect, false, 3241, new Class[]{AlertDialog.class},
                                    void.class).isSupported) {
                                return;
                            }
                            ToastUtils.show(R.string.update_down_load);
                            // sb holds the prefix plus an underscore and is reused. new
                            // StringBuilder(sb) copies it for the description, so the later
                            // appends reach only the file name. With prefix P, suffix S and a time
                            // of 1234 ms, the file name is P_1234S and the description is P_
                            // followed by the tip suffix.
                            StringBuilder sb = new StringBuilder();
                            sb.append(getString(R.string.user_setting_download_app_name_prefix));
                            sb.append("_");
                            String defaultDescription = new StringBuilder(sb).append(getString(R.string.user_setting_version_download_tip_suffix)).toString();
                            String defaultFileName = sb.append(System.currentTimeMillis()).append(getString(R.string.user_setting_download_app_name_suffix)).toString();
                            ApkDownloadManager.getInstance().downloadApk(defaultDescription, defaultFileName, downloadUrl);
                            // Dismisses the dialog held in the field, which is the latest one
                            // built by showDownloadDialog.
                            alertDialog.dismiss();
                        }
                    });
            alertDialog.setOwner(this);
            alertDialog.setEventTag("alert_dialog");
            AlertDialog shownDialog = alertDialog;
            shownDialog.show();
            // 通知统计SDK弹窗已显示
            boolean handled = false;
            // Tests four target types in order and notifies VdsAgent for the first match only;
            // handled stops the later checks, so at most one notification goes out.
            if (VdsAgent.isRightClass("com/sn/lib/dialog/AlertDialog", "show", "()V", "android/app/Dialog")) {
                VdsAgent.showDialog((Dialog) shownDialog);
                handled = true;
            }
            if (!handled && VdsAgent.isRightClass("com/sn/lib/dialog/AlertDialog", "show", "()V", "android/widget/Toast")) {
                VdsAgent.showToast((Toast) (Object) shownDialog);
                handled = true;
            }
            if (!handled && VdsAgent.isRightClass("com/sn/lib/dialog/AlertDialog", "show", "()V", "android/app/TimePickerDialog")) {
                VdsAgent.showDialog((TimePickerDialog) (Object) shownDialog);
                handled = true;
            }
            if (!handled && VdsAgent.isRightClass("com/sn/lib/dialog/AlertDialog", "show", "()V", "android/widget/PopupMenu")) {
                VdsAgent.showPopupMenu((PopupMenu) (Object) shownDialog);
            }

        }
    }

    @Override
    public void onApkDownloadFinished() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3234, new Class[0], void.class).isSupported) {
            return;
        }
        // Ends the loading state by calling hideLoading, the same call that onCacheCleared uses.
        hideLoading();
    }

    @Override
    public void onLogoutComplete() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3235, new Class[0], void.class).isSupported) {
            return;
        }
        // Once logout completes, leaves settings through NavRouter.goHomePlay with false.
        NavRouter.goHomePlay(false);
    }

    @Override
    public void onCacheCleared() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3236, new Class[0], void.class).isSupported) {
            return;
        }
        // View.post runs the body on the UI thread, so hiding the loading state and resetting the
        // size text happen there, whichever thread calls onCacheCleared.
        clearCacheView.post(new Runnable() {
            public ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3242, new Class[0], void.class).isSupported) {
                    return;
                }
                hideLoading();
                clearCacheView.setText(getString(R.string.user_0_M));
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(keyCode), event}, this, changeQuickRedirect, false, 3237,
                new Class[]{int.class, KeyEvent.class}, boolean.class);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        // Only volume-up pressed inside the unlock window is consumed; any other key, or volume-up
        // outside the window, goes to super.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && debugUnlockReady) {
            // Clearing the flag at once means one trigger reveals the layout at most once, and
            // returning true marks the key as handled so super.onKeyDown never sees it.
            debugUnlockReady = false;
            debugLayout.setVisibility(View.VISIBLE);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3238, new Class[0], void.class).isSupported) {
            return;
        }
        // super.onDestroy runs before the dialog is dismissed. The isShowing check skips a dialog
        // that its confirm button has already closed, or one that was never shown.
        super.onDestroy();
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    @Override
    public String getPageName() {
        return "setting";
    }
}
