/*
 * Builds a one-time CPU description for the process. The hardware name and processor model come
 * from /proc/cpuinfo, the core count from the runtime, and the highest maximum frequency in kHz
 * from each core's cpufreq file. Everything is read once, when the lazily created singleton is
 * constructed, and is never refreshed.
 */
package com.sina.sinavideo;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * CPU 信息, 读取 /proc/cpuinfo 和 cpufreq
 */
public class CpuInfo {
    private static CpuInfo mInstance;

    private String mHardware;
    private String mProcessor;
    private int mCores;
    private long mMaxFreqKHz;

    /**
     * synchronized so that the first callers share a single instance. The file reads happen on
     * whichever thread calls first.
     */
    public static synchronized CpuInfo getInstance() {
        if (mInstance == null) {
            mInstance = new CpuInfo();
        }
        return mInstance;
    }

    private CpuInfo() {
        readCpuInfo();
        // mCores has to be set before readMaxFreq, because readMaxFreq loops over cores 0 to
        // mCores - 1.
        mCores = Runtime.getRuntime().availableProcessors();
        mMaxFreqKHz = readMaxFreq();
        // This runs after readCpuInfo, so Build.HARDWARE is used only when the file gave no
        // non-empty Hardware line.
        if (TextUtils.isEmpty(mHardware)) {
            mHardware = Build.HARDWARE;
        }
    }

    /**
     * The "Hardware" line of /proc/cpuinfo, or Build.HARDWARE when the file has none.
     */
    public String getHardware() {
        return mHardware;
    }

    /**
     * Summary such as "hardware:qcom,processor:AArch64 Processor rev 4,cores:8,max_freq:2457600".
     */
    public String getInfomation() {
        return "hardware:" + mHardware
                + ",processor:" + (mProcessor == null ? "" : mProcessor)
                + ",cores:" + mCores
                + ",max_freq:" + mMaxFreqKHz;
    }

    private void readCpuInfo() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines without a colon are skipped. The split is at the first colon, so a value
                // that contains colons keeps them.
                int idx = line.indexOf(':');
                if (idx < 0) {
                    continue;
                }
                String key = line.substring(0, idx).trim();
                String value = line.substring(idx + 1).trim();
                // With several Hardware lines, the last one wins. The processor takes only the
                // first match because of the null guard. "Processor" is compared case-sensitively,
                // so per-core lines such as "processor : 0" are not taken as the model, while
                // "model name" matches in any case.
                if ("Hardware".equalsIgnoreCase(key)) {
                    mHardware = value;
                } else if (mProcessor == null
                        && ("Processor".equals(key) || "model name".equalsIgnoreCase(key))) {
                    mProcessor = value;
                }
            }
        } catch (IOException e) {
            // no cpuinfo, fall back to Build values
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private long readMaxFreq() {
        long max = 0;
        // Cores whose file is absent are skipped. Example: files reading 1958400 and 2457600 give
        // 2457600.
        for (int i = 0; i < mCores; i++) {
            File file = new File("/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq");
            if (!file.exists()) {
                continue;
            }
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(file));
                String line = reader.readLine();
                if (line != null) {
                    // A line that doesn't parse as a number only drops that core's value.
                    max = Math.max(max, Long.parseLong(line.trim()));
                }
            } catch (IOException | NumberFormatException e) {
                // ignore unreadable cores
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        // 0 when no core's file could be read.
        return max;
    }
}
