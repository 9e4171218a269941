/*
 * Owns the single SinaPush setup for the app and reacts to its callbacks. The private constructor,
 * reached through getInstance, configures the SDK with statistics, SPNS actions and
 * PushNotificationFactory, then registers this object as the client-id, on/off, state and internal
 * listener. When the SDK reports a new client id, onClientIdChange stores it in RequestParams and
 * PushSettings and reports it to the server with UpdateTokenRequest. isEnablePushSystem decides
 * which vendor channels the SDK may use, and checkPushService restarts the SDK when the app's
 * remote service process is not running.
 */
package cn.com.garmetra.service.push.core;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import java.util.List;

import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.bean.common.HttpResponse;
import cn.com.garmetra.lib.base.mvp.observer.BiuBiuObserver;
import cn.com.garmetra.lib.base.net.BaseBean;
import cn.com.garmetra.lib.base.net.HttpClient;
import cn.com.garmetra.lib.config.AppConfig;
import cn.com.garmetra.lib.config.ThirdPartyConfig;
import cn.com.garmetra.lib.config.device.DeviceId;
import cn.com.garmetra.lib.config.params.RequestParams;
import cn.com.garmetra.service.push.api.UpdateTokenRequest;
import cn.com.garmetra.service.push.settings.PushSettingsHolder;

import com.sina.push.OnClientIdChangeListener;
import com.sina.push.OnPushOnOffListener;
import com.sina.push.PushInternalListener;
import com.sina.push.PushStateListener;
import com.sina.push.SinaPush;
import com.sn.lib.utils.DeviceUtils;
import com.sn.lib.utils.GsonUtils;
import com.sn.lib.utils.LogUtils;

public class SinaPushManager implements OnClientIdChangeListener, OnPushOnOffListener, PushInternalListener, PushStateListener {

    private static volatile SinaPushManager instance;
    private SinaPush sinaPush;

    private SinaPushManager() {
        // A missing IMEI or device id is replaced by an empty string before it is passed to
        // initStatistics.
        String imei = DeviceUtils.getImei();
        String deviceId = DeviceId.getDeviceId();
        if (imei == null) {
            imei = "";
        }
        if (deviceId == null) {
            deviceId = "";
        }
        // Xiaomi, Meizu and Oppo parameters are given empty strings; the SPNS service and receive
        // actions are built by appending the push id and push service id to fixed prefixes.
        SinaPush.getInitializer().initApplicationContext(AppContext.getApplication())
                .initStatistics(ThirdPartyConfig.packageName, AppConfig.versionName, AppConfig.channel, "", imei, deviceId)
                .initMiParameters("", "")
                .initSpnsParameters(ThirdPartyConfig.pushId,
                        "sina.push.spns.action.service." + ThirdPartyConfig.pushId,
                        "sina.push.spns.action.msgreceive." + ThirdPartyConfig.pushServiceId)
                .initMeizuParameters("", "")
                .initOppoParameters("", "")
                .initFactory(new PushNotificationFactory())
                .done();

        SinaPush.setDebug(false);

        // The instance is fetched only after done() has finished initialization, and this object
        // serves all four listener interfaces.
        sinaPush = SinaPush.getInstance();
        sinaPush.setWeiboUid("");
        sinaPush.setOnClientIdChangeListener(this);
        sinaPush.setOnPushOnOffListener(this);
        sinaPush.setPushStateListener(this);
        sinaPush.setPushInternalListener(this);
    }

    /**
     * The method is synchronized and also double-checks under the class lock, so one instance, and
     * one SDK initialization, is created.
     */
    public static synchronized SinaPushManager getInstance() {
        if (instance == null) {
            synchronized (SinaPushManager.class) {
                if (instance == null) {
                    instance = new SinaPushManager();
                }
            }
        }
        return instance;
    }

    /**
     * checkPushService calls this when the remote service process is missing; startPush begins
     * delivery normally.
     */
    public void restartPush()
    {
        sinaPush.restart();
    }

    public final void startPush() {
        sinaPush.start();
    }

