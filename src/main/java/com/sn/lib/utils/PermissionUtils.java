/*
 * Checks runtime permissions. Below Android 6.0 (API 23) every permission counts as held;
 * otherwise each one is checked through ContextCompat, stopping at the first that is not granted.
 */
package com.sn.lib.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

/**
 * <p>权限相关工具类,如判断权限是否通过
 * </p>
 */

public class PermissionUtils
{
    /**
     * 判断权限是否获得
     *
     * @param context     上下文
     * @param permissions 待检查的权限组
     */
    public static boolean hasPermissions(@NonNull Context context, @NonNull String... permissions) {
        // Android 6.0 以下,不需要动态的请求权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        // An empty permissions array skips the loop and returns true.
        for (String permission : permissions) {
            boolean granted;
            granted = ContextCompat.checkSelfPermission(context, permission)
                    == PackageManager.PERMISSION_GRANTED;
            if (!granted) return false;
        }
        return true;
    }
}
