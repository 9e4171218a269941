/*
 * Sets up the app when it starts. onCreate reads the packaging channel in every process. Only in
 * the main process, which may run under either of two process names, does it also start boot
 * timing, singleton services, UI helpers, crash and analytics reporting, the event proxy, push and
 * a connectivity receiver. Each method first asks the patch proxy whether a loaded patch handles
 * the call, and returns at once, or returns the patched result, when it does. getProxy creates the
 * event proxy lazily, and the JS-core binding step copies boot-tracker auth params into that
 * proxy's extra info. Login and logout events rerun the user-statistics and binding steps so both
 * follow the current user.
 */
package cn.com.garmetra.app;

import android.content.Context;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.support.multidex.MultiDex;
import android.util.Log;

import cn.com.garmetra.R;
import cn.com.garmetra.lib.base.action.on.OnUserLoginAction;
import cn.com.garmetra.lib.base.action.on.OnUserLogoutAction;
import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.bean.user.UserInfo;
import cn.com.garmetra.lib.base.jscore.AppBootTracker;
import cn.com.garmetra.lib.base.service.IUserService;
import cn.com.garmetra.lib.base.util.ChannelCache;
import cn.com.garmetra.lib.config.AppConfig;
import cn.com.garmetra.lib.config.params.RequestParams;
import cn.com.garmetra.module.homepage.module.HomeModuleManager;
import cn.com.garmetra.module.music.manager.MusicModuleManager;
import cn.com.garmetra.module.play.app.PlayerManager;
import cn.com.garmetra.module.record.manager.SdkManager;
import cn.com.garmetra.module.user.entry.UserModule;
import cn.com.garmetra.service.message.init.LoginListener;
import cn.com.garmetra.service.push.core.SinaPushManager;
import cn.com.garmetra.service.push.receiver.ConnectivityReceiver;
import cn.com.garmetra.service.record.manager.PublishEventManager;
import cn.com.garmetra.service.user.service.UserService;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.growingio.android.sdk.collection.Configuration;
import com.growingio.android.sdk.collection.GrowingIO;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sina.news.event.creator.ProxyProvider;
import com.sina.news.event.creator.proxy.EventProxyHelper;
import com.sina.sngrape.GrapeApplication;
import com.sina.sngrape.router.Navigator;
import com.sina.sngrape.lifecycle.AppLifecycle;
import com.sina.sngrape.core.service.registry.ServiceRegistry;
import com.sina.sngrape.service.IService;
import com.sn.lib.utils.ContextUtils;
import com.sn.lib.utils.SentryUtils;
import com.sn.lib.utils.ToastUtils;
import com.sn.lib.utils.ProcessChecker;
import com.tencent.bugly.crashreport.CrashReport;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BiubiuApplication extends GrapeApplication implements ProxyProvider {

    public static ChangeQuickRedirect patchRedirect;
	private EventProxyHelper eventProxy;
	
    @Override
	public void onCreate() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 15, new Class[0], Void.TYPE).isSupported) {
            return;
        }
		super.onCreate();
        // Work is split by process: only a process named after either package counts as the main
        // one, and every other process (for example a push or service process) skips the
        // main-process block below.
        boolean isMainProcess = ProcessChecker.isCurrentProcessName(this, "cn.com.garmetra") || ProcessChecker.isCurrentProcessName(this, "cn.com.garmetra.inhouse");
        if (isMainProcess) {
            //记载应用启动耗时开始
            AppBootTracker.startBootTimer();
        }
        // The channel is read outside the main-process check, so AppConfig.channel and
        // AppConfig.oldChannel are filled in every process of the app.
        initChannel();
        if (isMainProcess) {
            //服务初始化
            initServices();
            ContextUtils.init(this);
            //自定义的toast样式
            ToastUtils.setCustomView(R.layout.layout_ui_toast_view, R.id.tv_ui_toast);
            AppContext.init(this);
            // Sentry must be initialized before initUserStatistics, which calls
            // SentryUtils.setUser.
            SentryUtils.init(this);
            initUserStatistics();
            AppContext.getInstance().setTag("20181129171407");
            // Registers the AppContext helper for activity lifecycle callbacks, which needs
            // AppContext.init to have run first.
            registerActivityLifecycleCallbacks(AppContext.getInstance().getHelper());
            //初始化腾讯bugly
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
            Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());
            //growingIO 初始化
            GrowingIO.startWithConfiguration(this, new Configuration()
                    .useID()
                    .trackAllFragments()
                    .setTestMode(false)
                    .setDebugMode(false)
                    .setChannel("XXX应用商店"));
            // Builds the event proxy through getProxy and merges the boot auth params into it; the
            // same merge runs again on every login or logout event.
            initEventProxy();
            ServiceRegistry.getInstance().register(this);
            // 启动推送
            SinaPushManager.getInstance().startPush();
            // The receiver is registered at runtime with the Application, so it gets connectivity
            // broadcasts for as long as the main process runs.
            registerConnectivityReceiver();
        }

	}

    /**
     * 监听网络状态
     */
    private void registerConnectivityReceiver() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 16, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, intentFilter);
    }

    /**
     * 初始化应用打包的渠道信息
     */
    private void initChannel() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 17, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // The channel starts as whatever AppConfig.channel already holds, and that value is kept
        // as the fallback.
        Properties packageProperties = new Properties();
        AssetManager assetManager = getAssets();
        String originalChannelNo;
        originalChannelNo = AppConfig.channel;
        InputStream inputStream = null;
        try {
            //从assets目录下读取并记录渠道信息
            inputStream = assetManager.open("config.properties");
            packageProperties.load(inputStream);
            // Reads key CHWM, defaulting to the current channel when it is absent, and trims it,
            // so a value of " 1001 " becomes "1001".
            String chwm = packageProperties.getProperty("CHWM", AppConfig.channel);
            AppConfig.channel = chwm.trim();
        } catch (Exception e) {
            // Any failure, such as a missing config.properties asset or a malformed file, logs the
            // error and restores the original channel, so a partial read can never leave the
            // channel changed.
            Log.e("biubiu", "initPackChannel Exception ", e);
            //异常情况下重置渠道号
            AppConfig.channel = originalChannelNo;
        } finally {
            // The stream is closed in every path; an error while closing is ignored because the
            // channel has already been settled.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        // 如果是体验包则使用体验包的老用户渠道号「80002_0001」
        if ("online".equals("experience")) {
          ChannelCache.saveOldChannel(this, "80002_0001");
        }
        // oldChannel is always reloaded from ChannelCache, after the channel itself has been
        // settled.
        AppConfig.oldChannel = ChannelCache.getOldChannel(this);
    }

    /**
     * 用户统计中上下文数据设置
     */
    private void initUserStatistics() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 18, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        //设置用户信息给sentry
        IUserService userService = Navigator.getInstance().getService(IUserService.class);
        // A missing user service or a missing user both lead to a null user id, so Sentry still
        // gets the request params and device id.
        UserInfo userInfo = null;
        if (userService != null) {
            userInfo = userService.getUserInfo();
        }
        String userId = userInfo != null ? userInfo.getBiuId() : null;
        // The params come from buildParams(null) and are copied into a new HashMap before they are
        // handed to Sentry.
        SentryUtils.setUser(new HashMap(RequestParams.getInstance().buildParams(null)), RequestParams.getInstance().getDeviceId(), userId);
    }

    /**
     * 初始化SNEventProxy与browser关联的计数器
     *
     */
    private void initEventProxy() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 19, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        EventProxyHelper.setPageName(this, "app");
        EventProxyHelper.setEventVisible(this, true);
        registerJsCoreBindings();
    }

    public void registerJsCoreBindings() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 20, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // putAll merges into the proxy's existing extra info: keys in the new auth params
        // overwrite old values, and keys no longer present stay in place.
        getProxy().getExtraInfo().putAll(AppBootTracker.getAuthParams());
    }

    @Override
    public void onAttachBaseContext(Context base) {
        if (PatchProxy.proxy(new Object[]{base}, this, patchRedirect, false, 21, new Class[]{Context.class}, Void.TYPE).isSupported) {
            return;
        }
        // MultiDex.install runs right after the base context is attached and before onCreate, so
        // classes in secondary dex files can be loaded during startup.
        super.onAttachBaseContext(base);
        //分包支持
        MultiDex.install(this);
    }

    @Override
    public List<AppLifecycle> getLifecycles() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 22, new Class[0], List.class);
        if (proxy.isSupported) {
            return (List) proxy.result;
        }
        // A new list is built on every call, in this order: user, player, record SDK, music, then
        // home module.
        List<AppLifecycle> lifecycles = new ArrayList<>();
        //用户模块初始化
        lifecycles.add(UserModule.getInstance());
        //对应录音播放模块
        lifecycles.add(PlayerManager.getInstance());
        lifecycles.add(SdkManager.getInstance());
        //原创音乐模块
        lifecycles.add(MusicModuleManager.getInstance());
        lifecycles.add(HomeModuleManager.getInstance());
        return lifecycles;
    }

    @Override
    public List<IService> getServices() {
        return null;
    }

    /**
     * 服务初始化
     *
     */
    private void initServices() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 23, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        //注册发布事件管理服务单例
        PublishEventManager.getInstance();
		//用户服务初始化
        UserService.getInstance();
		LoginListener.getInstance();
	}

    /**
     * 为埋点提供一个存储事件的容器 使用单例
     */
    @Override
    public EventProxyHelper getProxy() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 24, new Class[0], EventProxyHelper.class);
        if (proxy.isSupported) {
            return (EventProxyHelper) proxy.result;
        }
        // Created on the first call and reused after that; the check is not synchronized, so it
        // relies on being called from one thread.
        if (eventProxy == null) {
            eventProxy = new EventProxyHelper(this);
        }
        return eventProxy;
    }

	/**
	 * 用户信息发生变化后统计信息进行设置
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginChanged(OnUserLoginAction loginAction) {
        if (PatchProxy.proxy(new Object[]{loginAction}, this, patchRedirect, false, 25, new Class[]{OnUserLoginAction.class}, Void.TYPE).isSupported) {
            return;
        }
        // Login and logout are separate overloads chosen by event type, and both run on the main
        // thread and do the same refresh.
        initUserStatistics();
        registerJsCoreBindings();
    }

    /**
     * 用户信息发生变化后统计信息进行设置
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginChanged(OnUserLogoutAction logoutAction) {
        if (PatchProxy.proxy(new Object[]{logoutAction}, this, patchRedirect, false, 26, new Class[]{OnUserLogoutAction.class}, Void.TYPE).isSupported) {
            return;
        }
        initUserStatistics();
        registerJsCoreBindings();
	}

}
