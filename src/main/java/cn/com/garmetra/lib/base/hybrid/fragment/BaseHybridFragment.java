/*
 * Hosts a hybrid web page in a WebView, driven by a HybridPageController built in initData.
 * initView adds to the user agent. initData reads the page parameters, attaches plugins, registers
 * this fragment as the controller's state, WebView and zip listener, then calls load with the news
 * id. The controller's state codes reach handleStateAction, which switches between loading, error
 * and reload. When the page reports ready, a "hb.core.ready" call carries the page parameters and
 * a "hb.core.onShow" call follows. onResume and onPause tell the controller and the page about
 * visibility, sharing showAction and fromApp. JS bridge requests open alerts, share sheets, native
 * routes and further hybrid pages.
 */
package cn.com.garmetra.lib.base.hybrid.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import cn.com.garmetra.lib.base.R;
import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.hybrid.HybridUtils;
import cn.com.garmetra.lib.base.hybrid.bean.HBManifestConfigBean;
import cn.com.garmetra.lib.base.hybrid.bean.HybridPageParams;
import cn.com.garmetra.lib.base.hybrid.bean.ZipResData;
import cn.com.garmetra.lib.base.hybrid.presenter.BaseHybridPresenter;
import cn.com.garmetra.lib.base.hybrid.support.HybridConfigLoader;
import cn.com.garmetra.lib.base.hybrid.support.PluginManager;
import cn.com.garmetra.lib.base.hybrid.util.ZipResOpener;
import cn.com.garmetra.lib.base.hybrid.view.BusinessView;
import cn.com.garmetra.lib.base.hybrid.bridge.HybridCallback;
import cn.com.garmetra.lib.base.hybrid.widget.HybridWebView;
import cn.com.garmetra.lib.base.mvp.BaseBiuBiuPresenter;
import cn.com.garmetra.lib.base.ui.BaseBiuBiuFragment;
import cn.com.garmetra.lib.base.util.NavRouter;
import cn.com.garmetra.lib.base.util.NavigationUtil;
import cn.com.garmetra.lib.config.device.UserAgent;

