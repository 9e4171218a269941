/*
 * Checks whether every listed runtime permission is granted.
 */
package com.sina.snbaselib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {

    public static boolean hasPermissions(@NonNull Context context, @NonNull String... perms) {
        // Before Android 6.0 (API 23) permissions are granted at install, so the check always
        // passes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        // Stops at the first missing permission; an empty list yields true.
        for (String perm : perms) {
            boolean hasPerm = (ContextCompat.checkSelfPermission(context, perm) ==
                    PackageManager.PERMISSION_GRANTED);
            if (!hasPerm) {
                return false;
            }
        }

        return true;
    }

}
