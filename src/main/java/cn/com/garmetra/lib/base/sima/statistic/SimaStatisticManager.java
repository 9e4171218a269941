/*
 * Keeps one shared Sima SDK configuration for the app and fills it with device, location and user
 * values. It then hands the configuration to SimaSdk.track so that the SDK passes each batch of
 * log JSON to the upload handler, which sends it over the message channel. getInstance builds the
 * singleton once; its constructor runs initSimaConfig and then hooks location updates and
 * login/logout events. Those hooks change the same static SimaConfig and push it through
 * SimaSdk.configure or SdkSettings.applyConfig. The params map is the single source of the JSON
 * placed in setMac.
 */
package cn.com.garmetra.lib.base.sima.statistic;

import android.content.Context;
import android.text.TextUtils;

import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.action.on.OnUserLoginAction;
import cn.com.garmetra.lib.base.action.on.OnUserLogoutAction;
import cn.com.garmetra.lib.base.bean.common.HttpResponse;
import cn.com.garmetra.lib.base.messagechannel.MessageChannelManager;
import cn.com.garmetra.lib.base.mvp.observer.BiuBiuObserver;
import cn.com.garmetra.lib.base.net.HttpClient;
import cn.com.garmetra.lib.base.service.IUserService;
import cn.com.garmetra.lib.base.sima.request.SimaJsonRequest;
import cn.com.garmetra.lib.base.util.MqttConfig;
import cn.com.garmetra.lib.config.AppConfig;
import cn.com.garmetra.lib.config.params.RequestParams;

import com.common.lib.model.BaseModel;
import com.google.gson.Gson;
import com.sina.messagechannel.channel.mqtt.MqttChannel;
import com.sina.simasdk.SimaConfig;
import com.sina.simasdk.SimaSdk;
import com.sina.simasdk.SimaUploadHandler;
import com.sina.simasdk.core.SdkSettings;
import com.sina.simasdk.logging.LogUploadTask.UploadCallback;
import com.sina.sngrape.core.service.registry.ServiceRegistry;
import com.sina.sngrape.router.Navigator;
import com.sn.lib.location.amap.AMapLocationManager;
import com.sn.lib.utils.DeviceUtils;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.NetworkUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Sima 日志统计管理, 通过 mqtt 上报日志
 */
public class SimaStatisticManager {
    /**
     * Empty until initSimaConfig reads the package versionName, and stays empty if that lookup
     * throws; buildParamsJson stores it as the "build" value, so the version is read before that
     * call.
     */
    private String appVersion = "";

    public static volatile SimaStatisticManager instance;

    /**
     * Insertion-ordered, so the serialized JSON keeps keys in the order they were first put;
     * putting an existing key such as "city" again replaces its value in place.
     */
    private LinkedHashMap<String , String> params = new LinkedHashMap<>();

    /**
     * Shared by every caller of getSimaClient; initSimaConfig, the location callbacks and
     * sendEvent all change this one object.
     */
    private static SimaConfig simaClient;

    /**
     * Field initializers, including params, run before this body, so initSimaConfig can already
     * fill the map.
     */
    private SimaStatisticManager() {
        initSimaConfig(AppContext.getAppContext());

        /**
         * 更新位置信息
         */
        AMapLocationManager.getInstance().addCallback(new AMapLocationManager.LocationCallback() {
            @Override
            public void onLocationChanged(double latitude, double lontitude, String address) {
                // Each coordinate change replaces the device id with the current coordinate string
                // and reapplies the whole config.
                SimaSdk.configure(getSimaClient().setDeviceId(AMapLocationManager.getInstance().getCoordinateString()));
            }

            @Override
            public void onAddressChanged(String address) {
                // addParam overwrites "city" (first set to the city code) with the address text
                // and returns the full params JSON, which becomes the new mac value.
                SimaSdk.configure(getSimaClient().setMac(addParam("city", address)));
            }
        });

        /***
         * 注册eventbus,监听用户登录,注销
         * 当用户登录,注销时,更新sima用户Uid
         */
        ServiceRegistry.getInstance().register(this);
    }

