// Stand-in for device.info.lib.modules.AbiInfo of the device-info library (not served by Maven Central).
package device.info.lib.modules;

public class AbiInfo {
    public AbiInfo() {
    }

    public String[] getAbis() {
        return android.os.Build.SUPPORTED_ABIS;
    }

    public String[] getAbis32() {
        return android.os.Build.SUPPORTED_32_BIT_ABIS;
    }

    public String[] getAbis64() {
        return android.os.Build.SUPPORTED_64_BIT_ABIS;
    }
}
