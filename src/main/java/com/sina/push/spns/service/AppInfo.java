/*
 * Holds this service's app id and package name.
 */
package com.sina.push.spns.service;

/**
 * 本服务所属应用的 appid 和包名。
 */
public class AppInfo {

    private final String appId;
    private final String packageName;

    public AppInfo(String appId, String packageName) {
        // A null app id is stored as "", so getAppId never returns null, while the package name is
        // kept as given.
        this.appId = appId == null ? "" : appId;
        this.packageName = packageName;
    }

    public String getAppId() {
        return appId;
    }

    public String getPackageName() {
        return packageName;
    }
}
