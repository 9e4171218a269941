/*
 * Subclasses supply the URL and may override the method, body parameters and query parameters.
 * execute adds device parameters, sets the response class and a fixed Referer header, appends any
 * query parameters to the URL, and sends the request with the callback given to setCallback.
 */
package com.garlavio.gklibrary.request;

import com.sina.http.HttpManager;
import com.sina.http.callback.Callback;
import com.sina.http.model.HttpMethod;
import com.sina.http.request.GetRequest;
import com.sina.http.request.PostRequest;
import com.sina.http.request.Request;
import com.garlavio.gklibrary.device.DeviceParams;

import java.util.Map;
import java.util.Set;

/**
 * Builds a GET or POST request from the subclass hooks and hands it to HttpManager with the
 * callback. If getMethod returns any other method, nothing is sent.
 */
public abstract class BaseRequest {

    protected Class<?> responseClass;

    protected Callback callback;

    public BaseRequest(Class<?> responseClass){
        this.responseClass = responseClass;
    }

    public void execute(){

        Request req = null;
        if (getMethod() == HttpMethod.GET){
            req = DeviceParams.addUrlParams(new GetRequest(getUrl()));
        } else if (getMethod() == HttpMethod.POST){
            req = DeviceParams.addParams(new PostRequest(getUrl()));
            Map<String, String> params = getParams();
            if (params != null && !params.isEmpty()){
                Set<Map.Entry<String, String>> entrys = params.entrySet();
                for (Map.Entry<String, String> item : entrys){
                    req.params(item.getKey(), item.getValue());
                }
            }
        }
        if (req == null)return;
        if (responseClass != null){
            req.setResponseClass(responseClass);
        } else {
            // A null responseClass falls back to Object, so the request always has a response
            // type.
            req.setResponseClass(Object.class);
        }
        req.headers("Referer", "http://newsapp.example");
        Map<String, String> urlParams = getQueryParams();
        if (urlParams != null && !urlParams.isEmpty()){
            // Pairs are joined as key=value with "&" between them and appended as given, without
            // encoding; for example {id: "a,b"} becomes id=a,b.
            StringBuilder sbUrl = new StringBuilder();
            Set<Map.Entry<String, String>> entrys = urlParams.entrySet();
            int count = 0;
            int size = urlParams.size();
            for (Map.Entry<String, String> item : entrys){
                sbUrl.append(item.getKey());
                sbUrl.append("=");
                sbUrl.append(item.getValue());
                if (count < size - 1)sbUrl.append("&");
                count++;
            }

            String url = req.getUrl();
            // Joins to an existing query: "u?x=1" gets "&" before the new pairs, "u?" and "u?x=1&"
            // are used as they are, and a URL without "?" gets one.
            if (url.contains("?")){
                if (url.endsWith("&") || url.endsWith("?")){

                } else {
                    url += "&";
                }
                req.setUrl(url + sbUrl.toString());
            } else {
                req.setUrl(url + "?" + sbUrl.toString());
            }
        }
        // The callback may be null if setCallback was never called; GkMatchRequest and
        // QeMatchRequest skip setting it when given no ids.
        HttpManager.getInstance().execute(req, getCallback());
    }
    /**
     * Defaults to POST; subclasses override this to send GET.
     */
    protected HttpMethod getMethod(){
        return HttpMethod.POST;
    }
    protected abstract String getUrl();
    protected Map<String, String> getParams(){return null;}
    protected Map<String, String> getQueryParams(){return null;}

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public Callback getCallback(){
        return callback;
    }
}
