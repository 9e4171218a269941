/*
 * Holds the push SDK's process-wide configuration in one singleton and exposes it together with
 * start, stop and service-guard trigger calls. Configuration goes through getInitializer(), a
 * chain of interfaces in which each step stores its arguments on the instance and returns the next
 * step. Because of this, the compiler enforces the order: context, statistics, Mi, SPNS, Meizu,
 * OPPO, factory, done. Only done() publishes the instance and sets the initialized flag; until
 * then getInstance() throws, and so do the static accessors built on it. Listeners, token and the
 * notification limit are plain fields set through setters.
 */
package com.sina.push;

import android.content.Context;

import com.coloros.mcssdk.callback.PushCallback;
import com.sina.push.receiver.OppoPushCallBack;
import com.sina.push.ui.SinaPushNotification;
import com.sina.push.util.Utils;

public class SinaPush {

    /**
     * Assigned by DoneInitializer.done(), and reused by getInitializer when already present.
     */
    private static SinaPush instance;
    /**
     * Gate checked by getInstance; volatile, so a done() on one thread is seen by callers on other
     * threads.
     */
    private volatile static boolean initialized = false;

    /**
     * First link of the initializer chain; each interface returns the next one, so the calls can
     * only be made in this order and done() comes last.
     */
    public interface ContextInitializer {
        StatisticsInitializer initApplicationContext(Context context);
    }

    public interface StatisticsInitializer {
        MiuiParamsInitializer initStatistics(String productName, String from, String chwm, String oldchwm, String imei, String deviceId);
    }

    public interface MiuiParamsInitializer {
        SpnsParamsInitializer initMiParameters(String miAppId, String miAppKey);
    }

    public interface SpnsParamsInitializer {
        MeizuParamsInitializer initSpnsParameters(String spnsAppId, String spnsServiceAction, String spnsMessageAction);
    }

    public interface MeizuParamsInitializer {
        OppoParamsInitializer initMeizuParameters(String meizuAppId, String meizuAppKey);
    }

    public interface OppoParamsInitializer {
        FactoryInitializer initOppoParameters(String oppoAppKey, String oppoAppSecret);
    }

    public interface FactoryInitializer {
        DoneInitializer initFactory(PushFactory pushFactory);
    }

    public interface DoneInitializer {
        void done();
    }

    /**
     * Strategy codes that the three trigger methods below pass to ServiceGuard.
     */
    public interface GuardStrategyCode {
        /**
         * 应用启动
         */
        int StrategyStartup = 1;

        /**
         * 解锁
         */
        int StrategyUnlock = 2;

        /**
         * 进入主界面
         */
        int StrategyEnterMain = 3;
    }

    public enum PushSystemType {
        NONE,
        MIUI,
        Android,
        HUAWEI,
        GETUI,
        MEIZU,
        OPPO
        , VIVO;

        /**
         * Maps stored integer ids to push systems. Id 5 has no entry, so 5 and any unknown id give
         * NONE; for example, 5 becomes NONE, and convertToInt then returns 0, not 5.
         */
        public static PushSystemType convertToPushSystemType(int pushSystemTypeId) {
            switch (pushSystemTypeId) {
                case 0:
                    return NONE;
                case 1:
                    return MIUI;
                case 2:
                    return Android;
                case 3:
                    return HUAWEI;
                case 4:
                    return GETUI;
                case 6:
                    return MEIZU;
                case 7:
                    return OPPO;
                case 8:
                    return VIVO;
                default:
                    return NONE;
            }
        }

        /**
         * Inverse of convertToPushSystemType for the eight constants. The default branch is not
         * reached for a non-null argument, and a null argument makes the enum switch throw
         * NullPointerException.
         */
        public static int convertToInt(PushSystemType pushSystemType) {
            switch (pushSystemType) {
                case NONE:
                    return 0;
                case MIUI:
                    return 1;
                case Android:
                    return 2;
                case HUAWEI:
                    return 3;
                case GETUI:
                    return 4;
                case MEIZU:
                    return 6;
                case OPPO:
                    return 7;
                case VIVO:
                    return 8;
                default:
                    return 0;
            }
        }
    }

    /**
     * Throws until a getInitializer() chain reaches done(). After that, done() has normally set
     * the instance already, so the locked creation path runs only if it is still null.
     */
    public static SinaPush getInstance() {
        if(!initialized){
            throw new RuntimeException("Not initialized yet, call getInitializer() to initialize.");
        }
        if (instance != null) {
            return instance;
        }
        synchronized (SinaPush.class) {
            if (instance == null) {
                instance = new SinaPush();
            }
        }
        return instance;
    }

    private boolean isDebug = false;

    /**
     * Stores the flag and switches ServiceGuard.URL between the guard config address and the same
     * address with a test query parameter. Because it goes through getInstance(), it requires
     * initialization.
     */
    public static void setDebug(boolean isDebug) {
        getInstance().isDebug = isDebug;
        if (isDebug) {
            ServiceGuard.URL = "https://pushcloud.example/newsapp/pushcloud.d.json?test=1";
        } else {
            ServiceGuard.URL = "https://pushcloud.example/newsapp/pushcloud.d.json";
        }
    }

