/*
 * Decides whether collection is enabled from the firebase_crashlytics_collection_enabled flag in
 * the app's manifest meta-data.
 */
package com.crashlytics.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class b implements CrashlyticsInitProvider.a_2 {
    b() {
    }

    @Override
    public boolean a(Context context) {
        try {
            String packageName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 128);
            // Yields true when the key is absent, and true is also returned when there is no
            // meta-data bundle, so only an explicit false turns collection off.
            if (appInfo.metaData != null) {
                return appInfo.metaData.getBoolean("firebase_crashlytics_collection_enabled", true);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Collection stays enabled when the application info is unavailable
        }
        return true;
    }
}
