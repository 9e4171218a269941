// Stand-in for the Weibo SDK's utility class (com.sina.weibo.sdk.utils.Utility).
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {
    /**
     * A new random id for a media object.
     */
    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }
}
