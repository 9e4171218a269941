/*
 * Carries a target type fixed at construction and a Bundle of extras, initially empty, that
 * helpers read by key.
 */
package com.sn.lib.share.entity;

import android.os.Bundle;

/**
 * Description：分享的参数
 */

public class ShareParams {
    private int    retType;
    Bundle extras;

    public ShareParams(int retType) {
        this.retType = retType;
        this.extras = new Bundle();
    }

    public Bundle getExtras() {
        return extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    /**
     * QQShareHelper sends 0 to QQ chat and any other value to Qzone.
     */
    public int getRetType() {
        return retType;
    }
}
