// Stand-in for device.info.lib.modules.LocationInfo of the device-info library (not served by Maven Central).
package device.info.lib.modules;

import android.content.Context;

public class LocationInfo {
    public LocationInfo(Context context) {
    }

    public double[] getCoordinates() {
        return new double[]{0d, 0d};
    }
}
