/*
 * Produces timestamp-based file names by delegating to FileUtils.createFileName, which appends the
 * extension verbatim.
 */
package com.sn.lib.utils;

/**
 * <p>文件名生成
 * </p>
 */

public final class FileNameUtils
{
    private FileNameUtils() {
    }

    /**
     * 以当前时间生成不重复的文件名,extension 含点号,如 ".mp3"
     */
    public static String generateFileName(String extension) {
        return FileUtils.createFileName(extension);
    }
}
