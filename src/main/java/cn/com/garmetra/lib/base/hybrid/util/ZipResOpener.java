/*
 * Opens a file from an unpacked resource bundle in a hybrid dialog. The bundle's index entry is
 * looked up by uuid in preferences and parsed into ZipResData. The directory holding its local
 * index file becomes the base that fileName is resolved against. The file is shown only if it
 * exists and its canonical path lies under that base.
 */
package cn.com.garmetra.lib.base.hybrid.util;

import android.content.Context;
import android.text.TextUtils;

import cn.com.garmetra.lib.base.hybrid.bean.ZipResData;
import cn.com.garmetra.lib.base.util.NavRouter;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sina.hybridlib.bean.IZipRes;
import com.sina.hybridlib.manager.HybridFileManager;
import com.sina.hybridlib.util.PrefsUtils;
import com.sn.lib.utils.GsonUtils;

import java.io.File;
import java.io.IOException;

/**
 * 打开一个压缩包内的文件
 * 文件存在时以弹窗的形式展示
 */
public class ZipResOpener {
    public static ChangeQuickRedirect quickRedirect;
    public static boolean openZipResource(Context context, String uuid, String fileName, String preFetchUrl, String display, String message, String onlinePath) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{context,uuid,fileName,preFetchUrl,display,message,onlinePath}, null, quickRedirect, true,338,new Class[]{Context.class,String.class,String.class,String.class,String.class,String.class,String.class},boolean.class);
        if (patchProxyResult.isSupported) {
            return (Boolean) patchProxyResult.result;
        }

        if (context == null) {
            return false;
        }

        try {
            if (!TextUtils.isEmpty(uuid)) {
                // HybridFileManager supplies the preference pool name for this uuid, and the uuid
                // is also the key under which the index JSON is stored.
                String indexJson = PrefsUtils.getValue(HybridFileManager.getInstance().getPoolName(uuid), uuid);
                IZipRes zipResData = GsonUtils.fromJson(indexJson, ZipResData.class);
                String baseDir = new File(zipResData.getLocalIndexPath()).getParent();
                String path = baseDir + File.separator + fileName;

                // isInsideDir rejects names such as "../other" whose canonical path resolves
                // outside baseDir.
                if (new File(path).exists() && isInsideDir(baseDir, new File(path))) {
                    NavRouter.goHybridDialog(context, path, preFetchUrl, display, message,onlinePath);
                    return true;
                }
            }

        } catch (Exception e) {
            // Any failure while reading, parsing or resolving paths, including the IOException
            // from isInsideDir, is caught and reported as false.
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isInsideDir(String baseDir, File file) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String target = file.getCanonicalPath();
        // The trailing separator stops a sibling such as "/data/res2" from matching the base
        // "/data/res", and it makes baseDir itself count as outside.
        return target.startsWith(base + File.separator);
    }
}
