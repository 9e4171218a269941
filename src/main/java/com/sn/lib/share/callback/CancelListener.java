package com.sn.lib.share.callback;

/**
 * Description：分享完成回调
 */

public interface CancelListener extends FailureListener {

    /**
     * The helpers call this when a share completes. User cancellation is reported through
     * onFailure with the share_cancel string instead.
     */
    void onComplete();
}
