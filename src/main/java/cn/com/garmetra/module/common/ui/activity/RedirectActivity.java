/*
 * Acts as an invisible trampoline that routes an incoming intent to another page and then finishes
 * itself, both on first creation and on each new intent. A non-empty "navigateTo" extra is passed
 * straight to NavigationUtil. Otherwise a VIEW action's data string becomes the target, and its
 * "scall" query parameter is stored in the page proxy's extra info under "hb_call_url". On either
 * route it then registers that key and dispatches an "appear" event, so the value is already in
 * place when the exposure is reported.
 */
package cn.com.garmetra.module.common.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.garmetra.lib.base.ui.BaseBiuBiuActivity;
import cn.com.garmetra.lib.base.util.NavigationUtil;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sina.news.event.creator.proxy.EventProxyHelper;
import com.sn.lib.mvp.AbsPresenter;
import com.sn.lib.mvp.MvpView;
import com.sn.lib.utils.LogUtils;

import java.util.Map;

/**
 * 用于处理hb和系统协定的跳转
 */
public class RedirectActivity extends BaseBiuBiuActivity {

    /**
     * Robust patch slot read by the PatchProxy.proxy calls below; when a loaded patch reports
     * isSupported, the patch's result replaces the method body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    private String tag = "RedirectActivity";

    /**
     * No model, presenter or layout is supplied, because the activity shows nothing and only
     * redirects before finishing.
     */
    @Override
    public MvpView createModel() {
        return null;
    }

    @Override
    public AbsPresenter createPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void initData(Intent intent) {
    }

    @Override
    public void initToolbar(Toolbar toolbar, TextView leftView, TextView rightView) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Patch hook: if a patch handles onCreate, neither super.onCreate nor the redirect runs
        // here.
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 1318, new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onCreate(savedInstanceState);
        // Routes the launch intent; handleRedirect ends with finish(), so the activity does not
        // stay on screen unless a patch takes over.
        handleRedirect(getIntent());
    }

    @Override
    public void initView(View contentView) {
    }

    @Override
    @Instrumented
    public void onNewIntent(Intent intent) {
        // The analytics callback runs before the patch check, so it sees every new intent even
        // when a patch replaces the rest.
        VdsAgent.onNewIntent(this, intent);
        if (PatchProxy.proxy(new Object[]{intent}, this, changeQuickRedirect, false, 1319, new Class[]{Intent.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onNewIntent(intent);
        // Routes the fresh intent passed in, not getIntent(), which would still hold the earlier
        // launch data.
        handleRedirect(intent);
    }

    @Override
    public String getPageName() {
        return "redirect";
    }

    private void handleRedirect(Intent intent) {
        if (PatchProxy.proxy(new Object[]{intent}, this, changeQuickRedirect, false, 1320, new Class[]{Intent.class}, Void.TYPE).isSupported) {
            return;
        }
        // A null intent skips both navigation and the exposure event, but the activity still
        // finishes.
        if (intent != null) {
            String navigateTo = intent.getStringExtra("navigateTo");

            // 协定跳转
            if (!TextUtils.isEmpty(navigateTo)) {
                // The agreed-route path hands the string over unchanged and stores no hb_call_url.
                NavigationUtil.navigateTo(navigateTo);
            } else { // 系统跳转
                handleViewAction(intent);
            }
            // 上报页面曝光
            EventProxyHelper.addExtraKey(this, "hb_call_url");
            // Runs after either branch, so on the VIEW path hb_call_url has already been written
            // into the proxy's extra info before "appear" is dispatched.
            getProxy().dispatchEvent("appear");
        }

        // Reached on every path, including a null intent, so the redirect screen always closes.
        finish();
    }

    /**
     * 处理系统schema
     * @param intent
     */
    private void handleViewAction(Intent intent) {
        if (PatchProxy.proxy(new Object[]{intent}, this, changeQuickRedirect, false, 1321, new Class[]{Intent.class}, Void.TYPE).isSupported) {
            return;
        }
        // Other actions are only logged; nothing navigates, though handleRedirect still reports
        // the exposure and finishes.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            String dataString = intent.getDataString();

            LogUtils.log(tag, "dataString: " + dataString);

            // An empty data string returns before the URI lookup, so no hb_call_url is stored.
            if (TextUtils.isEmpty(dataString)) {
                return;
            }

            NavigationUtil.navigateTo(dataString);

            Uri uri = intent.getData();
            if (uri == null) {
                return;
            }
            // getQueryParameter gives null when "scall" is absent, and that null is still put into
            // the map.
            String scall = uri.getQueryParameter("scall");
            getExtraInfo().put("hb_call_url", scall);

        } else {
            LogUtils.log(tag, "it is not action view");
        }
    }

    private Map<String, Object> getExtraInfo() {
        PatchProxyResult localPatchProxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1322, new Class[0], Map.class);
        if (localPatchProxyResult.isSupported) {
            return (Map)localPatchProxyResult.result;
        }
        // Returns the proxy's extra-info map, which handleViewAction writes into.
        return getProxy().getExtraInfo();
    }
}