import com.google.gson.Gson;
import com.sina.hybridlib.HybridPageController;
import com.sina.hybridlib.PluginManifestListener;
import com.sina.hybridlib.StringListener;
import com.sina.hybridlib.ZipResListener;
import com.sina.hybridlib.bean.IZipRes;
import com.sina.hybridlib.bean.JsCallBackData;
import com.sina.hybridlib.bean.PluginManifestModel;
import com.sina.news.jsbridge.JsBridgeCallback;
import com.sina.news.jsbridge.JsBridgeListener;
import com.sn.lib.dialog.AlertDialog;
import com.sn.lib.mvp.AbsPresenter;
import com.sn.lib.mvp.MvpView;
import com.sn.lib.utils.GsonUtils;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.ScreenUtils;
import com.sn.lib.widgets.emptyview.RefreshCallback;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BaseHybridFragment<T extends BaseBiuBiuPresenter> extends BaseBiuBiuFragment<T>
        implements BusinessView, HybridCallback, PluginManifestListener, ZipResListener, JsBridgeListener {

    /**
     * Set in initView; afterInitView throws if it is still null. sendReadyEvent, sendShowEvent,
     * invokeNative and onJsAction use it without a null check, so they rely on the layout holding
     * R.id.web_view.
     */
    protected HybridWebView webView;

    /**
     * Created and attached in initData; detached and set to null in onDestroy.
     */
    protected PluginManager pageManager;

    /**
     * Stays null until initData runs, which is why the lifecycle methods and reloadPage check it
     * first.
     */
    protected HybridPageController bridge;

    /**
     * Parsed in initData before getLink is called, because getLink reads it with no null check.
     */
    protected HybridPageParams pageParams;

    protected HBManifestConfigBean manifestConfig;

    /**
     * Taken from the manifest's display block; when false, the WebView text size is forced to
     * NORMAL.
     */
    protected boolean adjustFontSize;

    /**
     * Written in onResume from fromApp and sent as the "action" value of the onShow event.
     */
    private String showAction = "page";

    /**
     * Cleared in onViewCreated and after each read in onResume, so only a resume that directly
     * follows setting it to true reports "app".
     */
    protected volatile boolean fromApp = false;

    @Override
    public AbsPresenter providePresenter() {
        return createPresenter();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true only when the WebView consumed the back press by going back in its history;
        // false leaves the key to the host.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * When true, initData reads the fragment arguments in place of the activity intent.
     */
    public boolean useEmptyArgs() {
        return false;
    }

    /**
     * Passed unchanged to the controller builder's setLoadMode.
     */
    public int getEmptyMode() {
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.base_hybrid_fragment;
    }

    @Override
    public String getPageName() {
        return "hybrid";
    }

    @Override
    public void onNetworkChanged() {

    }

    @Override
    public void initView(View view) {
        webView = view.findViewById(R.id.web_view);

        // 初始化UA
        WebSettings settings = webView.getSettings();
        // Joins the existing user agent, the app user agent and a hybrid tag with "; ". The
        // literal pieces "hybrid_" + "_" give a double underscore, so a version of 5 yields
        // "hybrid__5".
        String userAgent = String.format("%s; %s; %s", settings.getUserAgentString(), UserAgent.getUserAgent(),
                "hybrid_" + "_" + PluginManager.version);
        settings.setUserAgentString(userAgent);
    }

    @Override
    public void afterInitView(View view) {
        super.afterInitView(view);

        // Fails fast if the layout lacks the web view, before initData passes it to PluginManager
        // and the controller builder.
        if (webView == null) {
            throw new IllegalStateException("Hybrid fragment must have hybridWebView!");
        }
    }

    /**
     * Never returns null. The empty string stands for a missing id, and the result is used as the
     * load key and as the fallback package name.
     */
    public String getNewsId() {
        if (pageParams != null && !TextUtils.isEmpty(pageParams.getNewsId())) {
            return pageParams.getNewsId();
        }
        return "";
    }

    @Override
    public void initData(Intent intent) {
        if (useEmptyArgs()) {
            intent = new Intent();
            // A null argument bundle becomes an empty Bundle, so parsePageParams always gets an
            // intent carrying extras.
            intent.putExtras(getArguments() == null ? new Bundle() : getArguments());
        }

        // Must come first, because getLink in the builder chain reads pageParams.
        pageParams = HybridUtils.parsePageParams(intent);
        pageManager = new PluginManager(this, webView);
        pageManager.attachPlugins();

        HybridPageController.Builder builder = new HybridPageController.Builder()
                .setContext(AppContext.getContext()).setWebView(webView).setUrl(getLink())
                .setLoadMode(getEmptyMode());

        // All listeners are registered here, before load is called below, so early controller
        // callbacks reach this fragment.
        bridge = builder.build();
        bridge.setStateListener(this);
        bridge.setWebViewListener(this);
        bridge.setZipListener(this);
        bridge.setPackageListener(new StringListener() {
            @Override
            public void onResult(String result) {
                // The controller's package string is passed unchanged to the config loader's
                // download.
                HybridConfigLoader.downloadPackage(result);
            }
        });

        setRefreshCallback(new RefreshCallback() {
            @Override
            public void onRefresh(int type) {
                // State 2 shows the loading view at once; the reload then reports new states
                // through onProgressChanged.
                handleStateAction(2);
                bridge.reload();
            }
        });

        // The loading view stays up until a state callback replaces it.
        showLoading();
        bridge.load(getNewsId());
    }

    public String getLink() {
        return pageParams.getLink();
    }

    @Override
    public void onManifestLoaded(PluginManifestModel manifestModel) {
        if (manifestModel != null) {
            // Round-trips the display object through JSON to convert it into the typed config
            // bean.
            manifestConfig = GsonUtils.fromJson(GsonUtils.toJson(manifestModel.display), HBManifestConfigBean.class);
            if (manifestConfig != null) {
                adjustFontSize = manifestConfig.isAndroidAdjustFontSize();
                // Without font adjustment the text size is pinned to NORMAL; a null manifest gets
                // the same treatment in the else branch.
                if (!adjustFontSize && webView != null && webView.getSettings() != null) {
                    webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
                }
            }
        } else if (webView != null && webView.getSettings() != null) {
            webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads fromApp once and clears it, so the next resume reports "page" unless the flag is
        // set again.
        if (fromApp) {
            showAction = "app";
        } else {
            showAction = "page";
        }
        fromApp = false;

        if (bridge != null) {
            bridge.notifyLoadStart();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (webView != null) {
            // The page is told it is hidden before the controller's load end is notified; no reply
            // is expected.
            webView.callHandler("hb.core.onHide", "", null);
        }

        if (bridge != null) {
            bridge.notifyLoadEnd();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bridge != null) {
            // The controller is destroyed first, then plugins are detached and any open alert
            // dismissed.
            bridge.destroy();
        }

        if (pageManager != null) {
            pageManager.detachPlugins();
            pageManager = null;
        }
        dismissAlert();
    }

    public T createPresenter() {
        // Unchecked cast; a subclass whose T is a different presenter type must override this
        // method.
        return (T) new BaseHybridPresenter();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fromApp = false;
    }

    @Override
    public MvpView createLoader() {
        return null;
    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public boolean isCacheEnabled() {
        return true;
    }

    @Override
    public void onEmptyClick() {

    }


    @Override
    public void onProgressChanged(int oldHybridState, int newHybridState) {
        // Only the new state matters; the old state is ignored.
        handleStateAction(newHybridState);
    }

    @Override
    public void onTitleChanged(String title) {

    }

    @Override
    public void onUrlChanged(String url) {

    }

    @Override
    public void onPageReady() {
        sendReadyEvent();
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {

    }

    @Override
    public void onReceivedError(WebView webView, int i, String s, String s1) {

    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        if (!TextUtils.isEmpty(url) && url.endsWith("#close")) {

        }

        // 页面加载完成时，按状态呈现当前页面
        if (bridge != null) {
            // Applies whatever state the controller holds once a page finishes, so a missed
            // progress callback still updates the view.
            handleStateAction(bridge.getState());
        }
    }

    @Override
    public void onJsMessage(String s, String s1, String s2, String s3, String s4) {

    }

    @Override
    public void onJsEvent(String s, String s1, String s2, String s3, String s4) {

    }

    /**
     * Shows the page again as the controller's current state says; the page is not loaded anew.
     */
    public void reloadPage() {
        if (bridge != null) {
            handleStateAction(bridge.getState());
        }
    }

    // 按页面状态码切换错误/重试/加载视图
    public void handleStateAction(int state) {
        // Codes 0, 4 and 6 show the error view, 1 reloads, and 2 and 7 show loading. Any other
        // code, such as 3 or 5, leaves the view unchanged.
        switch (state) {
            case 0:
                showError("");
                break;
            case 1:
                reload();
                break;
            case 2:
                showLoading();
                break;
            case 4:
                showError("");
                break;
            case 6:
                showError("");
                break;
            case 7:
                showLoading();
                break;
            default:
                break;
        }
    }

    @Override
    public void onZipResLoaded(IZipRes data) {
        // isInstance is false for null, so a null resource is not logged.
        if (ZipResData.class.isInstance(data)) {
            LogUtils.d(BaseHybridFragment.class.getSimpleName(), (ZipResData) data);
        }
    }

    @Override
    public void onZipResUpdated(IZipRes data) {
        if (ZipResData.class.isInstance(data)) {
            LogUtils.d(BaseHybridFragment.class.getSimpleName(), (ZipResData) data);
        }
    }

    @Override
    public void onZipResFailed(String poolName, String packageName) {
        // Sized for the two keys reported with the "zip lost" event.
        Map<String, Object> msg = new HashMap<>(2);
        msg.put("poolName", poolName);
        msg.put("pkgName", packageName);
        LogUtils.reportEvent("zip lost", msg);
    }

    @Override
    public void onNativeEvent(String name, String params) {

    }

    @Override
    public Object invokeNative(String url) {
        try {
            // The WebView's hash code goes to the router as an identifier. Any exception turns the
            // result into false.
            return NavigationUtil.navigateTo(url, getActivity(), webView.hashCode());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onJsCallback(String methodName, String callbackId) {

    }

    @Override
    public void onJsAction(String title, String content, String iconUrl, String contentUrl, String type, String channelID, boolean status) {
        // Only the "musicDetails" type takes the music share, which also receives the channel,
        // status and WebView hash. Other types use the generic share and drop those three values.
        if ("musicDetails".equals(type)) {
            NavRouter.goShareMusic(title, content, iconUrl, contentUrl, channelID, status, String.valueOf(webView.hashCode()));
        } else {
            NavRouter.shareToOthers(title, content, iconUrl, contentUrl);
        }
    }

    @Override
    public void onDialogResult(String result) {
        // "0" confirms exit and "1" disables pull-to-refresh; any other result is ignored.
        if ("0".equals(result)) {
            confirmExit();
        } else if ("1".equals(result)) {
            setRefreshEnabled(false);
        }
    }

    @Override
    public void handleShowAlert(String argsJson, JsBridgeCallback jsCallback) {
        try {
            JSONObject json = new JSONObject(argsJson);
            // A missing "title" throws JSONException, and a title that is not a string throws
            // ClassCastException. Either way the catch answers the page with code "1" and empty
            // data. If showAlertDialog returns early, the callback is never called.
            showAlertDialog((String) json.get("title"), jsCallback);
        } catch (Exception e) {
            e.printStackTrace();
            respondWith("", jsCallback);
        }
    }

    @Override
    public boolean openHybridPage(Map<String, Object> msg) {
        String path = (String) msg.get("path");
        String preFetchUrl = (String) msg.get("preFetchUrl");
        String pkgName = (String) msg.get("pkgName");
        String onlineUrl = (String) msg.get("onlinePath");
        // Unchecked casts: the bridge message must carry maps under "display" and "message", or be
        // missing them.
        Map<String, Object> display = (Map<String, Object>) msg.get("display");
        Map<String, Object> message = (Map<String, Object>) msg.get("message");

        if (TextUtils.isEmpty(pkgName)) {
            // With no package name, the current page's news id is used as the package.
            pkgName = getNewsId();
        }

        return ZipResOpener.openZipResource(getContext(), pkgName, path, preFetchUrl, GsonUtils.toJson(display), GsonUtils.toJson(message), onlineUrl);
    }

    @Override
    public void onRetry() {
        reload();
    }

    @Override
    public void goBack() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    public void sendReadyEvent() {
        Map<String, Object> params = new HashMap<>();

        try {
            // Normalizes a null news id to "" so "pageId" is never sent as null.
            pageParams.setNewsId((pageParams.getNewsId() == null) ? "" : pageParams.getNewsId());
            params.put("pageId", pageParams.getNewsId());
            params.put("statusBarHeight", ScreenUtils.getStatusBarHeight());

            // 如果有message则将其中的参数直接传给js
            if (!TextUtils.isEmpty(pageParams.getMessage())) {
                // Message entries are copied into the ready payload and can overwrite "pageId" or
                // "statusBarHeight". For example, {"pageId":"x","a":""} replaces pageId with "x"
                // and skips "a" because its value is empty.
                Map<String, Object> messageMap = GsonUtils.fromJson(pageParams.getMessage(), Map.class);
                if (messageMap != null && !messageMap.isEmpty()) {
                    for (Map.Entry<String, Object> obj : messageMap.entrySet()) {
                        if (obj == null) {
                            continue;
                        }

                        String key = obj.getKey();
                        Object value = obj.getValue();
                        if (!TextUtils.isEmpty(key) && value != null && !"".equals(value)) {
                            params.put(key, value);
                        }
                    }
                }
            }

            // A subclass hook that can add or change keys before the payload is serialized.
            onPageParams(params);
        } catch (Exception e) {
            // On a failure while merging, the ready event is still sent with whatever keys were
            // added before the exception.
            e.printStackTrace();
        }

        String json = HybridUtils.buildResponse(params);
        webView.callHandler("hb.core.ready", json, new JsBridgeCallback() {
            @Override
            public void onResult(String s) {

            }
        });

        // The show event always follows the ready event, carrying the showAction set by the last
        // onResume.
        sendShowEvent();
    }

    public void onPageParams(Map<String, Object> params) {

    }

    private void sendShowEvent() {
        Map<String, Object> params = new HashMap<>(1);
        params.put("action", showAction);

        String json = HybridUtils.buildResponse(params);
        webView.callHandler("hb.core.onShow", json, new JsBridgeCallback() {
            @Override
            public void onResult(String s) {

            }
        });
    }


    private void respondWith(Object data, JsBridgeCallback callback) {
        // Code "1" marks a failed call; handleShowAlert's catch passes "" as the data.
        callback.onResult(buildCallbackJson(data, "1"));
    }


    @Override
    public void onFailed(String errorMsg) {

    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String s) {
        return null;
    }

    private AlertDialog alertDialog;

    /**
     * Safe to call when no alert was ever created; any exception from the dialog is caught and
     * printed.
     */
    private void dismissAlert() {
        try {
            if (alertDialog == null) {
                return;
            }

            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showAlertDialog(String title, JsBridgeCallback callback) {
        try {
            // No dialog is shown for a missing or finishing activity, and the JS callback gets no
            // answer then.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            alertDialog = new AlertDialog(getContext())
                    .setDialogTitle(title)
                    .setConfirmText(getContext().getString(R.string.common_confirm))
                    .setCancelText(getContext().getString(R.string.common_cancel))
                    .setConfirmCallback(new AlertDialog.ActionListener() {
                        @Override
                        public void onAction(AlertDialog dialog) {
                            // Confirm replies with code "0" and {"confirm":true}; cancel below
                            // sends the same shape with false.
                            alertDialog.dismiss();

                            JsCallBackData response = new JsCallBackData("0");
                            Map<String, Object> data = new HashMap<>(1);
                            data.put("confirm", true);
                            response.data = data;

                            Gson gson = new Gson();
                            String resultValue = gson.toJson(response);

                            callback.onResult(resultValue);
                        }
                    })
                    .setCancelCallback(new AlertDialog.ActionListener() {
                        @Override
                        public void onAction(AlertDialog dialog) {
                            alertDialog.dismiss();
                            JsCallBackData response = new JsCallBackData("0");
                            Map<String, Object> data = new HashMap<>(1);
                            data.put("confirm", false);
                            response.data = data;

                            Gson gson = new Gson();
                            String result = gson.toJson(response);

                            callback.onResult(result);
                        }
                    });

            // Ties the dialog to the WebView and tags it "alert_dialog".
            alertDialog.setOwner(webView);
            alertDialog.setEventTag("alert_dialog");
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps any payload in a JsCallBackData with the given code, serialized with GsonUtils.
     */
    private String buildCallbackJson(Object data, String code) {
        JsCallBackData response = new JsCallBackData(code);
        response.data = data;
        return GsonUtils.toJson(response);
    }
}
