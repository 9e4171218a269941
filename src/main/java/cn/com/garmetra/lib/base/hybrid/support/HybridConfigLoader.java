/*
 * Fetches the hybrid resource configuration from the v1/hbconf/index path and passes its module
 * list to `PackageUpdater`. `loadConfig` runs the shared "COMMON_POOL" update and retries failed
 * requests, counting them in the static `retryCount`. `downloadPackage` sends the same request for
 * one package and reports failure as an event instead of retrying. Results arrive asynchronously
 * through the observer's `onSuccess` or `onError`.
 */
package cn.com.garmetra.lib.base.hybrid.support;

import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.bean.common.HttpResponse;
import cn.com.garmetra.lib.base.hybrid.bean.ZipModules;
import cn.com.garmetra.lib.base.hybrid.bean.ZipResData;
import cn.com.garmetra.lib.base.mvp.observer.BiuBiuObserver;
import cn.com.garmetra.lib.base.net.BaseApi;
import cn.com.garmetra.lib.base.net.HttpClient;

import com.google.gson.reflect.TypeToken;
import com.sina.hybridlib.bean.HybridZipEvent;
import com.sina.hybridlib.bean.IZipRes;
import com.sina.hybridlib.manager.HybridFileManager;
import com.sina.hybridlib.manager.PackageUpdater;
import com.sn.lib.utils.AppVersionChecker;
import com.sn.lib.utils.GsonUtils;
import com.sn.lib.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class HybridConfigLoader {
    /**
     * Counts consecutive failed `loadConfig` requests; it is reset to zero on success and after
     * giving up, and `downloadPackage` never touches it.
     */
    private static AtomicInteger retryCount = new AtomicInteger(0);

    public static void downloadPackage(String pkgName) {
        ConfigRequest request = new ConfigRequest();
        HttpClient.getInstance().rxRequest(request).subscribe(new BiuBiuObserver<ZipModules>() {
            @Override
            public void onSuccess(HttpResponse res, ZipModules response) {
                handleSuccess(res, response);
            }

            public void handleSuccess(HttpResponse res, ZipModules response) {
                // A null response gives a null list, which is passed to `updateAll` as it is.
                List<ZipResData> list = response == null ? null : response.getModuleList();
                // The true flag and the requested package name set this call apart from the
                // shared-pool update in `loadConfig`, which passes false and "COMMON_POOL".
                PackageUpdater.getInstance().updateAll(true, list, pkgName, new PackageUpdater.UpdateCallback() {
                    @Override
                    public void onUpdated(List<? extends IZipRes> list) {
                        LogUtils.log("HybridDownloadHelper", list);
                    }
                });
            }

            @Override
            public void onError(HttpResponse res, String code, String message) {
                LogUtils.logValues("", res, code, message);
                // The failed event carries a `ZipResData` holding only the package name, so
                // `EventBus` subscribers can tell which package failed.
                ZipResData zipResData = new ZipResData();
                zipResData.setPkgName(pkgName);
                HybridZipEvent event = new HybridZipEvent(zipResData);
                event.setSucceed(false);
                EventBus.getDefault().post(event);

            }
        });
    }

    public static void loadConfig() {
        // When the app version changed or is unknown, `HybridFileManager` reloads its package list
        // before the request. The `TypeToken` keeps the `List<ZipResData>` element type for
        // deserialization. Each retry repeats this check.
        if (AppVersionChecker.isVersionChangedOrUnknown(AppContext.getContext())) {
            HybridFileManager.getInstance().loadPackageList(new TypeToken<List<ZipResData>>() {
            });
        }
        ConfigRequest request = new ConfigRequest();
        HttpClient.getInstance().rxRequest(request).subscribe(new BiuBiuObserver<ZipModules>() {
            @Override
            public void onSuccess(HttpResponse res, ZipModules response) {
                handleSuccess(res, response);
            }

            public void handleSuccess(HttpResponse res, ZipModules response) {
                LogUtils.log("", res, response);
                // A success ends any retry run, so the next failure starts counting from one
                // again.
                retryCount.set(0);
                List<ZipResData> list = response == null ? null : response.getModuleList();
                PackageUpdater.getInstance().updateAll(false, list, "COMMON_POOL", new PackageUpdater.UpdateCallback() {
                    @Override
                    public void onUpdated(List<? extends IZipRes> list) {
                        LogUtils.log("HybridDownloadHelper", list);
                    }
                });
            }

            @Override
            public void onError(HttpResponse res, String code, String message) {
                LogUtils.logValues("", res, code, message);
                // Retry up to three times before giving up for this launch
                if (retryCount.incrementAndGet() <= 3) {
                    loadConfig();
                } else {
                    retryCount.set(0);
                    Map<String, Object> params = new HashMap<>(3);
                    params.put("HttpResponse", GsonUtils.toJson(res));
                    params.put("HttpCode", code);
                    params.put("HttpResponseMsg", message);
                    LogUtils.logError("Hybrid conf " + "接口失败超过最大重试次数，本次启动未获取到最新资源配置信息", params);
                }
            }
        });
    }

    /**
     * Request for the hybrid config: `getPath` supplies the endpoint path, and `ZipModules.class`
     * is the type the response is parsed into.
     */
    public static class ConfigRequest extends BaseApi<ZipModules> {
        public ConfigRequest() {
            super(ZipModules.class);
        }

        @Override
        public String getPath() {
            return "v1/hbconf/index";
        }
    }
}
