/*
 * Global mutable strings for platform ids, secrets and Weibo settings; assigning one changes it
 * for every later reader.
 */
package com.sn.lib.share.helper;

public class ShareConfig {

    public static String WECHAT_APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    public static String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    public static String QQ_APP_ID = "YOUR_QQ_APP_ID";

    public static String QQ_APP_ID_SECOND = "YOUR_QQ_APP_ID_SECOND";

    public static String WEIBO_SCOPE = "email";

    public static String WEIBO_REDIRECT_URL = "http://apps.weibo.com/";
}