    public static boolean isDebug() {
        return getInstance().isDebug;
    }

    private SinaPush() {
    }

    private Context applicationContext = null;
    /**
     * Empty default, overwritten by initStatistics; IntentBean uses it as the PRODUCT_NAME
     * substitution.
     */
    private String productName = "";
    private String from;
    private String chwm;
    private String oldchwm;
    private String imei;
    private String deviceId;
    private String weiboUid;
    private String miAppId;
    private String miAppKey;
    private String meiZuAppId;
    private String meizuAppKey;
    private String oppoAppKey;
    private String oppoAppSecret;
    private String spnsAppId;
    private String spnsServiceAction;
    private String spnsMessageAction;
    private String platform = "android";
    /**
     * Notification cap, kept at 1 or more by its setter.
     */
    private int notificationNumberLimit = 4;
    private String mToken;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * Static access that goes through getInstance(), so it throws before initialization finishes.
     */
    public static Context getApplicationContext() {
        return getInstance().applicationContext;
    }

    public static void setApplicationContext(Context applicationContext) {
        getInstance().applicationContext = applicationContext;
    }

    public String getFrom() {
        return from;
    }

    public String getChwm() {
        return chwm;
    }

    public String getOldchwm() {
        return oldchwm;
    }

    public String getImei() {
        return imei;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getWeiboUid() {
        return weiboUid;
    }

    public void setWeiboUid(String uid) {
        weiboUid = uid;
    }


    public String getMiAppId() {
        return miAppId;
    }

    public String getMiAppKey() {
        return miAppKey;
    }

    public String getMeiZuAppId() {
        return meiZuAppId;
    }

    public String getMeiZuAppKey() {
        return meizuAppKey;
    }

    public String getOppoAppKey() {
        return oppoAppKey;
    }

    public String getOppoAppSecret() {
        return oppoAppSecret;
    }

    /**
     * PushCallback object exposed through getOppoPushCallBack; it stays null until
     * initOppoParameters runs, and each run of that step creates a new one.
     */
    private PushCallback oppoPushCallBack;

    public PushCallback getOppoPushCallBack() {
        return oppoPushCallBack;
    }

    public String getSpnsAppId() {
        return spnsAppId;
    }

    public String getSpnsServiceAction() {
        return spnsServiceAction;
    }

    public String getSpnsMessageAction() {
        return spnsMessageAction;
    }


    public int getNotificationNumberLimit() {
        return notificationNumberLimit;
    }

    public void setToken(String token) {
        mToken = token;
    }

    /**
     * Never returns null: an unset token comes back as an empty string.
     */
    public String getToken() {
        if (mToken != null) {
            return mToken;
        } else {
            return "";
        }
    }

    /**
     * 设置通知条数上限，默认4条
     *
     * @param limit 通知条数上限，最小1
     */
    public void setNotificationNumberLimit(int limit) {
        // Clamps the value to at least 1: 0 or -3 become 1, while 10 is kept.
        if (limit < 1) {
            limit = 1;
        }
        this.notificationNumberLimit = limit;
    }

    private PushFactory pushFactory;
    public PushFactory getPushFactory() {
        return pushFactory;
    }

    public void setPushFactory(PushFactory pushFactory){
        this.pushFactory = pushFactory;
    }

    private OnClientIdChangeListener onClientIdChangeListener;

    public OnClientIdChangeListener getOnClientIdChangeListener() {
        return onClientIdChangeListener;
    }

    public void setOnClientIdChangeListener(OnClientIdChangeListener onClientIdChangeListener) {
        this.onClientIdChangeListener = onClientIdChangeListener;
    }

    private OnPushOnOffListener onPushOnOffListener;

    public void setOnPushOnOffListener(OnPushOnOffListener onPushOnOffListener) {
        this.onPushOnOffListener = onPushOnOffListener;
    }

    public OnPushOnOffListener getOnPushOnOffListener() {
        return onPushOnOffListener;
    }

    private PushInternalListener onPushInternalListener;

    /**
     * 设置推送监听
     */
    public void setPushInternalListener(PushInternalListener onPushInternalListener) {
        this.onPushInternalListener = onPushInternalListener;
    }

    private PushStateListener onPushStateListener;

    public void setPushStateListener(PushStateListener onPushStateListener) {
        this.onPushStateListener = onPushStateListener;
    }

    public PushStateListener getPushStateListener() {
        return onPushStateListener;
    }

    public PushInternalListener getPushInternalListener() {
        return onPushInternalListener;
    }

    /**
     * 触发本地推送
     *
     * @param data 本地推送的数据
     */
    public void triggerLocalPush(PushData data) {
        // Builds a new notification helper on the application context for each call and passes the
        // data to it; the context comes from the initializer chain.
        SinaPushNotification sinaPushNotification = new SinaPushNotification(getApplicationContext());
        sinaPushNotification.processPushData(data);
    }

    /**
     * PushService应用启动时调用
     */
    public synchronized void triggerSrvGuardOnStartup(ServiceGuard.IGuardServiceListener listener) {
        // Each trigger creates a separate ServiceGuard tagged with its strategy code, attaches the
        // listener and hands it to Utils.asyncExecute. The synchronized lock covers only creating
        // and submitting the guard.
        ServiceGuard serviceGuard = new ServiceGuard(applicationContext, GuardStrategyCode.StrategyStartup);
        serviceGuard.setIGuardService(listener);
        Utils.asyncExecute(serviceGuard);
    }

    /**
     * PushService解锁时调用
     */
    public synchronized void triggerSrvGuardOnUnlock(ServiceGuard.IGuardServiceListener listener) {
        ServiceGuard serviceGuard = new ServiceGuard(applicationContext, GuardStrategyCode.StrategyUnlock);
        serviceGuard.setIGuardService(listener);
        Utils.asyncExecute(serviceGuard);
    }

    /**
     * 应用进入主界面时调用
     */
    public synchronized void triggerSrvGuardOnEnterMain(ServiceGuard.IGuardServiceListener listener) {
        ServiceGuard serviceGuard = new ServiceGuard(applicationContext, GuardStrategyCode.StrategyEnterMain);
        serviceGuard.setIGuardService(listener);
        Utils.asyncExecute(serviceGuard);
    }

    /**
     * Lifecycle calls delegate to SinaPushConsole; synchronized on this instance keeps start, stop
     * and restart from overlapping.
     */
    public synchronized void start() {
        SinaPushConsole.start();
    }

    public synchronized void stop() {
        SinaPushConsole.stop();
    }

    public synchronized void restart() {
        SinaPushConsole.restart();
    }

    public PushSystemType getCurrentPushSystem() {
        return SinaPushConsole.getPushSystem();
    }

    /**
     * Clears the initialized flag first, so getInstance() throws from here until done() runs, even
     * if an earlier chain had finished. The existing instance is reused and each step writes onto
     * it straight away, so fields outside the chain, such as listeners and the token, carry over.
     */
    public synchronized static ContextInitializer getInitializer() {
        initialized = false;

        final SinaPush instance = SinaPush.instance == null ? new SinaPush() : SinaPush.instance;

        DoneInitializer doneInitializer = new DoneInitializer() {
            @Override
            public void done() {
                // The instance is assigned before the volatile flag is set, so a caller that sees
                // initialized as true also finds the instance set.
                SinaPush.instance = instance;
                initialized = true;
            }
        };

        FactoryInitializer factoryInitializer = new FactoryInitializer() {
            @Override
            public DoneInitializer initFactory(PushFactory pushFactory) {
                // The factory is stored before done(), so it is already in place when the instance
                // is published.
                instance.pushFactory = pushFactory;
                return doneInitializer;
            }
        };

        OppoParamsInitializer oppoParamsInitializer = new OppoParamsInitializer() {
            @Override
            public FactoryInitializer initOppoParameters(String oppoAppKey, String oppoAppSecret) {
                instance.oppoAppKey = oppoAppKey;
                instance.oppoAppSecret = oppoAppSecret;
                instance.oppoPushCallBack = new OppoPushCallBack();
                return factoryInitializer;
            }
        };

        MeizuParamsInitializer meizuParamsInitializer = new MeizuParamsInitializer() {
            @Override
            public OppoParamsInitializer initMeizuParameters(String meizuAppId, String meizuAppKey) {
                instance.meiZuAppId = meizuAppId;
                instance.meizuAppKey = meizuAppKey;
                return oppoParamsInitializer;
            }
        };

        SpnsParamsInitializer spnsParamsInitializer = new SpnsParamsInitializer() {
            @Override
            public MeizuParamsInitializer initSpnsParameters(String spnsAppId, String spnsServiceAction, String spnsMessageAction) {
                instance.spnsAppId = spnsAppId;
                instance.spnsServiceAction = spnsServiceAction;
                instance.spnsMessageAction = spnsMessageAction;
                return meizuParamsInitializer;
            }
        };

        MiuiParamsInitializer miuiParamsInitializer = new MiuiParamsInitializer() {
            @Override
            public SpnsParamsInitializer initMiParameters(String miAppId, String miAppKey) {
                instance.miAppId = miAppId;
                instance.miAppKey = miAppKey;
                return spnsParamsInitializer;
            }
        };

        StatisticsInitializer statisticsParamsInitializer = new StatisticsInitializer() {
            @Override
            public MiuiParamsInitializer initStatistics(String productName, String from, String chwm, String oldchwm, String imei, String deviceId) {
                // Overwrites the empty productName default; deviceId later becomes the CLIENT_ID
                // substitution in IntentBean extras.
                instance.productName = productName;
                instance.from = from;
                instance.chwm = chwm;
                instance.oldchwm = oldchwm;
                instance.imei = imei;
                instance.deviceId = deviceId;

                return miuiParamsInitializer;
            }
        };

        ContextInitializer contextInitializer = new ContextInitializer() {
            @Override
            public StatisticsInitializer initApplicationContext(Context applicationContext) {
                // Stored as given; getApplicationContext, triggerLocalPush and the guard triggers
                // read this field.
                instance.applicationContext = applicationContext;
                return statisticsParamsInitializer;
            }
        };


        return contextInitializer;
    }
}
