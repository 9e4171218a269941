/*
 * Uploads local files to Alibaba Cloud OSS buckets as a routed file-store service, with the app
 * server producing every request signature. The constructor builds one OSS client whose custom
 * signer calls fetchOssSign; that method sends the string to sign through HttpClient and returns
 * the server's sign, or an empty string. uploadFile and resumableUpload start async tasks and keep
 * them in uploadTasks by object key, so cancelUpload and cancelUploads can reach them. Plain
 * uploads remove their entry when they finish. Failed resumable uploads are retried after one
 * second until the shared retryCount runs out, and only then is the listener told.
 */
package cn.com.garmetra.service.system.manager;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.bean.FileCloudErrorBean;
import cn.com.garmetra.lib.base.bean.common.HttpResponse;
import cn.com.garmetra.lib.base.net.HttpClient;
import cn.com.garmetra.lib.base.service.IFileCloudStoreService;
import cn.com.garmetra.lib.base.service.base.BaseService;
import cn.com.garmetra.lib.base.service.listener.FileCloudListener;
import cn.com.garmetra.lib.base.storage.StorageDirs;
import cn.com.garmetra.service.system.bean.OssSignBean;
import cn.com.garmetra.service.system.request.OssSignRequest;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.sina.http.model.Response;
import com.sina.hybridlib.util.Md5Utils;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

@Route(path = "/system_service/file_service")
public class AliCloudManager extends BaseService implements IFileCloudStoreService {
    private static final String TAG = "AliCloudManager";
    private OSS ossClient;
    /**
     * Live tasks keyed by object key. A second upload with the same key replaces the earlier
     * entry, so only the newer task can be cancelled through this map.
     */
    private HashMap<String, OSSAsyncTask> uploadTasks;
    /**
     * Counts resumable retries across all calls on this instance and is only ever increased. Once
     * it reaches DEFAULT_RETRY_COUNT, later resumable failures go straight to the listener.
     */
    public int retryCount = 0;
    /**
     * Bound to the looper of the thread that constructs this manager; delayed retries run there.
     */
    private Handler handler = new Handler();
    private static final int DEFAULT_RETRY_COUNT = 5;

