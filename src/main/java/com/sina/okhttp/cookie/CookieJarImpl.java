/*
 * Adapts PersistentCookieStore to okhttp's CookieJar. okhttp stores response cookies through
 * saveFromResponse and asks loadForRequest before sending, and both calls go straight to the store
 * while holding this jar's lock.
 */
package com.sina.okhttp.cookie;

import com.sina.okhttp.cookie.store.PersistentCookieStore;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * okhttp 的 CookieJar，cookie 的存取交给 cookieStore
 */
public class CookieJarImpl implements CookieJar {

    private final PersistentCookieStore cookieStore;

    public CookieJarImpl(PersistentCookieStore cookieStore) {
        // A null store is rejected at construction, so neither callback can reach a null field.
        if (cookieStore == null) {
            throw new IllegalArgumentException("cookieStore can not be null!");
        }
        this.cookieStore = cookieStore;
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        cookieStore.saveCookie(url, cookies);
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        return cookieStore.loadCookie(url);
    }
}
