/*
 * Chooses one push channel for the app and drives it through start, stop and restart.
 * getPushServiceHelper lazily builds the shared static mController. Unless an internal listener
 * opts out, it first tries at most one vendor channel that matches the device (Xiaomi, Huawei,
 * Meizu, OPPO, vivo, checked in that order), then Getui, then SPNS. It keeps the first candidate
 * the state listener allows and calls stop() on each one it rejects. If none is kept, a no-op
 * PushController is used, and init() runs once on whichever is chosen. The receiver classes
 * compare getPushSystem() with their own type to decide whether a token callback belongs to the
 * active channel.
 */
package com.sina.push;

import android.text.TextUtils;

import com.meizu.cloud.pushsdk.util.MzSystemUtils;
import com.sina.push.SinaPush.PushSystemType;
import com.sina.push.service.GetuiIntentService;
import com.sina.push.spns.PushSystemMethod;
import com.sina.push.util.PushLog;
import com.sina.push.util.Utils;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;

public class SinaPushConsole {
    /**
     * Process-wide active channel. It is null until the first getPushServiceHelper call, and null
     * again for a moment while restart rebuilds it.
     */
    private static PushController mController;

    /**
     * Synchronized so concurrent callers share a single build. Once mController is set it is
     * returned unchanged, and the state listener read here is only used while building.
     */
    private static synchronized PushController getPushServiceHelper() {
        PushStateListener statelistener = SinaPush.getInstance().getPushStateListener();
        if (mController == null) {
            PushInternalListener pushInternalListener = SinaPush.getInstance().getPushInternalListener();
            // When an internal listener reports true, every vendor candidate and Getui are
            // skipped, so only SPNS or the no-op fallback can be chosen.
            if (pushInternalListener == null || !pushInternalListener.isInternal()) {
                if (com.sina.push.util.Utils.isMIUI()) {
                    PushController xiaoMiPushServiceHelper = new XiaoMiPushServiceHelper();
                    // mController is still null inside this branch, so the decision rests on the
                    // listener alone, and a null listener enables every system. A rejected
                    // candidate is stopped right away without ever having init() called on it.
                    if (mController == null && (statelistener == null || statelistener.isEnablePushSystem(SinaPush.PushSystemType.MIUI))) {
                        mController = xiaoMiPushServiceHelper;
                    } else {
                        xiaoMiPushServiceHelper.stop();
                    }
                } else if (com.sina.push.util.Utils.isSupportHwSysPush()) {
                    PushController hWPushServiceHelper = new HuaWeiPushServiceHelper();
                    if (mController == null && (statelistener == null || statelistener.isEnablePushSystem(SinaPush.PushSystemType.HUAWEI))) {
                        mController = hWPushServiceHelper;
                    } else {
                        hWPushServiceHelper.stop();
                    }
                } else if (MzSystemUtils.isBrandMeizu(SinaPush.getApplicationContext())) {
                    PushController mEIZUPushServiceHelper = new MeiZuPushServiceHelper();
                    if (mController == null && (statelistener == null || statelistener.isEnablePushSystem(SinaPush.PushSystemType.MEIZU))) {
                        mController = mEIZUPushServiceHelper;
                    } else {
                        mEIZUPushServiceHelper.stop();
                    }
                } else if (OPPOPushServiceHelper.isOppoPush(statelistener)) {
                    PushController oPPOPushServiceHelper = new OPPOPushServiceHelper();
                    if (mController == null && (statelistener == null || statelistener.isEnablePushSystem(SinaPush.PushSystemType.OPPO))) {
                        mController = oPPOPushServiceHelper;
                    } else {
                        oPPOPushServiceHelper.stop();
                    }
                } else if (VivoPushServiceHelper.isVivoPush(statelistener)) {
                    PushController vivoPushServiceHelper = new VivoPushServiceHelper();
                    if (mController == null && (statelistener == null || statelistener.isEnablePushSystem(SinaPush.PushSystemType.VIVO))) {
                        mController = vivoPushServiceHelper;
                    } else {
                        vivoPushServiceHelper.stop();
                    }
                }
                // Getui is built on every non-internal build but kept only if no vendor channel
                // was kept. For example, on a Xiaomi device with MIUI disabled, mController is
                // still null here and Getui is offered next. Rejecting Getui does nothing because
                // its stop() is empty.
                PushController gETUISeriveHelper = new GETUISeriveHelper();
                if (mController == null && (statelistener == null || statelistener.isEnablePushSystem(SinaPush.PushSystemType.GETUI))) {
                    mController = gETUISeriveHelper;
                } else {
                    gETUISeriveHelper.stop();
                }
            }
            // SPNS is the last real candidate and is reached even in internal mode.
            PushController spnsPushServiceHelper = new SpnsPushServiceHelper();
            if (mController == null && (statelistener == null || statelistener.isEnablePushSystem(SinaPush.PushSystemType.Android))) {
                mController = spnsPushServiceHelper;
            } else {
                spnsPushServiceHelper.stop();
            }
            // The fallback's methods do nothing and its getPushSystem returns NONE, so callers
            // never get null back.
            if (mController == null) {
                mController = new PushController();
            }
            // init runs once per build, here, before any start. SPNS start does nothing unless
            // this init has set its mMethod.
            mController.init();
        }
        return mController;
    }