    public AliCloudManager() {
        // The SDK calls signContent for each request it signs. fetchOssSign makes a synchronous
        // HTTP call on whatever thread asks for the signature.
        OSSCustomSignerCredentialProvider sign = new OSSCustomSignerCredentialProvider() {
            @Override
            public String signContent(String content) {
                String serverSign = fetchOssSign(content);
                LogUtils.debug(TAG, "serverSign is empty");
                // An empty sign is still returned, so the request goes ahead with it rather than
                // stopping here.
                if (StringUtils.isEmpty((CharSequence) serverSign)) {
                    LogUtils.debug("signContent serverSign is empty");
                }
                return serverSign;
            }
        };

        // client network settings
        ClientConfiguration conf = new ClientConfiguration();
        // 15-second connect and read timeouts, up to 5 parallel requests, and 2 SDK-level retries
        // per request. These retries are separate from the resumable retry in this class.
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxConcurrentRequest(5);
        conf.setMaxErrorRetry(2);

        // One client on the Beijing endpoint serves every bucket passed to the upload methods.
        ossClient = new OSSClient(AppContext.getContext(), "http://oss-cn-beijing.aliyuncs.com",
                sign, conf);
        uploadTasks = new HashMap<>();
    }
    @Override
    public synchronized OSSAsyncTask uploadFile(final String bucketName, final String objectKey, String uploadFilePath, final FileCloudListener listener) {
        Log.i(TAG, "bucketName" + bucketName + " objectKey:" + objectKey);
        PutObjectRequest put = new PutObjectRequest(bucketName, objectKey, uploadFilePath);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                if (listener != null) {
                    listener.onProgress(currentSize, totalSize);
                }
            }
        });
        OSSAsyncTask<PutObjectResult> task = ossClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        // Callbacks lock the same monitor as the synchronized methods. A callback
                        // therefore cannot change the map while uploadFile or a cancel method is
                        // running.
                        synchronized (AliCloudManager.this) { uploadTasks.remove(objectKey); }
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                        synchronized (AliCloudManager.this) { uploadTasks.remove(objectKey); }
                        if (listener != null) {
                            // The error is converted, reported and delivered only when a listener
                            // exists. With a null listener a failure is not logged here at all.
                            FileCloudErrorBean errorBean = toErrorBean(clientException, serviceException);
                            logUploadError(bucketName, objectKey, uploadFilePath,"uploadFile", errorBean);
                            listener.onError(errorBean);
                        }
                    }
                });
        // The put happens after asyncPutObject returns. Because this method holds the lock, a
        // completion callback that arrives early waits for it, so the callback cannot remove the
        // entry before the entry is added.
        uploadTasks.put(objectKey, task);
        return task;
    }

    @Override
    public void setupService(Context context) {

    }

    @Override
    public void releaseResources() {

    }

    @Override
    public String generateFileKey(String fileKey){
        // An MD5 of a random UUID is put in front of the given name. Repeated calls with the same
        // name, such as avatar.jpg, give distinct keys that all end in avatar.jpg.
        return Md5Utils.md5(UUID.randomUUID().toString()) + fileKey;
    }

    /**
     * Returns the sign from the response's data object. It returns an empty string when the
     * response or its body is missing, when the data is null, or when reading the data throws.
     */
    private String fetchOssSign(String strToSign) {
        Response<HttpResponse> res = HttpClient.getInstance().execute(new OssSignRequest(strToSign));
        if (res == null || res.body() == null) {
            return "";
        }
        HttpResponse<OssSignBean> o = res.body();
        try {
            OssSignBean ossSignBean = o.getDataObj();
            if(ossSignBean != null) {
               return ossSignBean.sign;
            }
        } catch (Exception e) {
            LogUtils.error(e);
        }

        return "";
    }

    /**
     * When both exceptions are present, the client-side one wins and supplies only a message; a
     * service error also supplies its error code. When both are null, the bean is returned
     * unfilled.
     */
    private FileCloudErrorBean toErrorBean(ClientException e, ServiceException es) {
        FileCloudErrorBean fileCloudErrorBean = new FileCloudErrorBean();
        if (e != null) {
            fileCloudErrorBean.errMsg = e.getMessage();
        } else if(es != null) {
            fileCloudErrorBean.errCode = es.getErrorCode();
            fileCloudErrorBean.errMsg = es.getMessage();

        }
        return fileCloudErrorBean;
    }

    /**
     * Cancelling leaves the map entry in place; only the plain-upload callbacks remove entries.
     */
    public synchronized void cancelUpload(String objectKey) {
        if (uploadTasks.containsKey(objectKey)) {
            OSSAsyncTask task = uploadTasks.get(objectKey);
            if (task != null) {
                task.cancel();
            }
        }
    }

    @Override
    public synchronized void cancelUploads() {
        if (uploadTasks.isEmpty()) {
            return;
        }
        // Loops over a copy of the map's keys; cancelUpload re-enters under the same lock.
        for (String key : new HashMap<>(uploadTasks).keySet()) {
            cancelUpload(key);
        }
    }

    @Override
    public synchronized void resumableUpload(final String bucketName, final String objectKey, String uploadFilePath, final FileCloudListener listener) {
        LogUtils.debug(TAG, "resumableUpload");
        File recordDir = getRecordDir();
        ResumableUploadRequest request = new ResumableUploadRequest(bucketName, objectKey, uploadFilePath,
                recordDir.getAbsolutePath());
        // Uploaded parts are kept when the task is cancelled, so a later call can resume instead
        // of starting over.
        request.setDeleteUploadOnCancelling(false);
        request.setProgressCallback(new OSSProgressCallback<ResumableUploadRequest>() {
            @Override
            public void onProgress(ResumableUploadRequest request, long currentSize, long totalSize) {
                if (listener != null) {
                    listener.onProgress(currentSize, totalSize);
                }
            }
        });

        OSSAsyncTask<ResumableUploadResult> task = ossClient.asyncResumableUpload(request, new OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>() {
                    @Override
                    public void onSuccess(ResumableUploadRequest request, ResumableUploadResult result) {
                        // Success neither resets retryCount nor removes this task's map entry.
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }

                    @Override
                    public void onFailure(ResumableUploadRequest request, ClientException clientException, ServiceException serviceException) {
                        // Example: with retryCount at 0, five failures in a row each schedule a
                        // new attempt one second later, raising the count from 1 to 5. The sixth
                        // failure is reported to the listener.
                        if (retryCount < DEFAULT_RETRY_COUNT) {
                            retryCount++;
                            LogUtils.debug(TAG, "retryResumableCount:" + retryCount);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The retry re-enters resumableUpload on the handler's thread.
                                    // It builds a new request with the same record directory and
                                    // puts the new task under the same key.
                                    resumableUpload(bucketName, objectKey, uploadFilePath, listener);
                                }
                            }, 1000);

                        } else {
                            if (listener != null) {
                                FileCloudErrorBean errorBean = toErrorBean(clientException, serviceException);
                                logUploadError(bucketName, objectKey, uploadFilePath,"resumableUpload", errorBean);
                                listener.onError(errorBean);
                            }
                        }
                    }
                });
        // No completion callback removes this entry.
        uploadTasks.put(objectKey, task);
    }

    /**
     * Uses StorageDirs.getUncleanableFile when getBiubiuDir returns null. If both return null, the
     * caller fails at getAbsolutePath.
     */
    private static File getRecordDir() {
        File dir = StorageDirs.getBiubiuDir("oss_record");
        if (dir == null) {
            dir = StorageDirs.getUncleanableFile("oss_record");
        }
        return dir;
    }

    /**
     * alertCode names the calling method and is used as the report's tag. Null arguments are sent
     * as the text "null" so every key is present.
     */
    private void logUploadError(String bucketName, String objectKey, String filePath, String alertCode,
                                FileCloudErrorBean errorBean) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("bucketName", bucketName == null ? "null" : bucketName);
        extra.put("objectKey", objectKey == null ? "null" : objectKey);
        extra.put("filePath", filePath == null ? "null" : filePath);
        if (errorBean != null) {
            extra.put("code", String.valueOf(errorBean.errCode));
            extra.put("errorMsg", errorBean.errMsg);
        }
        LogUtils.report(alertCode, extra);
    }
}
