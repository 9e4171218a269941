package com.sina.okhttp.mediatype;

import com.google.gson.Gson;

/**
 * 网络层共用的 Gson 实例
 */
public class JsonHelper {

    private static final Gson GSON = new Gson();

    /**
     * Gson is thread-safe, so the one instance is shared by every caller.
     */
    public static Gson getGson() {
        return GSON;
    }
}
