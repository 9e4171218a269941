// Stand-in for device.info.lib.modules.NetworkStateInfo of the device-info library (not served by Maven Central).
package device.info.lib.modules;

import android.content.Context;

/**
 * Getters return fixed false, zero or empty values, not network state.
 */
public class NetworkStateInfo {
    public NetworkStateInfo(Context context) {
    }

    public boolean isNetworkAvailable() {
        return false;
    }

    public boolean isWifiEnabled() {
        return false;
    }

    public String getIpv4Address() {
        return "";
    }

    public String getIpv6Address() {
        return "";
    }

    public String getWifiSsid() {
        return "";
    }

    public int getWifiLinkSpeed() {
        return 0;
    }

    public String getWifiBssid() {
        return "";
    }

    public String getWifiMac() {
        return "";
    }

    public String getNetworkType() {
        return "";
    }
}
