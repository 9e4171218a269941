/*
 * Shows a single web page inside the app, titled in the toolbar. handleIntent reads the "url" and
 * "title" extras, enables JavaScript, attaches view and chrome clients and starts the load. The
 * web view stays invisible until a page finishes, while a progress bar tracks loading until it
 * reaches 100. VdsAgent hooks are told about the chrome client and the load, and onDestroy
 * detaches and destroys the web view.
 */
package cn.com.garmetra.module.common.ui.activity;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.com.garmetra.lib.base.ui.BaseBiuBiuActivity;
import cn.com.garmetra.module.common.R;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.growingio.android.sdk.agent.VdsAgent;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.sn.lib.mvp.AbsPresenter;
import com.sn.lib.mvp.MvpView;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.widgets.base.view.SNProgressBar;
import com.sn.lib.widgets.base.view.SNWebView;

@Route(path = "/common/innerBrowser.pg")
public class InnerBrowserActivity extends BaseBiuBiuActivity {

    public static ChangeQuickRedirect patchRedirect;
    private SNWebView webView;
    private SNProgressBar progressBar;
    /**
     * Filled from the intent in handleIntent; configureToolbar shows whatever this field holds
     * when it runs, which is null before handleIntent.
     */
    private String title;
    private String url;

    @Override
    public int getLayoutId() {
        return R.layout.activity_inner_browser;
    }

    @Override
    public void initView(View contentView) {
        if (PatchProxy.proxy(new Object[]{contentView}, this, patchRedirect, false, 1312,
                new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        webView = contentView.findViewById(R.id.web_view);
        progressBar = contentView.findViewById(R.id.pb_common_webView_progress);
    }

    @Override
    public void configureToolbar(Toolbar toolbar, TextView tvTitle, TextView tvSubTitle) {
        if (PatchProxy.proxy(new Object[]{toolbar, tvTitle, tvSubTitle}, this, patchRedirect, false, 1313,
                new Class[]{Toolbar.class, TextView.class, TextView.class}, Void.TYPE).isSupported) {
            return;
        }
        tvTitle.setText(title);
    }

    @Override
    public void handleIntent(Intent intent) {
        if (PatchProxy.proxy(new Object[]{intent}, this, patchRedirect, false, 1314,
                new Class[]{Intent.class}, Void.TYPE).isSupported) {
            return;
        }
        // Either extra may be absent, which leaves url or title null.
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");

        WebSettings webSettings = webView.getSettings();
        // 支持js
        webSettings.setJavaScriptEnabled(true);

        // Stays hidden until onPageFinished makes it visible; each later finished load sets it
        // visible again.
        webView.setVisibility(View.INVISIBLE);
        webView.setWebViewClient(new WebViewClient() {
            public static ChangeQuickRedirect patchRedirect;


            @Override
            public void onPageFinished(WebView webView, String url) {
                if (PatchProxy.proxy(new Object[]{webView, url}, this, patchRedirect, false, 1316,
                        new Class[]{WebView.class, String.class}, Void.TYPE).isSupported) {
                    return;
                }
                super.onPageFinished(webView, url);
                // The parameter shadows the field of the same name, so the outer field is named
                // explicitly.
                InnerBrowserActivity.this.webView.setVisibility(View.VISIBLE);
            }
        });
        // Drops focus and any find-in-page highlights before the load starts.
        webView.clearFocus();
        webView.clearMatches();
        WebChromeClient webChromeClient = null;
        webView.setWebChromeClient(webChromeClient = new WebChromeClient() {
            public static ChangeQuickRedirect patchRedirect;

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The start and end analytics hooks bracket the body on both the patched return
                // path and the normal one.
                VdsAgent.onProgressChangedStart(view,newProgress);
                if (PatchProxy.proxy(new Object[]{view, new Integer(newProgress)}, this, patchRedirect, false, 1317,
                        new Class[]{WebView.class, int.class}, Void.TYPE).isSupported) {
                    VdsAgent.onProgressChangedEnd(view,newProgress);
                    return;
                }
                // At 100 the bar is hidden; any lower value shows it with that value, so a new
                // load brings it back.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                VdsAgent.onProgressChangedEnd(view,newProgress);
            }

        });
        // The same chrome client is also handed to VdsAgent, but only when its class check for
        // SNWebView succeeds.
        if (VdsAgent.isRightClass("com/sn/lib/widgets/base/view/SNWebView", "setWebChromeClient",
                "(Landroid/webkit/WebChromeClient;)V", "android/webkit/WebView")) {
            VdsAgent.setWebChromeClient(webView, webChromeClient);
        }
        webView.loadUrl(url);
        // After the load starts, VdsAgent is told about it if SNWebView passes either of the two
        // class checks.
        if (VdsAgent.isRightClass("com/sn/lib/widgets/base/view/SNWebView", "loadUrl", "(Ljava/lang/String;)V",
                "android/webkit/WebView")) {
            VdsAgent.loadUrl((View) webView, url);
        } else if (VdsAgent.isRightClass("com/sn/lib/widgets/base/view/SNWebView", "loadUrl",
                "(Ljava/lang/String;)V", "com/tencent/smtt/sdk/WebView")) {
            VdsAgent.loadUrl((View) webView, url);
        }
    }

    @Override
    public void onDestroy() {
        if (PatchProxy.proxy(new Object[]{}, this, patchRedirect, false, 1315,
                new Class[]{}, Void.TYPE).isSupported) {
            return;
        }
        super.onDestroy();
        // Base teardown runs first. The web view is then removed from its parent and destroyed,
        // both only when it still has a parent, and any exception is logged rather than thrown.
        try {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
                webView.destroy();
            }
        } catch (Exception e) {
            LogUtils.print(e);
        }

    }

    @Override
    public AbsPresenter getPresenter() {
        // No presenter is used; the page is driven only by the web view.
        return null;
    }

    @Override
    public MvpView getMvpView() {
        return this;
    }

    @Override
    public boolean isToolbarVisible() {
        // The toolbar is kept visible because it carries the page title.
        return true;
    }

    @Override
    public String getPageName() {
        return "inner_browser";
    }
}
