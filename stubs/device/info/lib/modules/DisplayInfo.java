// Stand-in for device.info.lib.modules.DisplayInfo of the device-info library (not served by Maven Central).
package device.info.lib.modules;

import android.content.Context;

public class DisplayInfo {
    public DisplayInfo(Context context) {
    }

    public String getResolution() {
        return "";
    }

    public String getDensity() {
        return "";
    }

    public float getRefreshRate() {
        return 0f;
    }

    public float getPhysicalSize() {
        return 0f;
    }
}