    @Override
    public void onClientIdChange(String oldClientId, SinaPush.PushSystemType oldPushSystem, String clientId, SinaPush.PushSystemType pushSystem) {
        int newSysInt = getPushSystemCode(pushSystem);
        int oldSysInt = getPushSystemCode(oldPushSystem);
        LogUtils.debugWithTag("<SinaPush>", new Object[]{" Registering client ID : " + clientId});
        //处理推送注册
        RequestParams.getInstance().setPushToken(clientId);
        PushSettingsHolder.getInstance().setPushToken(clientId);

        // The token is stored in RequestParams and PushSettings before the update request, so it
        // is kept even if the request fails; the results of the request are only logged.
        UpdateTokenRequest updateTokenRequest = new UpdateTokenRequest(clientId);
        HttpClient.getInstance().rxRequest(updateTokenRequest).subscribe(new BiuBiuObserver<BaseBean>() {
            @Override
            public void onSuccess(HttpResponse response, BaseBean bean) {
                LogUtils.debugWithTag("<SinaPush>", new Object[]{" success : " + GsonUtils.toJson(bean)});
            }

            @Override
            public void onError(HttpResponse response, String errorCode, String errorMessage) {
                LogUtils.debug(new Object[]{"<SinaPush>", " error : code= " + errorCode + " msg= " + errorMessage});
            }
        });
    }

    /**
     * 推送服务类型
     */
    public static int getPushSystemCode(SinaPush.PushSystemType type) {
        // Maps each known push system to a numeric code, for example OPPO to 10 and Android to 1;
        // null or any other type gives -1.
        if (type == SinaPush.PushSystemType.MIUI) {
            return 2;
        } else if (type == SinaPush.PushSystemType.HUAWEI) {
            return 5;
        } else if (type == SinaPush.PushSystemType.Android) {
            return 1;
        } else if (type == SinaPush.PushSystemType.GETUI) {
            return 6;
        } else if (type == SinaPush.PushSystemType.MEIZU) {
            return 7;
        } else if (type == SinaPush.PushSystemType.OPPO) {
            return 10;
        }
        return -1;
    }

    @Override
    public boolean isInternal() {
        return false;
    }

    @Override
    public boolean isEnablePushSystem(SinaPush.PushSystemType systemType) {
        // Xiaomi and Huawei are always disabled, so the SDK keeps the long connection for them.
        // Getui, Meizu and Oppo defer to the methods below, which return false, and any other
        // type, such as Android, is enabled.
        if (systemType == SinaPush.PushSystemType.MIUI || systemType == SinaPush.PushSystemType.HUAWEI) {
            //定义是否启用第三方推送系统，若启用，框架SDK会启用第三方推送系统进行SPNS离线状态，否则采用长连接接收数据
            return false;
        } else if (systemType == SinaPush.PushSystemType.GETUI) {
            return isGetuiPushEnabled();
        } else if (systemType == SinaPush.PushSystemType.MEIZU) {
            return isMeizuPushEnabled();
        } else if (systemType == SinaPush.PushSystemType.OPPO) {
            return isOppoPushEnabled();
        }
        return true;
    }

    /**
     * Reports the system the SDK is currently using; checkPushService acts only when this is
     * Android.
     */
    public SinaPush.PushSystemType getPushSystem() {
        return sinaPush.getCurrentPushSystem();
    }

    @Override
    public void onPushOnOff(boolean on) {
    }

    public boolean isGetuiPushEnabled() {
        return false;
    }

    public boolean isMeizuPushEnabled() {
        return false;
    }

    public boolean isOppoPushEnabled() {
        return false;
    }

    public void checkPushService() {
        // Only the Android system is checked, because the check below looks for the app's own
        // :remote process.
        if (getPushSystem() != SinaPush.PushSystemType.Android) {
            return;
        }
        // Must run on the main thread because the AsyncTask is created and executed here; callers
        // on other threads only log and return.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            LogUtils.debug(new Object[]{"throw Exception this is not mainLooper"});
            return;
        }

        new AsyncTask<Void, Void, Boolean>() {

            @Override
            public Boolean doInBackground(Void... voids) {
                try {
                    ActivityManager manager = (ActivityManager) AppContext.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
                    // Integer.MAX_VALUE asks for every running service. A match needs a non-zero
                    // pid and a process name equal to the package name plus ":remote".
                    List<ActivityManager.RunningServiceInfo> runningService = manager.getRunningServices(Integer.MAX_VALUE);
                    for (ActivityManager.RunningServiceInfo service : runningService) {
                        if (service.pid != 0 && service.process.equals(ThirdPartyConfig.packageName + ":remote")) {
                            return true;
                        }
                    }
                } catch (Exception ignored) {

                }
                // An exception while querying also yields false, which triggers a restart.
                return false;
            }

            @Override
            public void onPostExecute(Boolean result) {
                // onPostExecute runs on the main thread, and a missing remote process leads to
                // restartPush.
                if (!result) {
                    restartPush();
                }
            }
        }.execute();
    }
}
