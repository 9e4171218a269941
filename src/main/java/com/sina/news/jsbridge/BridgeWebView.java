package com.sina.news.jsbridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * WebView that bridges JS calls to registered native handlers and native calls to JS handlers.
 * <p>
 * When a page finishes loading, a small script installs {@code window.HBJSBridge} with
 * {@code callHandler(name, data, callback)} and {@code registerHandler(name, fn)}. Messages go
 * from JS through the {@code _hbNative} JavascriptInterface and from native through
 * {@code HBJSBridge._handleMessageFromNative(json)}. A message is a JSON object with
 * handlerName/data/callbackId for a call, or responseId/responseData for a reply.
 */
public class BridgeWebView extends WebView {

    private static final String NATIVE_OBJECT = "_hbNative";
    private static final String JS_DISPATCH = "javascript:window.HBJSBridge&&window.HBJSBridge._handleMessageFromNative(%s);";
    private static final String BRIDGE_SCRIPT = "javascript:(function(){"
            + "if(window.HBJSBridge){return;}"
            + "var handlers={},callbacks={},uid=0;"
            + "function send(msg){window." + NATIVE_OBJECT + ".postMessage(JSON.stringify(msg));}"
            + "function text(d){return (d===undefined||d===null||typeof d==='string')?d:JSON.stringify(d);}"
            + "window.HBJSBridge={"
            + "callHandler:function(name,data,cb){if(typeof data==='function'){cb=data;data=null;}"
            + "var msg={handlerName:name,data:text(data)};"
            + "if(cb){msg.callbackId='js_cb_'+(++uid)+'_'+new Date().getTime();callbacks[msg.callbackId]=cb;}send(msg);},"
            + "registerHandler:function(name,fn){handlers[name]=fn;},"
            + "_handleMessageFromNative:function(msg){"
            + "if(msg.responseId){var c=callbacks[msg.responseId];if(c){delete callbacks[msg.responseId];c(msg.responseData);}return;}"
            + "var respond=function(d){if(msg.callbackId){send({responseId:msg.callbackId,responseData:text(d)});}};"
            + "var h=handlers[msg.handlerName];if(h){try{h(msg.data,respond);}catch(e){respond(null);}}else{respond(null);}}"
            + "};"
            + "var ev=document.createEvent('Events');ev.initEvent('HBJSBridgeReady');ev.bridge=window.HBJSBridge;document.dispatchEvent(ev);"
            + "})();";

