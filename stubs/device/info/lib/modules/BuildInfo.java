// Stand-in for device.info.lib.modules.BuildInfo of the device-info library (not served by Maven Central).
package device.info.lib.modules;

import android.content.Context;

public class BuildInfo {
    public BuildInfo(Context context) {
    }

    /**
     * Always empty here; no IMEI is read from the device.
     */
    public String getImei() {
        return "";
    }

    public String getScreenDisplayId() {
        return android.os.Build.DISPLAY;
    }

    public String getBuildVersionCodeName() {
        return android.os.Build.VERSION.CODENAME;
    }

    public String getBuildVersionIncremental() {
        return android.os.Build.VERSION.INCREMENTAL;
    }

    public int getBuildVersionSdk() {
        return android.os.Build.VERSION.SDK_INT;
    }

    public String getBuildId() {
        return android.os.Build.ID;
    }

    public String getManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    public String getModel() {
        return android.os.Build.MODEL;
    }

    public String getOsCodeName() {
        return android.os.Build.VERSION.CODENAME;
    }

    public String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public String getRadioVersion() {
        return android.os.Build.getRadioVersion();
    }

    public String getProduct() {
        return android.os.Build.PRODUCT;
    }

    public String getDevice() {
        return android.os.Build.DEVICE;
    }

    public String getBoard() {
        return android.os.Build.BOARD;
    }

    public String getHardware() {
        return android.os.Build.HARDWARE;
    }

    public String getFingerprint() {
        return android.os.Build.FINGERPRINT;
    }

    /**
     * Fixed false; no root check is made.
     */
    public boolean isDeviceRooted() {
        return false;
    }

    public String getBuildBrand() {
        return android.os.Build.BRAND;
    }

    public String getBuildHost() {
        return android.os.Build.HOST;
    }

    public String getBuildTags() {
        return android.os.Build.TAGS;
    }

    public long getBuildTime() {
        return android.os.Build.TIME;
    }

    public String getBuildUser() {
        return android.os.Build.USER;
    }

    public String getBuildVersionRelease() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * Empty here; the telephony service is not asked.
     */
    public String getPhoneType() {
        return "";
    }
}
