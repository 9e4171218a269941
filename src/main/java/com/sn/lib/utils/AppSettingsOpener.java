/*
 * Opens this app's permission screen. It first starts a vendor-specific security intent that
 * carries the package name. If that start throws, it falls back to the platform app-details
 * settings page. Every failure is logged and swallowed, so callers cannot tell which screen, if
 * any, opened.
 */
package com.sn.lib.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public final class AppSettingsOpener {
    // 默认请求码
    private static int defaultRequestCode = -1;

    /**
     * 从设置页直接跳到对应app的权限页(注意,尽量只考虑了原生和魅族,其他厂商这里暂不适配)
     *
     * @param requestCode 请求码
     */
    public static void openAppPermissionSettings(Activity activity, int requestCode) {
        if (activity == null) return;
        String packageName = activity.getPackageName();
        try {
            // 魅族的应用权限页
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("packageName", packageName);
            activity.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtils.log(e);
            try {
                // 退回到原生的应用详情页
                Uri uri = Uri.parse("package:" + packageName);
                // Only this fallback is started for a result with requestCode; the first intent is
                // started without one.
                activity.startActivityForResult(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri), requestCode);
            } catch (Throwable e1) {
                LogUtils.log(e1);
                e1.printStackTrace();
            }
        }
    }
}
