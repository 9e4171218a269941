// Stand-in for device.info.lib.modules.MemoryInfo of the device-info library (not served by Maven Central).
package device.info.lib.modules;

import android.content.Context;

public class MemoryInfo {
    public MemoryInfo(Context context) {
    }

    public long getAvailableInternalMemorySize() {
        return 0L;
    }

    public long getAvailableExternalMemorySize() {
        return 0L;
    }

    public long getTotalRam() {
        return 0L;
    }

    public long getTotalInternalMemorySize() {
        return 0L;
    }

    public long getTotalExternalMemorySize() {
        return 0L;
    }
}
