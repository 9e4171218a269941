/*
 * Shared static flags and three string type values; ConfigLoader and ConfigPoster read and clear
 * the boot flags.
 */
package com.sina.configcenter.constant;

public class ConfigConstants {

    /**
     * switch type
     */
    public static String typeOne = "1";
    public static String typeTwo = "2";
    public static String typeThree = "3";

    /**
     * boot type
     */
    public static boolean isFirstBoot;//首次启动
    public static boolean isColdBoot = true;//冷启动

}
