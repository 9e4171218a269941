/*
 * Supplies the Robust patch executor with its patch list, verification and existence checks, all
 * driven by the status stored in HotpatchDataStore. When the stored status is download-finished,
 * fetchPatchList offers one patch at the saved local path. verifyPatch then copies that file
 * toward a robust/patch folder under the app's files directory and records that folder as the temp
 * path. ensurePatchExist repeats the status check.
 */
package com.sina.snhotpatch.manipulate;

import android.content.Context;

import com.meituan.robust.Patch;
import com.meituan.robust.PatchManipulate;
import com.meituan.robust.RobustApkHashUtils;
import com.sina.snbaselib.log.SinaLog;
import com.sina.snhotpatch.data.HotpatchDataStore;
import com.sina.snhotpatch.data.SNHotpatchData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * robust执行主要代码
 */

public class RobustManipulate extends PatchManipulate {
    // 提取patch列表
    @Override
    protected List<Patch> fetchPatchList(Context context) {
        if (context == null) {
            return null;
        }
        // Stays null unless the download has finished, so Robust receives no list to apply.
        List<Patch> result = null;
        SinaLog.error("SNHotpatchRobustManipulate.fetchPatchList hash:" + RobustApkHashUtils.readRobustApkHash(context));
        SNHotpatchData data = HotpatchDataStore.getInstance().getData();
        if (data.patchStatus == SNHotpatchData.STATUS_DOWNLOAD_FINISH) {
            Patch patch = new Patch();
            patch.setName("garlavio");
            patch.setLocalPath(data.patchRobustPath);
            // Fully qualified name of the patch-info class that Robust loads from the patch.
            patch.setPatchesInfoImplClassFullName("com.meituan.robust.patch.PatchesInfoImpl");
            result = new ArrayList<>();
            result.add(patch);
        }
        return result;
    }

    // 不检查robust热更新包的MD5
    @Override
    protected boolean verifyPatch(Context context, Patch patch) {
        if (context == null) {
            return false;
        }
        SNHotpatchData data = HotpatchDataStore.getInstance().getData();
        // Without stored data or its bean, the patch is rejected.
        if (data == null || data.getBean() == null) {
            SinaLog.error("SNHotpatchRobustManipulate.verifyPatch MD5 验证不通过");
            return false;
        }
        String tempPatchDir = context.getFilesDir() + File.separator + "robust" + File.separator + "patch";
        File tempPatchDirObj = new File(tempPatchDir);
        if (!tempPatchDirObj.exists()) {
            tempPatchDirObj.mkdirs();
        }
        patch.setTempPath(tempPatchDir);
        try {
            copyFile(patch.getLocalPath(), patch.getTempPath());
        } catch (IOException e) {
            SinaLog.error(e.getMessage());
        }
        return true;
    }

    /**
     * Copies in 1024-byte chunks and closes both streams in finally blocks even when a read or
     * write fails. A missing source throws an unchecked RuntimeException rather than IOException.
     * A missing parent directory of destPath is created first.
     */
    public void copyFile(String origPath, String destPath) throws IOException {
        File origPatchObj = new File(origPath);
        if (!origPatchObj.exists()) {
            throw new RuntimeException("source patch does not exist ");
        }
        File destPathObj = new File(destPath);
        if (!destPathObj.getParentFile().exists()) {
            destPathObj.getParentFile().mkdirs();
        }
        InputStream streamFrom = new FileInputStream(origPatchObj);
        try {
            OutputStream streamTo = new FileOutputStream(destPathObj);
            try {
                byte buffer[] = new byte[1024];
                int length;
                while ((length = streamFrom.read(buffer)) > 0) {
                    streamTo.write(buffer, 0, length);
                }
            } finally {
                streamTo.close();
            }
        } finally {
            streamFrom.close();
        }
    }

    @Override
    protected boolean ensurePatchExist(Patch patch) {
        // Only the stored status is checked, not the file itself; missing data or any status other
        // than STATUS_DOWNLOAD_FINISH reports the patch as absent.
        boolean result = true;
        SNHotpatchData data = HotpatchDataStore.getInstance().getData();
        if (data == null || data.patchStatus != SNHotpatchData.STATUS_DOWNLOAD_FINISH) {
            result = false;
        }
        return result;
    }
}
