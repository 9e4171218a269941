/*
 * Callback delivering the merged ThirdInfo profile, or a failure reason.
 */
package com.sn.lib.share.callback;

import com.sn.lib.share.entity.ThirdInfo;

/**
 * Description：各分享类型成功获取到用户信息的回调
 */

public interface UserInfoListener extends FailureListener {

    void onSuccess(ThirdInfo thirdInfo);
}
