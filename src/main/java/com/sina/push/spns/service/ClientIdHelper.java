/*
 * Answers a report from another app's push service by starting that app's service with this
 * service's aid attached.
 */
package com.sina.push.spns.service;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.sina.push.spns.storage.Logger;

import java.util.List;

/**
 * 其他应用的推送服务向主服务报到时（消息 7，带包名），把本服务的 aid 发给它的推送服务。
 */
public class ClientIdHelper {

    public static final String EXTRA_AID = "key.aid";

    private final SinaPushService service;

    public ClientIdHelper(SinaPushService service) {
        this.service = service;
    }

    public void handleClientServiceId(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        // Targets the shared SPNS service action but limits the intent to the reporting package,
        // so only that app's service can match.
        Intent intent = new Intent(service.getConfig().getSlaveServiceAction());
        intent.setPackage(packageName);
        // This check comes first so that startService is never called for a package that has no
        // service for this action.
        List<ResolveInfo> result = service.getPackageManager().queryIntentServices(intent, PackageManager.GET_RESOLVED_FILTER);
        if (result == null || result.isEmpty()) {
            Logger.debug("handleClientServiceId: no push service in " + packageName);
            return;
        }
        intent.putExtra(EXTRA_AID, service.getConfig().getAid());
        service.startService(intent);
    }
}
