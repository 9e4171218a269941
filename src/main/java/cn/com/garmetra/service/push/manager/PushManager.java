/*
 * Exposes the push module through the IPushService interface, registered under an ARouter path so
 * other modules can look it up by that path. Both real operations delegate: the service check goes
 * to the SinaPushManager singleton, and the token read goes to the PushSettingsHolder singleton.
 * The class holds no state of its own, and its setup and release hooks do nothing.
 */
package cn.com.garmetra.service.push.manager;

import android.content.Context;

import cn.com.garmetra.lib.base.service.IPushService;
import cn.com.garmetra.lib.base.service.base.BaseService;
import cn.com.garmetra.service.push.settings.PushSettingsHolder;
import cn.com.garmetra.service.push.core.SinaPushManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

@Route(path = "/push_service/push_service")
public class PushManager extends BaseService implements IPushService {
    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public void checkPushService() {
        // When a Robust patch handles this method, isSupported is true and the original body is
        // skipped.
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3617, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        SinaPushManager.getInstance().checkPushService();
    }

    @Override
    public String getPushToken() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3618, new Class[0], String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        return PushSettingsHolder.getInstance().getPushToken();
    }

    @Override
    public void setupService(Context context) {
    }

    @Override
    public void releaseResources() {
    }
}
