// Stand-in for the Meizu push SDK system utilities (com.meizu.cloud.pushsdk.util.MzSystemUtils).
package com.meizu.cloud.pushsdk.util;

import android.content.Context;
import android.os.Build;

public class MzSystemUtils {

    /** True on devices whose brand or manufacturer is Meizu. */
    public static boolean isBrandMeizu(Context context) {
        return "meizu".equalsIgnoreCase(Build.BRAND) || "meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
