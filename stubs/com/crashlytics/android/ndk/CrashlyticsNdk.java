// Stand-in for the Crashlytics NDK kit (Fabric/Crashlytics are not on Maven Central).
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}
