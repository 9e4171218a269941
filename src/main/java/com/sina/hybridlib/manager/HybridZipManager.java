/*
 * Downloads hybrid resource zip archives into a pool directory, checks them by MD5, unpacks them
 * and records each installed resource. A full download runs downloadFullRes → downloadWithRetry →
 * downloadFile → saveStreamToFile, and a verified zip then goes to installRes. downloadPatchRes
 * instead fetches a bsdiff patch, rebuilds the full zip from the one already on disk, and installs
 * that. installRes unzips into an h5_unzip folder, saves the resource as JSON in scoped
 * preferences, and reports through EventBus and the ZipResListener. init must give the singleton
 * its Context and HttpManager before any of this is called.
 */
package com.sina.hybridlib.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.sina.bsdifflib.BsdiffUtils;
import com.sina.http.HttpManager;
import com.sina.http.cache.CacheMode;
import com.sina.http.dispatcher.Priority;
import com.sina.http.model.Response;
import com.sina.http.request.GetRequest;
import com.sina.hybridlib.bean.HybridZipEvent;
import com.sina.hybridlib.bean.IZipRes;
import com.sina.hybridlib.bean.IZipResPatch;
import com.sina.hybridlib.util.FileUtils;
import com.sina.hybridlib.util.JsonUtils;
import com.sina.hybridlib.util.Md5Utils;
import com.sina.hybridlib.util.PrefsUtils;
import com.sina.hybridlib.util.StackTraceUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.SSLException;

public class HybridZipManager {

    private Context context;
    private HttpManager httpClient;

    private HybridZipManager() {
    }

    /**
     * Stores the Context and HTTP client; until this runs, the download and path methods that read
     * context or httpClient fail with a NullPointerException on the null fields.
     */
    void init(Context context, HttpManager httpManager) {
        this.context = context;
        this.httpClient = httpManager;
    }

    /**
     * Returns the shared instance, which is only usable after init has run on it.
     */
    public static HybridZipManager getInstance() {
        return SingletonHolder.instance;
    }

    private static final int DEFAULT_BYTE_SIZE = 4096;
    /**
     * An https download that throws an IOException is attempted at most this many times in total:
     * the counter goes 1 and 2 (retry), then 3 (give up with false).
     */
    private static int maxRetryCount = 3;
    /**
     * One counter shared by every call on the singleton; the finally block in downloadWithRetry
     * puts it back to 0.
     */
    private final AtomicInteger retryTime = new AtomicInteger(0);


