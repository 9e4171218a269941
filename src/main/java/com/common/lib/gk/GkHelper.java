/*
 * Lazily created singleton that forwards to the GkSdk singleton. init passes the application
 * context and a KeywordHistory, the word and priority methods hand their arguments straight
 * through, and queryHit looks up a hit result for one keyword.
 */
package com.common.lib.gk;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.garlavio.gklibrary.GkSdk;
import com.garlavio.gklibrary.bean.GkItemBean;
import com.garlavio.gklibrary.manager.KeywordHistory;

/**
 * GkHelper
 */
public class GkHelper {

    /**
     * 获取单例
     *
     * @return
     */
    public static GkHelper getInstance() {
        // The holder class loads on first call, so the instance is created lazily and class
        // initialization makes creation thread-safe.
        return Holder.INSTANCE;
    }

    private GkHelper() {
    }

    public void init(Context context, KeywordHistory history) {
        GkSdk.getInstance().init(context.getApplicationContext(), history);
    }

    public void addWords(String... word) {
        GkSdk.getInstance().setGkIds(word);
    }

    public void removeWords(String... word) {
        GkSdk.getInstance().setQeIds(word);
    }

    public void setPriority(int priority) {
        GkSdk.getInstance().setLaunchType(priority);
    }

    @Nullable
    public GkItemBean.HitRes queryHit(String keyword) {
        // A null or empty keyword returns null without calling the SDK.
        if (TextUtils.isEmpty(keyword)) {
            return null;
        }
        return GkSdk.getInstance().getHitRes(keyword);
    }

    /**
     * 单例持有者
     */
    private static class Holder {
        public static final GkHelper INSTANCE = new GkHelper();
    }
}
