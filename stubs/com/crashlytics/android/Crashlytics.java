// Stand-in for the Crashlytics kit (Fabric/Crashlytics are not on Maven Central).
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
