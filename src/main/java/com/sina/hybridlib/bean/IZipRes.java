/*
 * Describes a downloadable resource package: its checksum, where to fetch it, where it sits
 * locally, and the three fields callers may rewrite after loading.
 */
package com.sina.hybridlib.bean;

import java.util.HashMap;

public interface IZipRes {


    static final String HYBRID_RESPKG_NONE = "nopkg";

    String getType();

    String getResMD5();

    String getDownloadUrl();

    String getExpireTime();

    HashMap getPatchList();

    String getLocalIndexPath();

    String getPkgName();

    String getVersion();

    void setLocalIndexPath(String localIndexPath);

    void setDownloadUrl(String url);

    void setPkgName(String pkgName);


    String getWifiDownloadOnly();
}