    private SinaPushConsole() {
    }

    /**
     * Returns true when the new id differs from the saved client id. For example, saved "a" and
     * new "a" gives false, so callers skip the change listener and the save.
     */
    private static boolean isNeedToRegister(String newClientId) {
        String oldClientId = com.sina.push.util.Utils.getSavedClientId();
        PushLog.d(String.format("newClientId = %s, oldClientId = %s", newClientId, oldClientId));
        if(oldClientId.equals(newClientId)) return false;
        else return true;
    }

    /**
     * Does not build a controller, so this returns NONE until start, stop or restart has run at
     * least once.
     */
    public static PushSystemType getPushSystem(){
        if(mController!=null) {
            return mController.getPushSystem();
        }
        return PushSystemType.NONE;
    }
    /**
     * Base for every channel and also the fallback. All its methods are no-ops, so each subclass
     * overrides only what its SDK needs.
     */
    static class PushController{
        PushSystemType getPushSystem(){
            return PushSystemType.NONE;
        }
        void init(){}
        void start() {

        }

        void stop() {

        }
    }
    private static class XiaoMiPushServiceHelper extends PushController {

        @Override
        public PushSystemType getPushSystem() {
            return PushSystemType.MIUI;
        }

        @Override
        public void start() {
			// Xiaomi has no init override, so registration happens only on start. The result is
			// reported to MiPushReceiver.onReceiveRegisterResult.
			MiPushClient.registerPush(SinaPush.getApplicationContext(), SinaPush.getInstance().getMiAppId(), SinaPush.getInstance().getMiAppKey());
        }

        @Override
        public void stop() {
            MiPushClient.unregisterPush(SinaPush.getApplicationContext());
        }
    }

    private static class HuaWeiPushServiceHelper extends PushController{

        @Override
        public PushSystemType getPushSystem() {
            return PushSystemType.HUAWEI;
        }

        @Override
        public void init() {
            // Huawei requests its token during init, before start. The token is delivered to
            // HuaWeiPushReceiver.onToken.
            com.huawei.android.pushagent.PushManager.requestToken(SinaPush.getApplicationContext());
        }

        @Override
        public void start() {
            // start and stop toggle both message kinds together rather than registering and
            // unregistering.
            com.huawei.android.pushagent.PushManager.enableReceiveNormalMsg(SinaPush.getApplicationContext(), true);
            com.huawei.android.pushagent.PushManager.enableReceiveNotifyMsg(SinaPush.getApplicationContext(), true);
        }

