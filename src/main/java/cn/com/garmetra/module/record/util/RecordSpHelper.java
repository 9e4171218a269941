/*
 * Preference helper bound to the "RecordSpFile" file, created once on the first getInstance call.
 */
package cn.com.garmetra.module.record.util;

import cn.com.garmetra.lib.base.app.AppContext;

import com.sn.lib.utils.PreferenceUtils;

public class RecordSpHelper extends PreferenceUtils {
    /**
     * 构造
     *
     */
    private RecordSpHelper() {
        super(AppContext.getInstance(), "RecordSpFile");
    }

    public static RecordSpHelper getInstance() {
        return Holder.INSTANCE;
    }

    public static String tag = "RecordSpUtils";

    /**
     * The JVM initializes Holder on first access, so creation is lazy and thread-safe without
     * locking.
     */
    public static class Holder {
        public static final RecordSpHelper INSTANCE = new RecordSpHelper();
    }
}
