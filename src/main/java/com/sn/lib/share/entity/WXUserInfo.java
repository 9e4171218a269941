package com.sn.lib.share.entity;

/**
 * Description：微信用户信息, carried in ThirdInfo next to the QQ and Weibo user infos
 */
public final class WXUserInfo {
}
