// Stand-in for device.info.lib.modules.NfcInfo of the device-info library (not served by Maven Central).
package device.info.lib.modules;

import android.content.Context;

public class NfcInfo {
    public NfcInfo(Context context) {
    }

    public boolean isPresent() {
        return false;
    }

    public boolean isEnabled() {
        return false;
    }
}
