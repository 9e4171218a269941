// Stand-in for Fabric (Fabric/Crashlytics are not on Maven Central): it keeps the kits it is
// started with; no crash report leaves this machine.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static volatile Fabric singleton;
    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            synchronized (Fabric.class) {
                if (singleton == null) {
                    singleton = new Fabric(Arrays.asList(kits));
                }
            }
        }
        return singleton;
    }
}