    private final Map<String, JsBridgeHandler> handlers = new ConcurrentHashMap<>();
    private final Map<String, JsBridgeCallback> responseCallbacks = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Calls made before the bridge script is in the page. Null once the bridge is ready; a new
     * page load opens a new queue.
     */
    private List<String> pendingMessages = new ArrayList<>();
    private JsBridgeListener jsBridgeListener;
    private long uniqueId = 0;
    private boolean released;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        if (getSettings() != null) {
            getSettings().setJavaScriptEnabled(true);
        }
        addJavascriptInterface(new NativeBridge(), NATIVE_OBJECT);
        setWebViewClient(new BridgeWebViewClient());
    }

    public void setJsBridgeListener(JsBridgeListener listener) {
        this.jsBridgeListener = listener;
    }

    public JsBridgeListener getJsBridgeListener() {
        return jsBridgeListener;
    }

    /**
     * Registers a handler JS can call by name. A later registration of the same name replaces the
     * earlier one; a null handler removes it.
     */
    public void registerHandler(String handlerName, JsBridgeHandler handler) {
        if (TextUtils.isEmpty(handlerName)) {
            return;
        }
        if (handler == null) {
            handlers.remove(handlerName);
        } else {
            handlers.put(handlerName, handler);
        }
    }

    public void unregisterHandler(String handlerName) {
        if (handlerName != null) {
            handlers.remove(handlerName);
        }
    }

    /**
     * Calls the JS handler registered under handlerName. The callback, when given, receives the
     * JS reply. Calls made before the bridge is ready are queued and sent once it is.
     */
    public void callHandler(String handlerName, String data, JsBridgeCallback callback) {
        if (!JsBridgeConfig.isEnabled() || released || TextUtils.isEmpty(handlerName)) {
            return;
        }
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            if (data != null) {
                message.put("data", data);
            }
            if (callback != null) {
                String callbackId;
                synchronized (this) {
                    callbackId = "native_cb_" + (++uniqueId) + "_" + System.currentTimeMillis();
                }
                responseCallbacks.put(callbackId, callback);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        queueMessage(message.toString());
    }

    /**
     * Same as {@link #callHandler(String, String, JsBridgeCallback)}.
     */
    public void callJs(String handlerName, String data, JsBridgeCallback callback) {
        callHandler(handlerName, data, callback);
    }

    /**
     * Sends an event to the page's handler of that name; same as
     * {@link #callHandler(String, String, JsBridgeCallback)}.
     */
    public void dispatchEvent(String eventName, String data, JsBridgeCallback callback) {
        callHandler(eventName, data, callback);
    }

    /**
     * Drops handlers, pending calls and waiting callbacks and detaches the listener. The view can
     * still be destroyed afterwards.
     */
    public void release() {
        released = true;
        handlers.clear();
        responseCallbacks.clear();
        pendingMessages = null;
        jsBridgeListener = null;
        mainHandler.removeCallbacksAndMessages(null);
        removeJavascriptInterface(NATIVE_OBJECT);
    }

    private synchronized void queueMessage(String json) {
        if (pendingMessages != null) {
            pendingMessages.add(json);
        } else {
            dispatchToJs(json);
        }
    }

    private void dispatchToJs(final String json) {
        final String script = String.format(JS_DISPATCH, json);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            loadUrl(script);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!released) {
                        loadUrl(script);
                    }
                }
            });
        }
    }

    private void onBridgeInjected() {
        List<String> queued;
        synchronized (this) {
            queued = pendingMessages;
            pendingMessages = null;
        }
        if (queued != null) {
            for (String json : queued) {
                dispatchToJs(json);
            }
        }
        if (jsBridgeListener != null) {
            jsBridgeListener.onJsBridgeReady();
        }
    }

    /**
     * Handles one message from JS on the main thread: either the reply to a native call or a call
     * of a registered handler.
     */
    private void handleMessageFromJs(String json) {
        if (released || !JsBridgeConfig.isEnabled() || TextUtils.isEmpty(json)) {
            return;
        }
        JSONObject message;
        try {
            message = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        String responseId = message.optString("responseId", null);
        if (!TextUtils.isEmpty(responseId)) {
            JsBridgeCallback callback = responseCallbacks.remove(responseId);
            if (callback != null) {
                callback.onCallBack(message.isNull("responseData") ? null : message.optString("responseData"));
            }
            return;
        }
        final String callbackId = message.optString("callbackId", null);
        String handlerName = message.optString("handlerName", null);
        String data = message.isNull("data") ? null : message.optString("data");
        JsBridgeCallback reply = new JsBridgeCallback() {
            @Override
            public void onResult(String responseData) {
                if (TextUtils.isEmpty(callbackId)) {
                    return;
                }
                JSONObject response = new JSONObject();
                try {
                    response.put("responseId", callbackId);
                    if (responseData != null) {
                        response.put("responseData", responseData);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                queueMessage(response.toString());
            }
        };
        JsBridgeHandler handler = handlerName == null ? null : handlers.get(handlerName);
        if (handler != null) {
            handler.handler(data, reply);
        } else {
            // No such handler: JS still gets an (empty) answer so its callback does not wait.
            reply.onResult(null);
        }
    }

    private class NativeBridge {

        @JavascriptInterface
        public void postMessage(final String json) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleMessageFromJs(json);
                }
            });
        }
    }

    private class BridgeWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            synchronized (BridgeWebView.this) {
                if (pendingMessages == null && !released) {
                    pendingMessages = new ArrayList<>();
                }
            }
            super.onPageStarted(view, url, favicon);
            if (jsBridgeListener != null) {
                jsBridgeListener.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (!released && JsBridgeConfig.isEnabled()) {
                view.loadUrl(BRIDGE_SCRIPT);
            }
            if (jsBridgeListener != null) {
                jsBridgeListener.onPageFinished(view, url);
            }
            if (!released && JsBridgeConfig.isEnabled()) {
                onBridgeInjected();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (jsBridgeListener != null) {
                jsBridgeListener.onReceivedError(view, errorCode, failingUrl, description);
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (jsBridgeListener != null) {
                WebResourceResponse response = jsBridgeListener.shouldInterceptRequest(view, url);
                if (response != null) {
                    return response;
                }
            }
            return super.shouldInterceptRequest(view, url);
        }
    }
}
