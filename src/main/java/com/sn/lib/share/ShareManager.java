/*
 * Keeps one process-wide instance that builds the helper ShareManager from the ShareConfig
 * constants once and hands it out; ShareActivity reaches it through getInstance().getConfig().
 */
package com.sn.lib.share;

import com.sn.lib.share.helper.ShareConfig;
import com.tencent.mm.sdk.openapi.IWXAPI;

public class ShareManager {

    private com.sn.lib.share.helper.ShareManager shareConfig;
    /**
     * Volatile so the double-checked locking in getInstance never exposes a partly built instance
     * to another thread.
     */
    private static volatile ShareManager instance;

    public static ShareManager getInstance() {
        if (instance == null) {
            synchronized (ShareManager.class) {
                if (instance == null) {
                    instance = new ShareManager();
                }
            }
        }
        return instance;
    }

    private ShareManager() {
        // The five ShareConfig constants go into the builder through these setters, so getConfig
        // and getWxApi always work with this one built object.
        shareConfig = new com.sn.lib.share.helper.ShareManager.Builder()
            .setTitle(ShareConfig.QQ_APP_ID)
            .setText(ShareConfig.WECHAT_APP_ID)
            .setImageUrl(ShareConfig.WECHAT_APP_SECRET)
            .setWebUrl(ShareConfig.QQ_APP_ID_SECOND)
            .setSummary(ShareConfig.WEIBO_REDIRECT_URL)
            .build();
    }

    public IWXAPI getWxApi() {
        return shareConfig.getWxApi();
    }

    public com.sn.lib.share.helper.ShareManager getConfig() {
        return shareConfig;
    }

}
