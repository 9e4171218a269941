// Stand-in for device.info.lib.modules.IdInfo of the device-info library (not served by Maven Central).
package device.info.lib.modules;

import android.content.Context;

public class IdInfo {
    public IdInfo(Context context) {
    }

    public String getPseudoUniqueId() {
        return "";
    }

    public String getAndroidId() {
        return "";
    }

    public String getGsfId() {
        return "";
    }
}
