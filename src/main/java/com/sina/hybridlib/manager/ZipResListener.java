/*
 * Callbacks through which the zip manager reports install success, download errors, MD5 mismatches
 * and SSL errors.
 */
package com.sina.hybridlib.manager;

import com.sina.hybridlib.bean.IZipRes;

public interface ZipResListener {
    void onError(IZipRes res, int errCode, String errMsg);
    void onSuccess(IZipRes res,long fileLength);
    void onMd5Mismatch(IZipRes res);
    void onSslError(IZipRes res, String errMsg);
}
