/*
 * Holds the module's short and long timeouts in milliseconds as public, non-final static fields.
 */
package cn.com.garmetra.module.music.utils;

public class TimeoutConfig {

    /**
     * 超时时间-5秒
     */
    public static int shortTimeoutMillis = 5 * 1000;

    /**
     * 超时时间-30秒
     */
    public static int longTimeoutMillis = 30 * 1000;
}
