/*
 * Keeps cookies in a two-level map, from host to cookie key to cookie, and mirrors it in
 * SharedPreferences, where each host maps to a JSON array string of its persistent cookies. The
 * constructor loads every stored host into memory. saveCookie merges new cookies and rewrites that
 * host's entry. loadCookie filters by url, drops expired cookies and rewrites the entry only when
 * something was removed. Both public methods are synchronized on the store, so calls through them
 * never change the map at the same time.
 */
package com.sina.okhttp.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * 持久化的 cookie 存储。按 host 分组保存在 SharedPreferences 中，重启后仍然有效；过期的 cookie 在读取时丢弃
 */
public class PersistentCookieStore {

    private static final String COOKIE_PREFS = "sn_okhttp_cookie";

    private final SharedPreferences cookiePrefs;
    /**
     * The outer key is the exact request host from url.host(). A cookie stored under one host is
     * never looked up for a request to another host, even when its domain would match.
     */
    private final Map<String, Map<String, Cookie>> cookies = new HashMap<>();

    public PersistentCookieStore(Context context) {
        cookiePrefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : cookiePrefs.getAll().entrySet()) {
            Map<String, Cookie> hostCookies = new HashMap<>();
            try {
                // Each preference value is read through String.valueOf. When parsing or decoding
                // fails, the catch keeps the cookies decoded before the failure, and the host is
                // still added below, possibly with an empty map.
                JSONArray array = new JSONArray(String.valueOf(entry.getValue()));
                for (int i = 0; i < array.length(); i++) {
                    Cookie cookie = decodeCookie(array.getJSONObject(i));
                    hostCookies.put(cookieKey(cookie), cookie);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            cookies.put(entry.getKey(), hostCookies);
        }
    }

    /**
     * A cookie replaces the stored one with the same name, domain and path; an already expired
     * cookie removes it.
     */
    public synchronized void saveCookie(HttpUrl url, List<Cookie> newCookies) {
        String host = url.host();
        Map<String, Cookie> hostCookies = cookies.get(host);
        if (hostCookies == null) {
            hostCookies = new HashMap<>();
            cookies.put(host, hostCookies);
        }
        for (Cookie cookie : newCookies) {
            // An expiresAt already in the past is treated as a deletion of the stored cookie with
            // the same key.
            if (isExpired(cookie)) {
                hostCookies.remove(cookieKey(cookie));
            } else {
                hostCookies.put(cookieKey(cookie), cookie);
            }
        }
        // The host's whole map is rewritten once after the batch, not once per cookie.
        persist(host, hostCookies);
    }

    /**
     * Returns the unexpired cookies of the url's host that match the url.
     */
    public synchronized List<Cookie> loadCookie(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        Map<String, Cookie> hostCookies = cookies.get(url.host());
        if (hostCookies == null) {
            return result;
        }
        boolean changed = false;
        Iterator<Cookie> iterator = hostCookies.values().iterator();
        while (iterator.hasNext()) {
            Cookie cookie = iterator.next();
            if (isExpired(cookie)) {
                iterator.remove();
                changed = true;
            } else if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        // Writes back only when expired cookies were purged, so a plain read causes no preference
        // write.
        if (changed) {
            persist(url.host(), hostCookies);
        }
        return result;
    }

    private void persist(String host, Map<String, Cookie> hostCookies) {
        // Session cookies stay in memory only, so they end with the process.
        JSONArray array = new JSONArray();
        for (Cookie cookie : hostCookies.values()) {
            if (cookie.persistent()) {
                array.put(encodeCookie(cookie));
            }
        }
        // apply() writes in the background. The in-memory map is already up to date, so later
        // reads do not depend on when that write finishes.
        cookiePrefs.edit().putString(host, array.toString()).apply();
    }

    private static boolean isExpired(Cookie cookie) {
        return cookie.expiresAt() < System.currentTimeMillis();
    }

    private static String cookieKey(Cookie cookie) {
        return cookie.name() + "@" + cookie.domain() + cookie.path();
    }

    private static JSONObject encodeCookie(Cookie cookie) {
        JSONObject object = new JSONObject();
        try {
            object.put("name", cookie.name());
            object.put("value", cookie.value());
            object.put("expiresAt", cookie.expiresAt());
            object.put("domain", cookie.domain());
            object.put("path", cookie.path());
            object.put("secure", cookie.secure());
            object.put("httpOnly", cookie.httpOnly());
            object.put("hostOnly", cookie.hostOnly());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    private static Cookie decodeCookie(JSONObject object) throws Exception {
        Cookie.Builder builder = new Cookie.Builder()
                .name(object.getString("name"))
                .value(object.getString("value"))
                .expiresAt(object.getLong("expiresAt"))
                .path(object.getString("path"));
        // hostOnly selects hostOnlyDomain, so the rebuilt cookie again matches only that exact
        // host and not its subdomains.
        if (object.getBoolean("hostOnly")) {
            builder.hostOnlyDomain(object.getString("domain"));
        } else {
            builder.domain(object.getString("domain"));
        }
        if (object.getBoolean("secure")) builder.secure();
        if (object.getBoolean("httpOnly")) builder.httpOnly();
        return builder.build();
    }
}