        @Override
        public void stop() {
            com.huawei.android.pushagent.PushManager.enableReceiveNormalMsg(SinaPush.getApplicationContext(), false);
            com.huawei.android.pushagent.PushManager.enableReceiveNotifyMsg(SinaPush.getApplicationContext(), false);
        }
    }

    private static class SpnsPushServiceHelper extends PushController{

        /**
         * Assigned only by init. While it is null, both start and stop skip their work.
         */
        private PushSystemMethod mMethod;

        @Override
        public PushSystemType getPushSystem() {
            return PushSystemType.Android;
        }

        @Override
        public void init() {
            PushLog.d("SpnsPushServiceHelper init");
            SinaPush sinaPush = SinaPush.getInstance();
            mMethod = PushSystemMethod.getInstance(SinaPush.getApplicationContext());
            mMethod.initialize(sinaPush.getSpnsAppId(), com.sina.push.util.Utils.getPackageName(), com.sina.push.util.HttpUtils.getUserAgent(),
                    sinaPush.getSpnsServiceAction(), sinaPush.getSpnsMessageAction(),
                    sinaPush.getChwm(), sinaPush.getFrom());
            mMethod.setCanPushFlag(1);
        }

        @Override
        public void start() {
            if (mMethod != null) {
                startSpnsPush();
                PushLog.d("aid=" + mMethod.getAid());
                // The token is handled only when an aid is already available. An empty aid right
                // after start means no token is set during this call.
                if(!TextUtils.isEmpty(mMethod.getAid())){
                    register();
                }
            }
        }
        private void startSpnsPush() {
            try {
                PushLog.d("SpnsPushServiceHelper startSpnsPush");
                mMethod.setPushServiceEnabled(true);
                mMethod.appStart();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void register(){
            String clientId = mMethod.getAid();
            // The token is set on every start, even when unchanged. The listener is notified and
            // the id saved only when the id differs from the saved one.
            SinaPush.getInstance().setToken(clientId);
            if (SinaPushConsole.isNeedToRegister(clientId)) {
                OnClientIdChangeListener onClientIdChangeListener = SinaPush.getInstance().getOnClientIdChangeListener();
                if (onClientIdChangeListener != null) {
                    // This has to run before saveClientId below, because the listener reads the
                    // old saved id and type that the save overwrites.
                    onClientIdChangeListener.onClientIdChange(com.sina.push.util.Utils.getSavedClientId(), com.sina.push.util.Utils.getSavedClientIdType(), clientId, PushSystemType.Android);
                }
                com.sina.push.util.Utils.saveClientId(clientId, PushSystemType.Android);
            }
        }

        @Override
        public void stop() {
            quitPush();
        }

        /**
         * Exceptions from disabling are swallowed so stop never throws from here.
         */
        private void quitPush() {
            if (mMethod != null) {
                try {
                    mMethod.setPushServiceEnabled(false);
                } catch (Exception e) {
                }
            }
        }
    }

    private static class MeiZuPushServiceHelper extends PushController{
        @Override
        PushSystemType getPushSystem() {
            return PushSystemType.MEIZU;
        }

        @Override
        void start() {
            // The registration result is reported to MeiZuPushMsgReceiver.onRegisterStatus.
            com.meizu.cloud.pushsdk.PushManager.register(SinaPush.getApplicationContext(), SinaPush.getInstance().getMeiZuAppId(), SinaPush.getInstance().getMeiZuAppKey());
        }

        @Override
        void stop() {
            com.meizu.cloud.pushsdk.PushManager.unRegister(SinaPush.getApplicationContext(), SinaPush.getInstance().getMeiZuAppId(), SinaPush.getInstance().getMeiZuAppKey());
        }
    }

    private static class VivoPushServiceHelper extends PushController{

        @Override
        PushSystemType getPushSystem() {
            return PushSystemType.VIVO;
        }

        @Override
        void init() {
            PushClient.getInstance(SinaPush.getApplicationContext()).initialize();
        }

        @Override
        void start() {
            PushLog.i("VIVOPUSHID start");
            // When the callback reports state 0 or 1, the current reg id is read and set as the
            // token if it is non-empty. This path sets only the token; it does not notify the
            // client-id listener or save the id.
            PushClient.getInstance(SinaPush.getApplicationContext()).turnOnPush(new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {
                    PushLog.e("state " + state);
                    if(state == 0x00 || state == 0x01) {
                        String regId = PushClient.getInstance(SinaPush.getApplicationContext()).getRegId();
                        if(!TextUtils.isEmpty(regId)){
                            SinaPush.getInstance().setToken(regId);
                        }
                    }
                }
            });
        }

        @Override
        void stop() {
            PushClient.getInstance(SinaPush.getApplicationContext()).turnOffPush(new IPushActionListener() {
                @Override
                public void onStateChanged(int i) {

                }
            });
        }

        public static boolean isVivoPush(PushStateListener statelistener) {
            return Utils.isSupportVivoPush();
        }
    }

