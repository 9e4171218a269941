package com.sina.news.module.base.util;

import android.net.Uri;
import android.text.TextUtils;

import cn.com.garmetra.httpsign.HttpSigner;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs a request url: the url's query parameters, in the canonical form HttpSigner builds, are
 * signed by the native signer with the random number as key.
 */
public class HttpSignUtils {

    /**
     * @return the signature, or "" for an empty url or when signing fails (for example when the
     * native signer library is not available)
     */
    public static String getSign(String url, int random) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        try {
            Uri uri = Uri.parse(url);
            Map<String, String> params = new HashMap<>();
            for (String name : uri.getQueryParameterNames()) {
                params.put(name, uri.getQueryParameter(name));
            }
            return HttpSigner.signParams(params, String.valueOf(random));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } catch (LinkageError e) {
            e.printStackTrace();
            return "";
        }
    }
}