    /**
     * Returns true only when the zip was saved and its MD5 matched; installation then runs, but
     * its outcome does not change the return value. An IOException from the download is printed
     * and yields false.
     */
    public boolean downloadFullRes(String poolCode, IZipRes res, ZipResListener listener) {
        String poolDir = FileUtils.getPoolDir(context, poolCode, false);
        boolean isOk = false;
        try {
            // Adapts the per-package callbacks to the listener: onPackageReady carries the MD5
            // mismatch, onPackageMessage the SSL stack trace, and onPackageError the code and
            // text.
            isOk = downloadWithRetry(res, poolDir, new PackageCallback() {
                @Override
                public void onPackageReady(IZipRes zipRes) {
                    if (listener != null) {
                        listener.onMd5Mismatch(zipRes);
                    }
                }

                @Override
                public void onPackageError(IZipRes zipRes, int code, String msg) {
                    if (listener != null) {
                        listener.onError(zipRes, code, msg);
                    }
                }

                @Override
                public void onPackageMessage(IZipRes zipRes, String msg) {
                    if (listener != null) {
                        listener.onSslError(zipRes, msg);
                    }
                }
            });
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        if (isOk) {
            installRes(poolCode, res, true, listener);
        }

        return isOk;
    }


    /**
     * Applies an incremental update: the patch is saved as <pkgName>_patch and checked against the
     * patch MD5, then merged with the installed zip into <pkgName>_compound, which must match the
     * full resource MD5. For mba/mbaMiniGame the files are mba/mbaMiniGame.zip,
     * mba/mbaMiniGame_patch.zip and mba/mbaMiniGame_compound.zip under the pool dir. Returns true
     * only after the rename succeeds.
     */
    public boolean downloadPatchRes(String poolCode, IZipResPatch resPatch, IZipRes res, ZipResListener listener) {
        boolean result = false;
        try {
            String poolDir = FileUtils.getPoolDir(context, poolCode, false);
            // No callback is passed, so a failed or mismatched patch download reaches no listener
            // and only gives false.
            if (downloadFile(resPatch.getDownloadUrl(), res.getPkgName() + "_patch", resPatch.getResMD5(), poolDir, null)) {
                String oldFileName = getZipFile(poolDir, res.getPkgName()).getAbsolutePath();
                String newFileName = getZipFile(poolDir, res.getPkgName() + "_compound").getAbsolutePath();
                String patchFileName = getZipFile(poolDir, res.getPkgName() + "_patch").getAbsolutePath();

                // Both the previous full zip and the patch must exist, since bspatch rebuilds the
                // new archive from the old bytes plus the diff.
                if (FileUtils.isFileExist(oldFileName) && FileUtils.isFileExist(patchFileName)) {
                    BsdiffUtils.bspatch(oldFileName, newFileName, patchFileName);
                    String newFileMd5 = Md5Utils.md5OfPathLower(newFileName);
                    // On a mismatch the patch and compound files stay on disk and the old zip is
                    // left unchanged.
                    if (!TextUtils.isEmpty(newFileMd5) && newFileMd5.equalsIgnoreCase(res.getResMD5())) {
                        FileUtils.deleteFile(patchFileName);
                        File file = new File(newFileName);
                        // The compound file takes the old zip's name because installRes always
                        // reads <pkgName>.zip.
                        boolean renameSuccess = file.renameTo(new File(oldFileName));
                        if (renameSuccess) {
                            installRes(poolCode, res, true, listener);
                            result = true;
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The packageName argument is the pool code (the download methods pass poolCode), while
     * resModel.getPkgName() names the resource inside it. Any exception, including the one for an
     * entry containing ../, is printed and gives false with no listener call.
     */
    public boolean installRes(String packageName, IZipRes resModel, boolean isNeedBroadcast, ZipResListener listener) {
        String poolDir = FileUtils.getPoolDir(context, packageName, false);
        boolean isSuccess = false;
        try {
            // Removes the previous unpacked copy first so files dropped from the new archive do
            // not linger.
            FileUtils.deleteFile(getResUnzipPath(packageName, resModel.getPkgName()));
            String zipName = getZipFile(poolDir, resModel.getPkgName()).getAbsolutePath();
            // Yields the path of a top-level index.html if the archive has one, otherwise the
            // unpack directory; that value becomes the local index path.
            String unZipDir = unzipToDir(zipName, getUnzipBaseDir(poolDir), resModel.getPkgName());

            Log.d("HybridDownloader", "zip解压后的本地index.html的路径: " + unZipDir);
            if (!TextUtils.isEmpty(unZipDir)) {
                resModel.setLocalIndexPath(unZipDir);
                String resStr = JsonUtils.toJson(resModel);
                // The serialized resource, now carrying its local index path, is stored keyed by
                // pool and package name.
                PrefsUtils.putScopedValue(context, resStr, packageName, resModel.getPkgName());
                isSuccess = true;

                if (isNeedBroadcast) {
                    EventBus.getDefault().post(new HybridZipEvent(resModel));
                }

                if (listener != null) {
                    // Reports the size in bytes of the zip that was unpacked.
                    listener.onSuccess(resModel, new File(zipName).length());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return isSuccess;
    }

    private String getUnzipBaseDir(String poolDir) {
        if (TextUtils.isEmpty(poolDir)) {
            return getUnzipDir("COMMON_POOL", false);
        }

        // Uses a sibling of the pool directory: for a pool dir /a/pool the base is /a/h5_unzip/,
        // ending in a separator so unzipToDir can append pkgName directly.
        return new File(poolDir).getParent() + File.separator + "h5_unzip" + File.separator;
    }

    /**
     * @param zipName 需要解压的压缩文件
     * @return 解压缩后的index.html文件路径，不含index.html时返回解压目录
     */
    private String unzipToDir(String zipName, String unzipBaseDir, String pkgName) throws Exception {
        // Only a file entry landing exactly on <unzipDir>/index.html sets this; an index.html in a
        // subfolder does not.
        boolean isIncludeIndex = false;
        String unzipDirPath = "";
        // Only the first two segments are used: mba/mbaMiniGame unpacks to <base>/mba/mbaMiniGame,
        // and a third segment would be dropped.
        if (pkgName.contains("/")) {
            String pkgDir = pkgName.split("/")[0];
            String pkgChild = pkgName.split("/")[1];
            File unzipDir = new File(unzipBaseDir, pkgDir);
            File unzipChild = new File(unzipDir, pkgChild);
            if (!unzipChild.exists()) {
                unzipChild.mkdirs();
            }

            unzipDirPath = unzipChild.getAbsolutePath();
        } else {
            // Relies on unzipBaseDir ending in a separator, as both results of getUnzipBaseDir do.
            unzipDirPath = unzipBaseDir + pkgName;
        }

        String indexPath = unzipDirPath + File.separator + "index.html";
        ZipInputStream zis = null;
        FileOutputStream fos = null;
        try {
            FileInputStream fis = new FileInputStream(zipName);
            zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry ze;
            byte[] buffer = new byte[1024];
            while ((ze = zis.getNextEntry()) != null) {
                String fileName = ze.getName();
                // Any entry name containing ../ aborts the whole extraction with an exception;
                // files already written stay on disk.
                if (fileName.contains("../")) {
                    throw new Exception("unsecurity zip file!");
                }
                if (ze.isDirectory()) {
                    File dir = new File(unzipDirPath, fileName);
                    if (!dir.isDirectory()) {
                        dir.mkdirs();
                    }
                } else {
                    File file = new File(unzipDirPath, fileName);
                    if (indexPath.equals(file.getAbsolutePath())) {
                        isIncludeIndex = true;
                    }

                    File dir = file.getParentFile();
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // Each file entry gets its own output stream, closed once its data is copied;
                    // the finally block covers a stream left open by an error.
                    fos = new FileOutputStream(file);
                    int len;
                    while ((len = zis.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    fos.close();
                    zis.closeEntry();
                }
            }
            zis.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (isIncludeIndex) {
            return indexPath;
        } else {
            return unzipDirPath;
        }
    }

    /**
     * pkgName 含 "/" 时按两级目录拼接，比如 pkgName = mba/mbaMiniGame，则路径拼接为 .../mba/mbaMiniGame
     */
    public String getResUnzipPath(String packageName, String pkgName) {
        // With pool p and pkgName mba/mbaMiniGame this gives
        // <filesDir>/p/h5_unzip/mba/mbaMiniGame; a name without / is appended as is.
        if (!TextUtils.isEmpty(pkgName) && pkgName.contains("/")) {
            String pkgDir = pkgName.split("/")[0];
            String pkgChild = pkgName.split("/")[1];
            return getUnzipDir(packageName, false) + pkgDir + File.separator + pkgChild;
        }

        return getUnzipDir(packageName, false) + pkgName;
    }

    /**
     * Returns true when the download is saved and its MD5 matches, false after a mismatch or a
     * non-2xx response. An IOException on an https URL is retried by recursion until maxRetryCount
     * attempts fail, then gives false; any other failure goes to onPackageError with code -1 and
     * is rethrown.
     */
    public boolean downloadWithRetry(IZipRes resModel, String poolDir,
                                     final PackageCallback callback) throws IOException {

        try {
            return downloadFile(resModel.getDownloadUrl(), resModel.getPkgName(), resModel.getResMD5(), poolDir,
                    new DownloadCallback() {
                        @Override
                        public void onMismatch() {
                            if (callback != null) {
                                callback.onPackageReady(resModel);
                            }
                        }

                        @Override
                        public void onError(int code, String msg) {
                            if (callback != null) {
                                callback.onPackageError(resModel, code, msg);
                            }
                        }
                    });
        } catch (final Exception e) {
            String strError = StackTraceUtils.stackTraceToString(e);
            if (e instanceof SSLException) { // 如果是SSL证书异常，将错误信息返回给callback
                if (callback != null) {
                    try {
                        callback.onPackageMessage(resModel, strError);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // SSLException is an IOException, so an https certificate failure is both reported
            // above and retried.
            if (resModel.getDownloadUrl().startsWith("https:") && e instanceof IOException) {
                if (retryTime.incrementAndGet() < maxRetryCount) {
                    return downloadWithRetry(resModel, poolDir, callback);
                }
                return false;
            } else {
                if (callback != null) {
                    try {
                        callback.onPackageError(resModel, -1, StackTraceUtils.stackTraceToString(e));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                e.printStackTrace();
                throw e;
            }
        } finally {
            // Runs as each nested attempt returns, so the counter is back at 0 before the next
            // top-level download.
            retryTime.set(0);
        }
    }

    /**
     * Downloads url into <pkgName>.zip under poolDir and returns true only when the saved file's
     * MD5 equals fileMd5, ignoring case. A leftover .temp file that cannot be deleted gives false
     * before any request. Anything execute throws propagates to downloadWithRetry; errors after a
     * 2xx response go to callback.onError instead.
     */
    private boolean downloadFile(String url,
                                 String pkgName,
                                 String fileMd5,
                                 String poolDir,
                                 DownloadCallback callback) throws IOException {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        File downloadFile = new File(getZipFile(poolDir, pkgName) + ".temp");
        if (downloadFile.exists()) {
            boolean delRes = downloadFile.delete();
            if (!delRes) {
                return false;
            }
        }

        boolean isSuccess = false;
        InputStream inputStream = null;

        GetRequest request = new GetRequest(url);
        request.cacheMode(CacheMode.NO_CACHE);
        request.priority(Priority.HIGH);
        request.setResponseClass(InputStream.class);
        // Asking for the identity encoding keeps the body as the raw archive bytes the MD5 is
        // computed over.
        request.headers("Accept-Encoding", "identity");
        // Sets the request's own retry count, separate from the retries in downloadWithRetry.
        request.retryCount(2);
        Response response = httpClient.execute(request);
        if (response != null && response.isSuccessful() && response.code() >= 200 && response.code() < 300) {
            try {
                inputStream = (InputStream) response.body();
                // saveStreamToFile deletes any old zip and renames the temp file only on an MD5
                // match, so after a mismatch this path names no new file.
                String localPath = saveStreamToFile(inputStream, poolDir, pkgName, fileMd5);
                Log.d("HybridDownloader", "zip  保存后的本地路径: " + localPath);
                String tempMd5 = Md5Utils.md5OfPathLower(localPath);
                // A mismatch is reported through onMismatch and leaves isSuccess false.
                if (fileMd5.equals(tempMd5) || fileMd5.equalsIgnoreCase(tempMd5)) {
                    isSuccess = true;
                } else {
                    if (callback != null) {
                        callback.onMismatch();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                if (callback != null) {
                    try {
                        // Code 999 marks a failure whose message carries the unsafe-zip text;
                        // other failures use the HTTP status code.
                        if (ex.getMessage() != null && ex.getMessage().contains("unsecurity zip file!")) {
                            callback.onError(999, StackTraceUtils.stackTraceToString(ex));
                        } else {
                            callback.onError(response == null ? -1 : response.code(), StackTraceUtils.stackTraceToString(ex));
                        }
                    } catch (Exception sub) {
                        sub.printStackTrace();
                    }
                }
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } else {
            if (callback != null) {
                int code = -1;
                if (response != null) {
                    code = response.code();
                }
                String errorMsg = response == null ? "response is null" : response.message();
                Throwable th = null;
                if (response != null) {
                    th = response.getException();
                }
                // The status message and the stack trace of the response's exception are joined
                // with 00000, for example Not Found00000throwable is null.
                errorMsg += "00000";
                errorMsg += (th == null ? "throwable is null" : StackTraceUtils.stackTraceToString(th));
                try {
                    callback.onError(code, errorMsg);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return isSuccess;
    }

    /**
     * Writes the stream to <zip>.temp in 4096-byte chunks, then moves it to the zip path only when
     * md5 is non-empty and matches the temp file. Any existing zip is deleted first, so on a
     * mismatch the zip path stays empty while the .temp file remains. Returns the zip path either
     * way.
     */
    public String saveStreamToFile(InputStream inputStream, String poolDir, String packageName, String md5) throws IOException {
        byte[] buffer = new byte[DEFAULT_BYTE_SIZE];
        int readSize = 0;
        // 下载内容
        File zipFile = getZipFile(poolDir, packageName);

        if (zipFile.exists()) {
            zipFile.delete();
        }

        File tempFile = new File(zipFile.getAbsolutePath() + ".temp");
        try {
            tempFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

        FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
        try {
            while ((readSize = inputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, readSize);
            }

            fileOutputStream.flush();
        } finally {
            fileOutputStream.close();
        }
        inputStream.close();

        String tempMd5 = Md5Utils.md5OfPathLower(tempFile.getAbsolutePath());
        if (!TextUtils.isEmpty(md5) && (md5.equalsIgnoreCase(tempMd5))) {
            tempFile.renameTo(zipFile);
        }

        return zipFile.getAbsolutePath();
    }

    /**
     * Appends .zip when absent: app gives <poolDir>/app.zip and mba/mbaMiniGame gives
     * <poolDir>/mba/mbaMiniGame.zip, creating the mba folder as a side effect. Only the first two
     * /-separated segments are kept.
     */
    public File getZipFile(String poolDir, String packageName) {
        if (!packageName.endsWith(".zip")) {
            packageName = packageName + ".zip";
        }

        File targetFile = null;

        if (packageName.contains("/")) {
            String zipDir = packageName.split("/")[0];
            String zipName = packageName.split("/")[1];
            File zipDirFile = new File(poolDir, zipDir);
            if (!zipDirFile.exists()) {
                zipDirFile.mkdirs();
            }

            targetFile = new File(zipDirFile, zipName);
        } else {
            targetFile = new File(poolDir, packageName);
        }

        return targetFile;
    }

    /**
     * isExternalFirst 为 true 时使用外部存储目录，否则使用内部存储目录
     */
    public String getUnzipDir(String packageName, boolean isExternalFirst) {
        // The external branch gives <externalFiles>/h5_unzip/<packageName>/ and creates only
        // h5_unzip; the internal one gives <filesDir>/<packageName>/h5_unzip/. Both end with a
        // separator, which getResUnzipPath relies on.
        if (isExternalFirst) {
            File tempFile = context.getExternalFilesDir("h5_unzip");
            if (!tempFile.exists()) {
                tempFile.mkdirs();
            }

            return tempFile.getAbsolutePath() + File.separator + packageName + File.separator;
        } else {
            String innerPath = context.getFilesDir().getPath();
            innerPath = innerPath + File.separator + packageName;

            File tempFile = new File(innerPath, "h5_unzip");
            if (!tempFile.exists()) {
                tempFile.mkdirs();
            }

            // The pool is already in innerPath: <filesDir>/<pool>/h5_unzip/, where installRes unzips.
            return tempFile.getAbsolutePath() + File.separator;
        }
    }

    /**
     * The holder class creates the single instance on the first getInstance call, and JVM class
     * initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final HybridZipManager instance = new HybridZipManager();
    }

    /**
     * Receives the outcome of downloadFile; downloadWithRetry wraps it to forward to a
     * PackageCallback.
     */
    interface DownloadCallback {
        void onMismatch(); // 下载文件的MD5不匹配

        void onError(int code, String msg); //下载失败回调接口
    }

    /**
     * Deletes the h5_unzip and h5_zip folders directly under the app files dir, using
     * HybridFileManager's context rather than the one given to init.
     */
    static void clearCache() {
        String rootFile = HybridFileManager.getInstance().getContext().getFilesDir().getPath();
        File unzipFile = new File(rootFile, "h5_unzip");
        File zipFile = new File(rootFile, "h5_zip");

        if (unzipFile.exists()) {
            FileUtils.deleteDir(unzipFile.getAbsolutePath());
        }

        if (zipFile.exists()) {
            FileUtils.deleteDir(zipFile.getAbsolutePath());
        }
    }
}
