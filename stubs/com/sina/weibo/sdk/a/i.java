// Stand-in for the Weibo SDK's utility class (com.sina.weibo.sdk.utils.Utility, obfuscated as com.sina.weibo.sdk.a.i).
package com.sina.weibo.sdk.a;

import java.util.UUID;

public class i {
    /**
     * generateGUID: a new random id for a media object.
     */
    public static String a() {
        return UUID.randomUUID().toString();
    }
}
