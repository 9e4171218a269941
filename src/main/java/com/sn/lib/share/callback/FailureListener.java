/*
 * Callback for a failed share or login, given a readable reason.
 */
package com.sn.lib.share.callback;

/**
 * Description：分享失败回调
 */

public interface FailureListener {

    void onFailure(String reason);
}
