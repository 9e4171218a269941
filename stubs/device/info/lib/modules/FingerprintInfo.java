// Stand-in for device.info.lib.modules.FingerprintInfo of the device-info library (not served by Maven Central).
package device.info.lib.modules;

import android.content.Context;

public class FingerprintInfo {
    public FingerprintInfo(Context context) {
    }

    public boolean isPresent() {
        return false;
    }

    public boolean areEnrolled() {
        return false;
    }
}
