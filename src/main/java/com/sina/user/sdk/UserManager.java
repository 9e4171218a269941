/*
 * Process-wide singleton that loads the saved login state and runs API requests on one background
 * thread. init stores the application context, sets up PrefsUtils and queues a task that decrypts
 * the saved user info and SMS token from the "sp_sina_user" preferences. submit queues
 * performRequest on the same executor, so requests submitted after init run after that load and in
 * submission order. A request stores its error callback, checks isLoggedIn, builds a ParamBuilder
 * and calls the performer's request, and then records the performer under its type. cancel later
 * removes the performer from those per-type sets.
 */
package com.sina.user.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.sina.log.core.Logger;
import com.sina.user.sdk.bean.SinaUserInfo;
import com.sina.user.sdk.util.AesCipher;
import com.sina.user.sdk.util.JsonUtils;
import com.sina.user.sdk.util.PrefsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UserManager {
    /**
     * Empty parameter placed first in the builder of every request started from performRequest.
     */
    private class DefaultParam implements ApiPerformer.Param { }

    /**
     * addUserListener keeps this list free of nulls and of entries equal to one already held.
     */
    private List<UserListener> userListeners = new ArrayList<>();
    /**
     * One worker thread, so queued tasks never overlap and run in the order they were queued.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private AuthListener authListener;
    private SessionListener sessionListener;

    /**
     * Replaced as a whole by loadUserInfo on the worker thread and read by isLoggedIn from any
     * thread; volatile makes the new instance visible to those readers.
     */
    private volatile SinaUserInfo userInfo = new SinaUserInfo();
    private boolean tokenRequested;
    private Context appContext;
    private String smsToken;
    /**
     * Error callbacks grouped by an int key; the HashSet makes a second registration of the same
     * callback a no-op.
     */
    private HashMap<Integer, HashSet<ApiPerformer.ErrorCallback>> errorCallbacks = new HashMap<>();
    /**
     * Performers recorded per request type; it is only touched inside synchronized methods.
     */
    private HashMap<Integer, HashSet<ApiPerformer>> performers = new HashMap<>();

    private static String defaultIv = "sina-user.default-iv";
    private static String defaultKey = "sina-user.default-key";

    public static String getDefaultIv() {
        return defaultIv;
    }

    public static String getDefaultKey() {
        return defaultKey;
    }

    /**
     * Holder idiom: the instance is created the first time getInstance runs, and class
     * initialisation makes that creation happen once.
     */
    private static class SingletonHolder {
        public static UserManager instance = new UserManager();
    }

    public static UserManager getInstance() {
        return SingletonHolder.instance;
    }

    private UserManager() { }

    /**
     * PrefsUtils.init runs before the load task is queued, so the preferences are reachable by the
     * time the worker thread reads them.
     */
    public void init(Context context) {
        appContext = context.getApplicationContext();
        PrefsUtils.init(context);

        execute(new Runnable() {
            @Override
            public void run() {
                loadUserInfo();
                loadSmsToken();
            }
        });
    }

    public void execute(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        executor.execute(runnable);
    }

    /**
     * Each early return leaves userInfo unchanged, so an empty or undecryptable entry keeps the
     * empty object set up at construction.
     */
    private void loadUserInfo() {
        Logger.debug("<SNU> ");
        String key = "user_info";
        String encJson = PrefsUtils.getString("sp_sina_user", key, "");
        Logger.debug("<SNU> encJson=" + encJson);

        if (TextUtils.isEmpty(encJson)) {
            Logger.debug("<SNU> encJson 为空");
            return;
        }

        String json = null;
        try {
            json = AesCipher.decrypt(getDefaultIv(), getDefaultKey(), encJson);
        } catch (Exception e) {
            // A failed decryption is only logged; json stays null and the empty check below ends
            // the load.
            Logger.debug("<SNU> Exception: ", e);
        }

        if (TextUtils.isEmpty(json)) {
            Logger.warn("<SNU> json 为空");
            return;
        }

        Logger.debug("<SNU> json=" + json);
        userInfo = JsonUtils.fromJson(json, SinaUserInfo.class);
        Logger.debug("<SNU> mUserInfo=" + userInfo);
    }

    /**
     * Same read-and-decrypt steps as loadUserInfo; smsToken keeps its old value when the entry is
     * empty or cannot be decrypted.
     */
    private void loadSmsToken() {
        String key = "sms_token";
        String encJson = PrefsUtils.getString("sp_sina_user", key, "");
        Logger.debug("<SNU> encJson=" + encJson);

        if (TextUtils.isEmpty(encJson)) {
            Logger.debug("<SNU> encSmsToken 为空");
            return;
        }

        String json = null;
        try {
            json = AesCipher.decrypt(getDefaultIv(), getDefaultKey(), encJson);
        } catch (Exception e) {
            Logger.debug("<SNU> Exception: ", e);
        }

        Logger.debug("<SNU> smsToken=" + json);

        if (TextUtils.isEmpty(json)) {
            return;
        }

        smsToken = json;
    }

    private void addErrorCallback(int type, ApiPerformer.ErrorCallback cb) {
        if (cb == null) {
            return;
        }
        HashSet<ApiPerformer.ErrorCallback> cbSet = errorCallbacks.get(type);
        if (cbSet == null) {
            cbSet = new HashSet<>();
            errorCallbacks.put(type, cbSet);
        }
        cbSet.add(cb);
    }

    /**
     * A null performer throws on the caller's thread. Otherwise the same performer is returned at
     * once, so the caller can pass it to cancel; the request itself runs later on the worker
     * thread.
     */
    public ApiPerformer submit(final int type, final ApiPerformer performer) {
        if (performer == null) {
            throw new IllegalArgumentException("apiPerformer must not be null");
        }

        execute(new Runnable() {
            @Override
            public void run() {
                performRequest(type, performer);
            }
        });
        return performer;
    }

    /**
     * The callback is stored before any check, so it is kept even when the request stops early.
     * When not logged in, the callback gets the message, and no request is made or recorded.
     */
    private void performRequest(int type, ApiPerformer performer) {
        ApiPerformer.ErrorCallback cb = performer.getErrorCallback();
        addErrorCallback(9, cb);

        if (tokenRequested) {
            return;
        }

        if (!isLoggedIn()) {
            if (cb != null) {
                String msg = "用户未登录";
                cb.onError(msg);
            }
            return;
        }
        // 已经登录
        performWithParams(type, performer, new DefaultParam());

        // Set only after a request has been made; it is read and written only on the worker
        // thread.
        tokenRequested = true;
    }

    /**
     * Builder order: the given param first, then the performer's own params with nulls removed.
     * The request is issued before the performer is recorded for cancel.
     */
    private void performWithParams(int type, ApiPerformer performer, ApiPerformer.Param param) {
        if (performer == null) {
            throw new IllegalArgumentException("apiPerformer must not be null");
        }

        // 1. 创建 ParamBuilder
        ParamBuilder builder = new ParamBuilder();

        // 2. 构造参数
        if (param != null) {
            builder.add(param);
        }
        builder.addAll(performer.getParams());

        // 3. 调用 ApiPerformer.request
        performer.request(performer.getPath(), builder);

        // 4. 保存 ApiPerformer
        registerPerformer(type, performer);
    }

    /**
     * Synchronized because cancel can run on the caller's thread while this runs on the worker
     * thread.
     */
    private synchronized void registerPerformer(int type, ApiPerformer performer) {
        HashSet<ApiPerformer> set = performers.get(type);
        if (set == null) {
            set = new HashSet<>();
            performers.put(type, set);
        }
        set.add(performer);

    }

    /**
     * Returns true as soon as one type's set held the performer, and false for null or a performer
     * that was never recorded.
     */
    public synchronized boolean cancel(ApiPerformer performer) {
        if (performer == null) {
            return false;
        }
        for (Map.Entry<Integer, HashSet<ApiPerformer>> item : performers.entrySet()) {
            if (item.getValue().remove(performer)) {
                return true;
            }
        }
        return false;
    }

    /**
     * All three must hold: a uid of "0", an empty token or loginType 0 each mean not logged in.
     */
    public boolean isLoggedIn() {
        return userInfo.hasUid() && userInfo.hasAuthToken() && userInfo.getLoginType() != 0;
    }

    public void addUserListener(UserListener userListener) {
        if (userListener == null || userListeners.contains(userListener)) {
            return;
        }
        userListeners.add(userListener);
    }

    public void setAuthListener(AuthListener listener) {
        authListener = listener;
    }

    public void setSessionListener(SessionListener sessionListener) {
        this.sessionListener = sessionListener;
    }
}
