/*
 * Defines an HTTP GET contract and a base Stub that does the fetching. A subclass supplies
 * requestUrl and parseResult, a caller may set an IHttpEventCallback, and then request() is
 * called. request() blocks the calling thread while it makes up to three attempts and reports each
 * failed attempt to the callback. On a 200 response it passes the body first to onSuccess and then
 * to parseResult.
 */
package com.sina.sinavideo.device_adapt;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 请求接口定义类
 */

public interface IHttpHelper {
    abstract class Stub implements IHttpHelper{
        private IHttpEventCallback mEventCallback;
        protected String requestUrl;

        //在子类通过构造函数设置请求的url地址
        Stub(String requestUrl) {
            this.requestUrl = requestUrl;
        }

        Stub() {
        }

        /**
         * 获取响应数据后希望回调的监听器
         * @param eventCallback
         */
        @Override
        public void setEventCallback(IHttpEventCallback eventCallback) {
            mEventCallback = eventCallback;
        }

        @Override
        public void request() {
            // Because of the post-decrement in the loop test, attempts run while retryCount is 3,
            // 2 and 1, which gives three tries. responseCode starts at 0, so the first try always
            // runs.
            int retryCount = 3;
            int responseCode = 0;

            while (responseCode != HttpURLConnection.HTTP_OK && retryCount-- > 0) {
                HttpURLConnection httpUrlConnection = null;
                BufferedReader reader = null;
                try {
                    URL url = new URL(requestUrl);
                    httpUrlConnection = (HttpURLConnection) url.openConnection();//打开连接
                    httpUrlConnection.setConnectTimeout(5000);//设置超时
                    httpUrlConnection.setReadTimeout(5000);
                    responseCode = httpUrlConnection.getResponseCode();

                    // A non-200 code is reported to the callback each time, so a server that keeps
                    // failing produces up to three onFailed calls.
                    if (responseCode != HttpURLConnection.HTTP_OK) {
                        responseCode = httpUrlConnection.getResponseCode();
                        if (mEventCallback != null){
                            mEventCallback.onFailed(responseCode, null);
                        }
                        // continue still runs the finally block, so the connection is disconnected
                        // before the next try.
                        continue;
                    }
                    //获取响应的输入流对象
                    InputStream in = httpUrlConnection.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder response = new StringBuilder();
                    String line;
                    // readLine strips line breaks, so a multi-line body reaches onSuccess and
                    // parseResult as one joined string.
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    if (mEventCallback != null){
                        mEventCallback.onSuccess(response.toString());
                    }
                    parseResult(response.toString());

                } catch (IOException e) {
                    e.printStackTrace();
                    if (mEventCallback != null){
                        mEventCallback.onFailed(-1, e.getMessage());
                    }
                } finally {
                    if (httpUrlConnection != null){//关闭流
                        httpUrlConnection.disconnect();
                    }
                    if (reader != null){
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * 设置获取请求响应结果的监听器，必须实现
     */
    void setEventCallback(IHttpEventCallback eventCallback);

    /**
     * 发起请求
     */
    void request();

    /**
     * 不同的接口，对接口的数据处理类要求必须实现
     * @param responseJson
     */
    void parseResult(String responseJson);
}