    public static SimaConfig getSimaClient() {
        if (simaClient == null) simaClient = new SimaConfig();
        return simaClient;
    }

    public static SimaStatisticManager getInstance() {
        // Double-checked locking: the volatile field lets the unlocked first check see a fully
        // built instance, and the second check inside the lock stops two threads from each running
        // the constructor.
        if (instance == null) {
            synchronized (SimaStatisticManager.class) {
                if(instance == null) instance = new SimaStatisticManager();
            }
        }
        return instance;
    }


    /**
     * Returns false only for a null context or when SimaSdk.track reports failure; exceptions
     * thrown while building the config are printed and the method still returns true.
     */
    private boolean initSimaConfig(Context context) {
        if (context == null){
            return false;
        }

        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getApplicationInfo().packageName, 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (simaClient == null) {
            simaClient = new SimaConfig();
        }

        try {
            String deviceId = RequestParams.getInstance().getDeviceId();

            SdkSettings.getInstance().beaconHost = "collector.example";
            SdkSettings.getInstance().sessionId = "group=nodejs_log_biubiu_system";

            // Each setter returns the config, so the chain builds it in one expression; setEnabled
            // follows the mqtt debug switch, and setUid starts from the current login state (""
            // when logged out).
            simaClient.setChannel("200004")
                .setSource("A")
                .setAppKey(AppConfig.channel)
                .setRegion("")
                .setImei(deviceId)
                .setVersion(AppConfig.legacyValue)
                .setEnabled(MqttConfig.getInstance().isMqttDebug()) // 开关调试 mqtt 时, 仅mqtt上报日志
                .setUid(getLoggedInUserId())
                .setDeviceId(AMapLocationManager.getInstance().getCoordinateString())
                .setMac(buildParamsJson())
                .setDebug(true)//是否打印调试日志
                .setConfig(new SimaUploadHandler() {
                    // Called with a batch of log JSON; the result of the mqtt send goes back
                    // through callback.onResult before any logging or HTTP status report, and the
                    // method returns null.
                    @Override
                    public String getParam(String json, UploadCallback callback) {
                        boolean uploadStatus = false;

                        /***
                         * sima获取到json日志后,使用 MESSAGECHANNEL mqtt上报,回调回状态
                         */
                        try {
                            // Any exception here leaves uploadStatus false, so the batch counts as
                            // a failed upload.
                            uploadStatus = MessageChannelManager.getInstance().sendMessage("biubiu/nodejs_log_biubiu", json);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if(callback != null){
                            callback.onResult(uploadStatus, 1);
                        }

                        if(AppConfig.isDebug()) {
                            LogUtils.d("SimaStatisticManager","sima uploadData mqtt json = " + json);
                            LogUtils.d("SimaStatisticManager","sima uploadStatus succ = " + uploadStatus);
                        }

                        /***
                         * mqtt 上报失败时记录日志
                         */
                        if(!uploadStatus){
                            try {
                                Map<String,Object> data = new HashMap<>();
                                data.put("data", json);
                                data.put("status", uploadStatus);

                                LogUtils.e("日志上报status_" + uploadStatus,data);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        /***
                         * 上报http/https状态
                         */
                        try {
                            String url = MqttConfig.getInstance().getMqttUrl();

                            // The HTTP status report runs only in mqtt debug mode with a non-empty
                            // url; for example, url U with port "8080" posts to U + ":8080", while
                            // an empty port posts to U alone.
                            if(MqttConfig.getInstance().isMqttDebug() && !TextUtils.isEmpty(url)) { // 调试 mqtt 时,请求http上报状态
                                String port = MqttConfig.getInstance().getMqttPort();
                                port = TextUtils.isEmpty(port) ? "" : ":" + port;

                                uploadStatus(url + port, json, uploadStatus);
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }

                        return null;
                    }

                    // Returns true only when the message channel is available, the mqtt channel is
                    // connected and the network is up.
                    @Override
                    public boolean isEnabled() {
                        // 判断mqtt及网络是否可用
                        return MessageChannelManager.isAvailable()
                                && MqttChannel.getInstance().isConnected()
                                && NetworkUtils.isNetworkConnected();
                    }

                    @Override
                    public int getInterval() {
                        return 2;
                    }
                });

            // Registers the finished config with the SDK; a false result is logged and returned as
            // an init failure.
            if (!SimaSdk.track(context, simaClient)) {
                LogUtils.e("initSimaConfig: Sima statistic init onFail !");
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /***
     * 初始化paramsJson
     */
    private String buildParamsJson(){
        // Each value goes through putParam, so a null or empty value is stored as "" rather than
        // skipped.
        putParam("city", AMapLocationManager.getInstance().getCityCode());
        // getDeviceInfo is called once per entry and must return at least two items.
        putParam("isInfo1", DeviceUtils.getDeviceInfo()[0]);
        putParam("isInfo2", DeviceUtils.getDeviceInfo()[1]);
        putParam("build", appVersion);

        return new Gson().toJson(params, LinkedHashMap.class);
    }

    /***
     * 添加参数到json
     * @param key
     * @param value
     */
    private void putParam(String key,String value){
        // Empty keys are dropped; null or empty values become "".
        if(TextUtils.isEmpty(key)) return;
        if(TextUtils.isEmpty(value)) value = "";

        params.put(key, value);
    }

    /***
     * 添加参数并返回json
     * @param key
     * @param value
     */
    public String addParam(String key, String value){
        if(TextUtils.isEmpty(value)) value = "";
        // Unlike putParam, this returns the JSON of the whole map even when the key is empty and
        // nothing was stored.
        if(!TextUtils.isEmpty(key) && params != null) params.put(key, value);

        return new Gson().toJson(params, LinkedHashMap.class);
    }

    ExecutorService executor = Executors.newCachedThreadPool();

    /***
     * 设置sima用户uid
     * @param uid
     */
    public void sendEvent(String uid) {
        // Sets the uid on the shared config and reapplies it through SdkSettings, so later log
        // batches carry the new uid.
        SimaConfig simaClient = getSimaClient();
        simaClient.setUid(uid);

        SdkSettings.getInstance().applyConfig(simaClient);
    }

    /***
     * 获取登录用户ID,未登录,返回空串
     * @return userId/""
     */
    private String getLoggedInUserId() {
        // Returns "" when the user service is absent or nobody is logged in. Otherwise it returns
        // getAuthUid.
        IUserService userService = Navigator.getInstance().getService(IUserService.class);

        if (userService == null) return "";

        if (userService.isLogin() == true) {
            return userService.getAuthUid();
        } else {
            return "";
        }
    }

    private void uploadStatus(String url, String simaJson, boolean uploadStatus){
        // The request carries the log JSON and the mqtt result as "sima_json" and
        // "sima_upload_status".
        SimaJsonRequest api = new SimaJsonRequest(url, simaJson, uploadStatus);

        // The success and error callbacks do nothing, so the HTTP result never changes the mqtt
        // status already reported to the SDK.
        HttpClient.getInstance().rxRequestForeground(api).subscribe(new BiuBiuObserver<Object>(false) {
            @Override
            public void onSuccess(HttpResponse httpResponse, Object o) {
                handleResponse(httpResponse, (BaseModel)o);
            }

            @Override
            public void onError(HttpResponse httpResponse, String errCode, String errMsg) {
            }

            public void handleResponse(HttpResponse httpResponse, BaseModel response){

            }
        });
    }

    /**
     * Runs on an EventBus background thread; both login and logout re-read the current uid from
     * the user service instead of taking it from the event.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onLoginAction(OnUserLoginAction action) {
        refreshUserId();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onLogoutAction(OnUserLogoutAction action) {
        refreshUserId();
    }

    /**
     * Last uid pushed by refreshUserId; it is "" after logout or when no user service exists.
     */
    private String userId;
    public void refreshUserId() {
        userId = getLoggedInUserId();
        sendEvent(userId);
    }
}
