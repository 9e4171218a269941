/*
 * Copies sharing and push identifiers from the application's manifest meta-data into public static
 * fields, which stay null until loadMetaData succeeds. A null context, a failed package lookup or
 * missing meta-data each return early and leave every field untouched.
 */
package cn.com.garmetra.lib.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 第三方配置信息
 *
 */
public class ThirdPartyConfig {
    public static String shareQqId;
    public static String shareWeiboId;
    public static String shareWeixinId;
    public static String shareWeixinSecret;
    public static String pushId;
    public static String pushServiceId;
    public static String packageName;//包名


    public static void loadMetaData(Context context) {
        if (context == null) {
            return;
        }
        ApplicationInfo ai = null;
        try {
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (ai == null || ai.metaData == null) {
            return;
        }
        // String.valueOf turns a missing key into the text "null" rather than a null reference, so
        // callers see that string for any absent entry.
        shareQqId = String.valueOf(ai.metaData.get("share_qq_id"));
        shareWeiboId = String.valueOf(ai.metaData.get("share_weibo_id"));
        shareWeixinId = String.valueOf(ai.metaData.get("share_weixin_id"));
        shareWeixinSecret = String.valueOf(ai.metaData.get("share_weixin_secret"));
        pushId = String.valueOf(ai.metaData.get("push_id"));
        pushServiceId = String.valueOf(ai.metaData.get("push_service_id"));
        packageName = String.valueOf(ai.metaData.get("package_name"));
    }


}
