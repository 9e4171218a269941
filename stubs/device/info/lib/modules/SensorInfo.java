// Stand-in for device.info.lib.modules.SensorInfo of the device-info library (not served by Maven Central).
package device.info.lib.modules;

import android.content.Context;

public class SensorInfo {
    public SensorInfo(Context context) {
    }

    public java.util.List<android.hardware.Sensor> getSensors() {
        return new java.util.ArrayList<android.hardware.Sensor>();
    }
}
