// Stand-in for device.info.lib.modules.BatteryInfo of the device-info library (not served by Maven Central).
package device.info.lib.modules;

import android.content.Context;

/**
 * Getters return fixed empty, zero or false values, not battery readings.
 */
public class BatteryInfo {
    public BatteryInfo(Context context) {
    }

    public String getTechnology() {
        return "";
    }

    public String getHealth() {
        return "";
    }

    public int getVoltage() {
        return 0;
    }

    public boolean isPresent() {
        return false;
    }

    public int getPercentage() {
        return 0;
    }

    public boolean isCharging() {
        return false;
    }

    public float getTemperature() {
        return 0f;
    }

    public String getChargingSource() {
        return "";
    }
}
