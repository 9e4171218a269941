/*
 * Keeps app-wide settings in a named preferences file through BasePreferences: the last recorded
 * app version name and a download id for an APK. hasVersionChanged compares the stored version
 * name with the running one and saveVersion records the running one, so once saveVersion has run,
 * later checks return false until the version name changes.
 */
package cn.com.garmetra.lib.base.storage;

import android.content.Context;

import com.common.lib.base.BasePreferences;
import com.sn.lib.utils.AppUtils;

/**
 * 应用通用设置的保存类
 */
public class AppCommonSettings extends BasePreferences {

    public AppCommonSettings(Context context, String preferencesName) {
        super(context, preferencesName);
    }

    public boolean hasVersionChanged() {
        AppUtils.AppInfo appInfo = AppUtils.getAppInfo();
        if (appInfo != null) {
            // With no stored version the empty default is compared against the current version
            // name.
            return !getString("garlavio_version", "").equals(appInfo.getVersionName());
        } else {
            // Without app info there is nothing to compare, so the version is treated as changed.
            return true;
        }
    }

    public void saveVersion() {
        AppUtils.AppInfo appInfo = AppUtils.getAppInfo();
        if (appInfo != null) {
            // Nothing is saved when app info is missing, so hasVersionChanged keeps returning true
            // in that case.
            putString("garlavio_version", appInfo.getVersionName());
        }
    }

    /**
     * 设置要下载安装的Apk
     */
    public void setDownloadApkId(long apkId) {
        putLong("DOWNLOAD_APK_ID", apkId);
    }

    /**
     * 获取安装的Apk
     */
    public long getDownloadApkId() {
        // -1 means no download id has been saved yet.
        return getLong("DOWNLOAD_APK_ID", -1L);
    }

    /**
     * The SharedPreferences file behind these settings.
     */
    public android.content.SharedPreferences getCommonSettings() {
        // Opens the file by getPrefsName() from the application context, not from the context
        // given to the constructor.
        return cn.com.garmetra.lib.base.app.AppContext.getAppContext().getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
    }


}
