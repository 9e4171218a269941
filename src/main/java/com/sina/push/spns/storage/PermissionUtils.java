/*
 * Reports whether a permission is granted.
 */
package com.sina.push.spns.storage;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 权限检查。
 */
public class PermissionUtils {

    private PermissionUtils() {
    }

    public static boolean hasPermission(Context context, String permission) {
        if (context == null || permission == null) {
            return false;
        }
        // Passes when either the current IPC caller or this process holds the permission. Null
        // arguments have already returned false above.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
