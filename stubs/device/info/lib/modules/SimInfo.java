// Stand-in for device.info.lib.modules.SimInfo of the device-info library (not served by Maven Central).
package device.info.lib.modules;

import android.content.Context;

/**
 * Fixed empty, false or zero values replace the SIM readings.
 */
public class SimInfo {
    public SimInfo(Context context) {
    }

    public String getImsi() {
        return "";
    }

    public String getSimSerial() {
        return "";
    }

    public String getCountry() {
        return "";
    }

    public String getCarrier() {
        return "";
    }

    public boolean isNetworkLocked() {
        return false;
    }

    public boolean isMultiSim() {
        return false;
    }

    public int getNumberOfActiveSim() {
        return 0;
    }
}
