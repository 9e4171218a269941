/*
 * Holds the string table that native code reads through get_class and get_class_num. The setters
 * overwrite slot 0 (package name) and slot 8 (library dir) in place, so they must run before
 * native code reads the table.
 */
package com.sina.sinavideo.sdk.utils;

public class LQMediaPlayerJni {
    // Names handed to the native layer: package name, player class paths, native library dir
    private static String[] stringNames = {
            "com.sina.sinavideo.xxx",
            "com/sina/sinavideo/coreplayer/lqplayer/LQMediaPlayer",
            "com/sina/sinavideo/coreplayer/lqplayer/LQSplendidPlayer",
            "com/sina/sinavideo/coreplayer/lqplayer/LQMediaPlayerItem",
            "com/sina/sinavideo/coreplayer/lqplayer/LQMediaPlayerUtil",
            "com/sina/sinavideo/coreplayer/lqplayer/LQVideoRender",
            "com/sina/sinavideo/coreplayer/lqplayer/LQPeriodicStatusInfo",
            "com/sina/sinavideo/coreplayer/lqplayer/LQOpenReport",
            "/data/data/com.sina.sinavideo/lib/",
            null,
    };
    public static void setPackageName(String str) {
        stringNames[0] = str;
    }
    public static void setNativeLibraryDir(String str) {
        stringNames[8] = str;
    }

    /**
     * Counts the trailing null entry too, so this returns 10.
     */
    public static int get_class_num() {
        return stringNames.length;
    }
    /**
     * Returns the live array, so a caller's changes to it are seen by later readers.
     */
    public static String[] get_class() {
        return stringNames;
    }
}
