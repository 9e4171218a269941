/*
 * Provides a device identifier taken from the push SDK's PushSystemMethod and keeps it in a static
 * field. getDeviceId delegates to loadDeviceId. loadDeviceId reuses the stored value when it is
 * not blank and otherwise asks the SDK again, so an empty result is retried on the next call.
 */
package cn.com.garmetra.lib.config.device;

import cn.com.garmetra.lib.config.AppConfig;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sina.push.spns.PushSystemMethod;
import com.sn.lib.utils.LogUtils;
import com.sina.snbaselib.SNTextUtils;
import com.sn.lib.utils.StringUtils;

/**
 * @Desc: 获取设备号
 */
public class DeviceId {
    public static ChangeQuickRedirect changeQuickRedirect;
    private static String deviceId = "";
    private static String placeholder = "";

    public static String getDeviceId() {
        // If the PatchProxy hook reports isSupported, its result is returned and the body below is
        // skipped.
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 743, new Class[0],
                String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        return loadDeviceId();
    }

    private static String loadDeviceId() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 744, new Class[0],
                String.class);
        if (result.isSupported) {
            return (String) result.result;
        }

        if (!SNTextUtils.isBlank(deviceId)) {
            return deviceId;
        }

        deviceId = PushSystemMethod.getInstance(AppConfig.getContext()).getDeviceSerialV2();
        if (StringUtils.isEmpty((CharSequence) deviceId)) {
            // A null or empty answer is stored as an empty string, which keeps the field blank so
            // the next call retries.
            deviceId = "";
            LogUtils.e("DeviceId : can not get deviceId from PushSystemMethod.getInstance(AppConfig.getContext()).getDeviceSerialV2()");
        }
        LogUtils.d(new Object[]{"deviceid: " + deviceId});
        return deviceId;
    }
}
