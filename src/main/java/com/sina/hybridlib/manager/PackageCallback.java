/*
 * Callbacks for one package: ready, failed with a status and text, or a message.
 */
package com.sina.hybridlib.manager;

import com.sina.hybridlib.bean.IZipRes;

public interface PackageCallback {
    void onPackageReady(IZipRes zipRes);
    void onPackageError(IZipRes zipRes, int errorStatus, String error);
    void onPackageMessage(IZipRes zipRes, String msg);
}
