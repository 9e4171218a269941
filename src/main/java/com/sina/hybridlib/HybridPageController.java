package com.sina.hybridlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.growingio.android.sdk.agent.VdsAgent;
import com.sina.hybridlib.bean.HybridZipEvent;
import com.sina.hybridlib.bean.IZipRes;
import com.sina.hybridlib.bean.PluginManifestModel;
import com.sina.hybridlib.handler.BaseHandler;
import com.sina.hybridlib.handler.StorageHandler;
import com.sina.hybridlib.hybridmarker.HybridMarker;
import com.sina.hybridlib.manager.HybridFileManager;
import com.sina.hybridlib.util.FileUtils;
import com.sina.hybridlib.util.JsonUtils;
import com.sina.hybridlib.util.ManifestParser;
import com.sina.hybridlib.util.PrefsUtils;
import com.sina.news.jsbridge.BridgeWebView;
import com.sina.news.jsbridge.JsBridgeCallback;
import com.sina.news.jsbridge.JsBridgeListener;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.util.AsyncExecutor;

public class HybridPageController implements JsBridgeListener {

    /**
     * Set by bindWebView and nulled by destroy, so the methods below check it for null before each
     * use.
     */
    protected volatile BridgeWebView webView;

    private JsBridgeListener webViewListener; // 外部为扩展 BridgeWebView 设置的回调
    private ZipResListener zipListener; // 离线包资源加载的相关回调
    private PluginManifestListener stateListener; // 外部为更新 manifest 文件 和 页面状态更新 设置的回调
    private StringListener pkgListener; // 外部为更新离线包及页面状态的更新 设置的回调
    private HybridEventListener statusListener; // 内部使用的状态回调

    /**
     * Scripts waiting for the bridge. onJsBridgeReady runs them and then sets this list to null,
     * and reload creates a new one.
     */
    private List<PendingScript> pendingScripts = new ArrayList<PendingScript>();
    /**
     * Handlers registered through addTask. Every access locks on the list itself, and destroy
     * detaches and clears them.
     */
    private List<BaseHandler> pendingTasks;

    private int loadMode = 2; //加载模式，默认使用在线资源
    private IZipRes zipRes; //离线包资源信息
    private Context context;
    private PluginManifestModel manifest;

    private String pkgName;
    private String indexPath;
    private String url;
    /**
     * Fallback for http(s) requests that webViewListener leaves unanswered.
     */
    private ImageResourceInterceptor resourceLoader = new ImageResourceInterceptor();
    private int state = 0; //记录当前页面状态
    private boolean started = false;

    public static final class Builder {
        private BridgeWebView webView;
        private String url;
        private Context context;
        private int loadMode = 2;

        public Builder() {
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setLoadMode(int loadMode) {
            this.loadMode = loadMode;
            return this;
        }

        public Builder setWebView(BridgeWebView webView) {
            this.webView = webView;
            return this;
        }

        /**
         * url and loadMode are left as they were, so a reused builder carries them into its next
         * build.
         */
        public void reset() {
            this.webView = null;
            this.context = null;
        }

        public HybridPageController build() {
            if (this.webView == null || this.context == null) {
                // Only webView and context are checked. An unset loadMode passes the online
                // default of 2.
                throw new NullPointerException("please init params hybridWebView and context, use methods setHybridWebView(hybridWebView) and setContext(context) before build()");
            }

            return new HybridPageController(this);
        }
    }

    /**
     * pendingTasks must exist before init, because init calls addTask, which locks on that list.
     * Only the application context is kept, not the context given to the builder.
     */
    protected HybridPageController(Builder builder) {
        url = builder.url;
        this.setLoadMode(builder.loadMode);
        context = builder.context.getApplicationContext();
        pendingTasks = new ArrayList<BaseHandler>(8);

        init(builder.webView);
        // Clears the builder's references. The same builder needs a WebView and a context again
        // before build().
        builder.reset();
    }

    /**
     * Tells statusListener.onPause the current package name; nothing happens when no
     * statusListener is set.
     */
    public void notifyLoadStart() {
        if (null != statusListener) {
            statusListener.onPause(pkgName);
        }
    }

    public void notifyLoadEnd() {
        if (null != statusListener) {
            statusListener.onResume(pkgName);
        }
    }

