// Stand-in for device.info.lib.modules.BluetoothInfo of the device-info library (not served by Maven Central).
package device.info.lib.modules;

import android.content.Context;

public class BluetoothInfo {
    public BluetoothInfo(Context context) {
    }

    public String getMac() {
        return "";
    }
}
