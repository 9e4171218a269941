/*
 * Config-center listener that restarts the hot-patch download sync whenever its configuration item
 * updates.
 */
package com.sina.snhotpatch.bean;

import android.content.Context;

import com.sina.configcenter.bean.ConfigItemBean;
import com.sina.configcenter.base.ConfigBusiness;
import com.sina.snbaselib.log.SinaLog;
import com.sina.snhotpatch.HotpatchManager;
import com.sina.snhotpatch.service.SNHotpatchDownloadService;

/**
 * hotpatch配置接收
 */

public class HotpatchConfigListener extends ConfigBusiness{

    public HotpatchConfigListener(String configId) {
        super(configId);
    }

    @Override
    protected void onUpdate(ConfigItemBean configItemBean) {
        SinaLog.error("config center onUpdate:" + configItemBean.toString());
        Context context = HotpatchManager.getInstance().getContext();
        // The context stays null until HotpatchManager.init succeeds, so updates that arrive
        // earlier are logged but start no sync.
        if(context != null) {
            SNHotpatchDownloadService.startSyncService(context);
        }
    }
}