    private static class GETUISeriveHelper extends PushController{

        @Override
        public PushSystemType getPushSystem() {
            return PushSystemType.GETUI;
        }

        @Override
        void init() {
            // Registers GetuiIntentService with the Getui SDK before any start.
            com.igexin.sdk.PushManager.getInstance().registerPushIntentService(SinaPush.getApplicationContext(), GetuiIntentService.class);
        }

        @Override
        void start() {
            com.igexin.sdk.PushManager.getInstance().turnOnPush(SinaPush.getApplicationContext());
        }

        /**
         * Empty, so neither stop nor restart turns Getui push off.
         */
        @Override
        void stop() {

        }
    }

    private static class OPPOPushServiceHelper extends PushController {

        @Override
        public PushSystemType getPushSystem() {
            return PushSystemType.OPPO;
        }

        @Override
        public void start() {
            // Registration results go to the callback returned by getOppoPushCallBack.
            com.coloros.mcssdk.PushManager.getInstance().register(SinaPush.getApplicationContext(), SinaPush.getInstance().getOppoAppKey(), SinaPush.getInstance().getOppoAppSecret(), SinaPush.getInstance().getOppoPushCallBack());
        }

        @Override
        public void stop() {
            com.coloros.mcssdk.PushManager.getInstance().unRegister();
        }

        /**
         * Returns true only when the listener is null or allows OPPO, and the SDK also reports
         * support on this device.
         */
        public static boolean isOppoPush(PushStateListener statelistener) {
            if (statelistener == null || statelistener.isEnablePushSystem(PushSystemType.OPPO)) {
                if(com.coloros.mcssdk.PushManager.isSupportPush(SinaPush.getApplicationContext())){
                    return true;
                }
            }
            return false;
        }

    }

    /**
     * Builds the controller if needed, starts it, then reports true to the on/off listener. If
     * anything throws, the error is printed and the listener is not called.
     */
    public static void start() {
        try {
            PushController pushController = getPushServiceHelper();
            pushController.start();
            OnPushOnOffListener onPushOnOffListener = SinaPush.getInstance().getOnPushOnOffListener();
            if (onPushOnOffListener != null) {
                onPushOnOffListener.onPushOnOff(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * There is no try block here. Calling stop before start still builds and inits a controller
     * and then stops it.
     */
    public static void stop() {
        PushController pushController = getPushServiceHelper();
        pushController.stop();
        OnPushOnOffListener onPushOnOffListener = SinaPush.getInstance().getOnPushOnOffListener();
        if (onPushOnOffListener != null) {
            onPushOnOffListener.onPushOnOff(false);
        }
    }

    /**
     * Stops the current channel and clears it so that the next build re-reads the device checks
     * and the listeners, then starts the new channel. The on/off listener is not notified here.
     */
    public static void restart(){
        try {
            PushController pushController = getPushServiceHelper();
            pushController.stop();
            mController =null;
            pushController = getPushServiceHelper();
            pushController.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