    /**
     * EventBus unregistration and statusListener.onError run outside the try. A failure inside the
     * try is printed, and the rest of that try is skipped, including clearing context and
     * detaching tasks.
     */
    public void destroy() {
        EventBus.getDefault().unregister(this);
        if (null != statusListener) {
            statusListener.onError(pkgName);
            statusListener = null;
        }
        webViewListener = null;
        stateListener = null;
        pkgListener = null;

        try {
            if (null != webView) {
                if (null != webView.getParent() && webView.getParent() instanceof ViewGroup) {
                    ViewGroup parent = (ViewGroup) webView.getParent();
                    parent.removeView(webView);
                }

                webView.stopLoading();
                webView.release();

                try {
                    String url = "about:blank";
                    BridgeWebView _webView = webView;
                    // Replaces the page with an empty document before the web view is destroyed.
                    // The inner try keeps a failure here from skipping the teardown steps that
                    // follow.
                    _webView.loadDataWithBaseURL(url, "<html></html>", "text/html", "UTF-8", null);
                    boolean tracked = false;
                    // VdsAgent is told about the same load at most once, because the second class
                    // check runs only when the first did not match.
                    if (VdsAgent.isRightClass("com/sina/news/jsbridge/BridgeWebView", "loadDataWithBaseURL",
                            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V",
                            "android/webkit/WebView")) {
                        VdsAgent.loadDataWithBaseURL(_webView, url, "<html></html>", "text/html", "UTF-8", null);
                        tracked = true;
                    }
                    if (!tracked && VdsAgent.isRightClass("com/sina/news/jsbridge/BridgeWebView", "loadDataWithBaseURL",
                            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V",
                            "com/tencent/smtt/sdk/WebView")) {
                        VdsAgent.loadDataWithBaseURL(_webView, url, "<html></html>", "text/html", "UTF-8", null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                webView.removeAllViews();
                webView.onPause();
                webView.destroyDrawingCache();
                webView.destroy();
                webView = null;
            }

            context = null;

            // Detaching happens under the same lock that addTask uses, so no handler can be added
            // between detach and clear.
            synchronized (pendingTasks) {
                for (BaseHandler task : pendingTasks) {
                    if (null != task) {
                        task.detach();
                    }
                }
                pendingTasks.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getState() {
        return state;
    }

    /**
     * A null handler is ignored. A non-null one is attached to marker (which may be null, as in
     * init) and kept for destroy to detach.
     */
    public void addTask(BaseHandler handler, HybridMarker marker) {
        synchronized (pendingTasks) {
            if (null != handler) {
                handler.attach(marker);
                pendingTasks.add(handler);
            }
        }
    }

    /**
     * 重载页面的内容
     */
    public void reload() {
        // Does nothing while state is 2 (set at construction) or 7 (set by an earlier reload until
        // another state is set). Every other case ends in state 7.
        if (state != 2 && state != 7) {

            // State 4 follows a failed package read or download. Instead of reloading the web
            // view, this branch deletes the package directory when zipRes is set and reports
            // through notifyError.
            if (state == 4) {
                if (zipRes != null) {
                    // The deletion runs on an EventBus AsyncExecutor thread, so in this branch
                    // notifyError, and with it pkgListener.onResult, is called off the main
                    // thread.
                    AsyncExecutor.create().execute(new AsyncExecutor.RunnableEx() {
                        @Override
                        public void run() {
                            FileUtils.deleteFile(HybridFileManager.getInstance().getPackagePath(zipRes.getPkgName()));
                            try {
                                notifyError();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    notifyError();
                }
            } else {
                if (null != webView) {
                    webView.reload();
                    if (pendingScripts != null) {
                        pendingScripts.clear();
                    }
                    // Restores a non-null list after onJsBridgeReady may have set it to null.
                    pendingScripts = new ArrayList<PendingScript>();
                    notifyUrlChanged("");
                }
            }

            setState(7);
        }
    }

    /**
     * 设置页面的加载状态
     *
     * @param state 加载状态
     */
    private void setState(int state) {
        // Every change made through here reports the old and new values to stateListener.
        // onPageFinished and onReceivedError assign state directly and report nothing.
        int oldState = this.state;
        this.state = state;

        if (null != stateListener) {
            stateListener.onProgressChanged(oldState, state);
        }
    }

    /**
     * Passes url to stateListener.onFailed. loadByMode and reload call it with an empty string
     * before each load.
     */
    private void notifyUrlChanged(String url) {
        if (null != stateListener) {
            stateListener.onFailed(url);
        }
    }

    /**
     * 设置页面加载模式
     *
     * @param mode 页面加载模式，1 为离线包，2 为在线地址
     */
    public void setLoadMode(int mode) {
        this.loadMode = mode;
    }


    /**
     * 通过包名进行离线包的加载
     *
     * @param pkg 离线包名
     */
    public void load(String pkg) {
        loadPackage(null, pkg);
    }


    /**
     * 加载页面
     *
     * @param pool    对应的zip包池子
     * @param pkgName 对应的zip包名
     */
    public void loadPackage(String pool, String pkgName) {
        // Asking again for the package already shown returns without reloading. A null pkgName
        // never matches, so it falls through to loadByMode, which then only calls
        // statusListener.onStart.
        if (null != pkgName && pkgName.equals(this.pkgName)) {
            return;
        }

        this.pkgName = pkgName;
        // Without an explicit pool, the pool comes from HybridFileManager. For example,
        // load("demo") passes a null pool, so indexPath becomes getPoolName("demo").
        this.indexPath = TextUtils.isEmpty(pool) ? HybridFileManager.getInstance().getPoolName(pkgName) : pool;
        loadByMode();
    }

    /**
     * 根据加载模式加载页面
     */
    private void loadByMode() {

        // An empty or null pkgName ends here after statusListener.onStart, with no state change
        // and no load.
        if (TextUtils.isEmpty(pkgName)) {
            if (statusListener != null) {
                statusListener.onStart();
            }
            return;
        }

        notifyUrlChanged("");
        // Modes other than 1 and 2 load nothing; only the notifyUrlChanged call above takes
        // effect.
        switch (loadMode) {
            case 1: //离线模式，从离线包地址读取 html 内容
                // isValidPkg rejects only the literal name "nopkg", which sets state 0 without
                // loading.
                if (isValidPkg()) {
                    // The package record is a JSON string stored under indexPath and pkgName. An
                    // empty value reports failure to pkgListener and zipListener without changing
                    // state.
                    final String value = PrefsUtils.getValue(indexPath, pkgName);
                    if (TextUtils.isEmpty(value)) {
                        notifyError();
                        if (zipListener != null) {
                            zipListener.onZipResFailed(indexPath, pkgName);
                        }
                    } else {
                        final String taskPkg = pkgName;
                        // Parsing and file checks run off the main thread on
                        // AsyncTask.THREAD_POOL_EXECUTOR, so several loads can overlap. taskPkg
                        // remembers which package this task serves.
                        new AsyncTask<Void, Void, Integer>() {
                            // Per-task copies, so overlapping loads do not share results.
                            private IZipRes zipRes;
                            private PluginManifestModel manifest;

                            @Override
                            protected Integer doInBackground(Void... params) {
                                // Result 1 means the record has a local index ending in .html that
                                // exists, and its directory yields a manifest with display set.
                                // Result 0 means the index checks pass but the manifest or its
                                // display is null. Result 2 means the record, path, extension or
                                // file check failed; a missing index file, for example, gives 2.
                                zipRes = JsonUtils.fromJson(value, HybridSdkConfig.getZipResClass());

                                if (zipRes != null && !TextUtils.isEmpty(zipRes.getLocalIndexPath())) {
                                    final File indexFile = new File(zipRes.getLocalIndexPath());
                                    if (zipRes.getLocalIndexPath().endsWith(".html")
                                            && indexFile.exists()) {

                                        manifest = ManifestParser.parseManifest(indexFile.getParentFile());

                                        if (manifest != null && manifest.display != null) {
                                            return 1; // success
                                        } else {
                                            return 0;
                                        }
                                    }
                                }

                                return 2; // error
                            }

                            @Override
                            protected void onPostExecute(Integer result) {
                                // A task started for a package other than the current one is
                                // dropped before any field or listener is touched, so a slower
                                // task cannot overwrite a newer package.
                                if (!taskPkg.equals(pkgName)) {
                                    return;
                                }
                                HybridPageController.this.zipRes = zipRes;
                                HybridPageController.this.manifest = manifest;
                                switch (result) {
                                    case 1:
                                        if (stateListener != null) {
                                            stateListener.onManifestLoaded(manifest);
                                        }

                                        if (webView != null) {
                                            BridgeWebView _webView = webView;
                                            String url = "file://" + zipRes.getLocalIndexPath();
                                            _webView.loadUrl(url);
                                            boolean tracked = false;
                                            if (VdsAgent.isRightClass("com/sina/news/jsbridge/BridgeWebView", "loadUrl",
                                                    "(Ljava/lang/String;)V", "android/webkit/WebView")) {
                                                VdsAgent.loadUrl(_webView, url);
                                                tracked = true;
                                            }
                                            if (!tracked && VdsAgent.isRightClass("com/sina/news/jsbridge/BridgeWebView",
                                                    "loadUrl", "(Ljava/lang/String;)V", "com/tencent/smtt/sdk/WebView")) {
                                                VdsAgent.loadUrl(_webView, url);
                                            }
                                        }

                                        if (zipListener != null) {
                                            zipListener.onZipResLoaded(zipRes);
                                        }
                                        break;
                                    case 2:
                                        // In state 4, a later reload deletes the package directory
                                        // (when zipRes is set) and notifies pkgListener instead of
                                        // reloading the page.
                                        setState(4);
                                        if (zipListener != null) {
                                            zipListener.onZipResFailed(indexPath, pkgName);
                                        }
                                        break;
                                    case 0:
                                        // Case 0 opens the page as case 1 does, but first resets
                                        // the text size to NORMAL. The manifest passed to
                                        // onManifestLoaded may be null here.
                                        if (webView != null) {
                                            webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
                                        }
                                        if (stateListener != null) {
                                            stateListener.onManifestLoaded(manifest);
                                        }

                                        if (webView != null) {
                                            BridgeWebView _webView = webView;
                                            String url = "file://" + zipRes.getLocalIndexPath();
                                            _webView.loadUrl(url);
                                            boolean tracked = false;
                                            if (VdsAgent.isRightClass("com/sina/news/jsbridge/BridgeWebView", "loadUrl",
                                                    "(Ljava/lang/String;)V", "android/webkit/WebView")) {
                                                VdsAgent.loadUrl(_webView, url);
                                                tracked = true;
                                            }
                                            if (!tracked && VdsAgent.isRightClass("com/sina/news/jsbridge/BridgeWebView",
                                                    "loadUrl", "(Ljava/lang/String;)V", "com/tencent/smtt/sdk/WebView")) {
                                                VdsAgent.loadUrl(_webView, url);
                                            }
                                        }

                                        if (zipListener != null) {
                                            zipListener.onZipResLoaded(zipRes);
                                        }
                                        break;
                                }

                                super.onPostExecute(result);
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } else {
                    setState(0);
                }
                break;

            case 2: //在线模式，从在线地址读取 html 内容
                loadRemoteUrl();
                break;
        }
    }

    private void bindWebView(BridgeWebView webView) {
        if (null == webView) {
            return;
        }

        this.webView = webView;
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        webView.setJsBridgeListener(this);
    }

    /**
     * Online mode first reports an empty PluginManifestModel, so stateListener gets
     * onManifestLoaded in both modes. With an empty url, nothing loads and state is unchanged.
     */
    private void loadRemoteUrl() {

        // 加载在线资源时，先回调一个空的 manifest
        if (null != stateListener) {
            stateListener.onManifestLoaded(new PluginManifestModel());
        }
        started = true;
        if (!TextUtils.isEmpty(url)) {
            setState(1);
            if (null != webView) {
                BridgeWebView _webView = webView;
                _webView.loadUrl(url);
                // Here tracked starts true and is cleared when the first check fails, which gives
                // the same at-most-once reporting as the other load calls.
                boolean tracked = true;
                if (VdsAgent.isRightClass("com/sina/news/jsbridge/BridgeWebView", "loadUrl", "(Ljava/lang/String;)V",
                        "android/webkit/WebView")) {
                    VdsAgent.loadUrl(_webView, url);
                } else {
                    tracked = false;
                }
                if (!tracked && VdsAgent.isRightClass("com/sina/news/jsbridge/BridgeWebView", "loadUrl",
                        "(Ljava/lang/String;)V", "com/tencent/smtt/sdk/WebView")) {
                    VdsAgent.loadUrl(_webView, url);
                }
            }
        }
    }

    /**
     * 处理离线包下载的异步返回事件
     *
     * @param event 回调 {@link HybridZipEvent}
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HybridZipEvent event) {
        // Events for another package are ignored. When no package is set yet, every event is
        // handled.
        if (null != pkgName && !pkgName.equals(event.getZipRes().getPkgName())) {
            return;
        }

        // Only a successful download of a valid package in offline mode reloads the page. Every
        // other event that reaches this point, including any in online mode, sets state 4 and
        // calls statusListener.onProgress.
        if (loadMode == 1
                && isValidPkg() && event.isSucceed()) {
            IZipRes _zipRes = event.getZipRes();
            if (_zipRes != null
                    && !TextUtils.isEmpty(_zipRes.getLocalIndexPath())
                    && new File(_zipRes.getLocalIndexPath()).exists()) {

                // loadByMode reads the stored record again through PrefsUtils rather than using
                // _zipRes. Unlike loadPackage, it does not return early for the same package.
                loadByMode();

                if (statusListener != null) {
                    statusListener.onSuccess(pkgName);
                }

                if (zipListener != null) {
                    zipListener.onZipResUpdated(_zipRes);
                }

                return;
            }
        }

        setState(4);
        // 回调页面加载结果事件
        if (statusListener != null) {
            statusListener.onProgress(pkgName);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (null != webViewListener) {
            webViewListener.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {

        // Assigned directly rather than through setState, so stateListener is not told. It also
        // ends the state 7 that blocks reload.
        state = 1;

        if (null != webViewListener) {
            webViewListener.onPageFinished(view, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int httpStatusCode, String url, String reasonPhrase) {
        // Assigned directly, so stateListener sees no change. A later reload then takes the web
        // view reload branch, since 0 is not 2, 4 or 7.
        state = 0;

        if (null != webViewListener) {
            webViewListener.onReceivedError(view, httpStatusCode, url, reasonPhrase);
        }
    }

    @Override
    public void onJsBridgeReady() {
        if (null != webViewListener) {
            webViewListener.onJsBridgeReady();
        }

        // 桥接就绪后执行等待中的脚本
        if (null != pendingScripts) {
            // Queued scripts run once. The list is then set to null, so later bridge-ready
            // callbacks skip this block until reload creates a new list.
            for (PendingScript task : pendingScripts) {
                runScript(task);
            }
            pendingScripts.clear();
            pendingScripts = null;
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
            return null;
        }

        // The external listener answers first; only a null from it falls back to resourceLoader.
        if (null != webViewListener) {
            WebResourceResponse response = webViewListener.shouldInterceptRequest(view, url);
            if (null != response) {
                return response;
            }
        }

        return resourceLoader.shouldInterceptRequest(webView, url);
    }

    /**
     * 设置 WebView 事件回调
     */
    public void setWebViewListener(JsBridgeListener listener) {
        this.webViewListener = listener;
    }

    /**
     * 设置离线包事件回调
     */
    public void setPackageListener(StringListener listener) {
        this.pkgListener = listener;
    }

    /**
     * 设置 manifest 及页面状态回调
     */
    public void setStateListener(PluginManifestListener listener) {
        stateListener = listener;
    }


    public void setZipListener(ZipResListener listener) {
        this.zipListener = listener;
    }

    /**
     * 注意 HybridPageController 初始化时，这里内部就会添加一些回调，
     * 例如为 webView 注册能力的 handler
     */
    private void init(BridgeWebView hybridWebView) {
        // Runs inside the constructor, before any listener setter can be called, so the
        // setState(2) here reaches no stateListener. The EventBus registration pairs with the
        // unregister in destroy, and the StorageHandler is queued like any addTask handler and
        // detached by destroy.
        EventBus.getDefault().register(this);
        bindWebView(hybridWebView);
        setState(2);
        addTask(new StorageHandler(context, webView), null);
    }

    private void runScript(PendingScript task) {
        // Running a pending script after a reload moves state 7 to 1, which lets reload act again.
        if (state == 7) {
            setState(1);
        }

        if (null != webView) {
            // The callback ignores the reply, so script results are dropped.
            webView.callHandler(task.scriptUrl, task.scriptName, new JsBridgeCallback() {
                @Override
                public void onCallBack(String data) {
                }
            });
        }
    }

    private static class PendingScript {
        public String scriptUrl;
        public String scriptName;
    }

    /**
     * True for null and for any name other than "nopkg".
     */
    private boolean isValidPkg() {
        return !"nopkg".equals(pkgName);
    }

    private void notifyError() {
        // Nothing is sent when pkgName is empty or pkgListener is unset.
        if (!TextUtils.isEmpty(pkgName) && pkgListener != null) {
            pkgListener.onResult(pkgName);
        }
    }

}
