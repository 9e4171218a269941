/*
 * Exposes key-value storage to page JavaScript through five bridge handlers. Each handler parses
 * the JSON string from JS, calls the LocalStorage instance obtained in the constructor, and
 * answers through the callback with a Gson-serialized JsCallBackData whose errCode is "0" for
 * success and "1" for failure. Parse errors are caught inside the handler and reported as failures
 * rather than thrown back to the bridge. Registration happens when attach is called, so the
 * webView passed to the constructor must still be set then.
 */
package com.sina.hybridlib.handler;

import android.content.Context;

import com.google.gson.Gson;
import com.sina.hybridlib.bean.JsCallBackData;
import com.sina.hybridlib.storage.LocalStorage;
import com.sina.news.jsbridge.BridgeHandler;
import com.sina.news.jsbridge.BridgeWebView;
import com.sina.news.jsbridge.JsBridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * js bridge handler
 */
public class StorageHandler extends BaseHandler {

    private LocalStorage storage;

    public StorageHandler(Context context, BridgeWebView webView) {
        super(webView);
        storage = LocalStorage.getInstance(context);
    }

    @Override
    public void registerHandlers() {

        //设置本地存储
        webView.registerHandler("hb.core.setStorage", new BridgeHandler() {

            @Override
            public void handler(String data, JsBridgeCallback jsCallback) {
                try {

                    JSONObject obj = new JSONObject(data);
                    String key = obj.optString("key");
                    String value = obj.optString("value");
                    // A missing expireTime makes optString return "", so parseLong throws
                    // NumberFormatException and the request ends in a failure callback; "3600"
                    // becomes 3600.
                    Long expireTime = Long.parseLong(obj.optString("expireTime"));

                    int ret = storage.put(key, value, expireTime);
                    // The put result becomes the errCode directly: 0 gives "0", which JS reads as
                    // success, while any other number is passed through as its own code with no
                    // data.
                    JsCallBackData callbackData = new JsCallBackData(ret + "");
                    jsCallback.onCallBack(new Gson().toJson(callbackData));
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    sendFailure("", jsCallback);
                }
            }
        });

        //获取本地存储
        webView.registerHandler("hb.core.getStorage", new BridgeHandler() {

            @Override
            public void handler(String data, JsBridgeCallback jsCallback) {
                try {
                    JSONObject obj = new JSONObject(data);
                    String key = obj.optString("key");

                    // The stored string is returned as data; a missing "key" field is looked up as
                    // "", the same as an explicit empty key, because optString defaults to "".
                    String s = storage.get(key);
                    sendSuccess(s, jsCallback);
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendFailure("", jsCallback);
                }
            }
        });

        //删除本地存储
        webView.registerHandler("hb.core.deleteStorage", new BridgeHandler() {

            @Override
            public void handler(String data, JsBridgeCallback jsCallback) {
                try {

                    JSONObject obj = new JSONObject(data);
                    String key = obj.optString("key");
                    int deleteCount = storage.remove(key);
                    // Only a positive count produces a success callback. A count of 0, or any
                    // negative value, sends a failure back to JS.
                    if (deleteCount > 0) {
                        sendSuccess("", jsCallback);
                    } else {
                        sendFailure("", jsCallback);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendFailure("", jsCallback);
                }
            }
        });

        //本地存储清除
        webView.registerHandler("hb.core.clearStorage", new BridgeHandler() {

            @Override
            public void handler(String data, JsBridgeCallback jsCallback) {
                // Takes nothing from data and reports success whatever clear did.
                storage.clear();
                sendSuccess("", jsCallback);
            }
        });

        //获取本地存储大小
        webView.registerHandler("hb.core.getStorageSize", new BridgeHandler() {

            @Override
            public void handler(String data, JsBridgeCallback jsCallback) {
                int size = storage.getSize();
                // A negative size is treated as an error; otherwise the count goes back as a
                // string, for example 1024 becomes data "1024".
                if (size < 0) {
                    sendFailure("", jsCallback);
                } else {
                    sendSuccess(size + "", jsCallback);
                }
            }
        });
    }

    /**
     * Serializes with field names, e.g. {"errCode":"0","errDescription":"","data":"v"}; a null
     * data field is dropped under Gson's default settings.
     */
    private void sendSuccess(String data, JsBridgeCallback callback) {
        JsCallBackData callbackData = new JsCallBackData(JsCallBackData.SUCCESS);
        callbackData.data = data;
        callback.onCallBack(new Gson().toJson(callbackData));
    }

    private void sendFailure(String data, JsBridgeCallback callback) {
        JsCallBackData callbackData = new JsCallBackData(JsCallBackData.FAIL);
        callbackData.data = data;
        callback.onCallBack(new Gson().toJson(callbackData));
    }
}
