/*
 * Lists storage volume paths by calling StorageManager's getVolumePaths through reflection, using
 * ContextUtils' shared Context. It also builds the primary external storage path with a trailing
 * separator. hasStorageVolumes only tests that list for emptiness, so it shares every failure case
 * of the lookup.
 */
package com.sn.lib.utils;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <p>存储工具类
 * <p>兼容不同设备的多外存储路径
 * </p>
 */

public final class StorageUtils
{
    /**
     * 判断是否能获取到存储卷路径
     *
     * @return 是否有存储卷
     */
    public static boolean hasStorageVolumes() {
        return !getStorageVolumePaths().isEmpty();
    }

    /**
     * 多重存储路径
     *
     * @return 根据反射获得的StorageManager类, 得到的设备多重存储路径
     */
    public static List<String> getStorageVolumePaths() {
        // 获得存储管理对象
        StorageManager sm = (StorageManager) ContextUtils.getContext().getSystemService(Context.STORAGE_SERVICE);
        Method getPaths;
        List<String> paths = new ArrayList<>();

        // 通过反射获取存储路径方法
        try {
            getPaths = StorageManager.class.getMethod("getVolumePaths");

            // 暴力反射
            getPaths.setAccessible(true);

            // 获得多存储路径
            paths = Arrays.asList((String[]) getPaths.invoke(sm));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return paths;
    }

    /**
     * 获取外部存储路径
     */
    public static String getExternalStoragePath() {
        // The trailing separator lets callers append a file name directly.
        return Environment.getExternalStorageDirectory().toString() + File.separator;
    }
}
