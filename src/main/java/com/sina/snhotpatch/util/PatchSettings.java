/*
 * Static patch settings; isJarPatch always returns true.
 */
package com.sina.snhotpatch.util;

public class PatchSettings {

    public static int timeout = 1000 * 60;

    public static boolean isJarPatch() {
        return true;
    }

}
