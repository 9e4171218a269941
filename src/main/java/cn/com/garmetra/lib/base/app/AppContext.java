/*
 * Holds the single application-wide context object and sets up the app's base libraries when it
 * starts. init creates the one instance under double-checked locking. initData sets up crash
 * handling, gatekeeping, environment config, logging, HTTP, image loading, statistics, hybrid
 * resources and the JS core, and loadData then sets up the base lib, request parameters, config
 * center, hotpatch and message channel. Debug-dependent logging is applied in initData and again
 * whenever AppConfig reports an environment change. Most methods first let PatchProxy hand the
 * call to a loaded patch and skip their own body when it does.
 */
package cn.com.garmetra.lib.base.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import cn.com.garmetra.lib.base.R;
import cn.com.garmetra.lib.base.action.on.OnNetWorkStateChangeAction;
import cn.com.garmetra.lib.base.bean.user.UserInfo;
import cn.com.garmetra.lib.base.configcenter.manager.ConfigCenterManager;
import cn.com.garmetra.lib.base.gk.GkRegistry;
import cn.com.garmetra.lib.base.hybrid.bean.ZipResData;
import cn.com.garmetra.lib.base.hybrid.bean.ZipResPatchData;
import cn.com.garmetra.lib.base.jscore.AppBootReporter;
import cn.com.garmetra.lib.base.jscore.AppBootTracker;
import cn.com.garmetra.lib.base.jscore.JsCoreManager;
import cn.com.garmetra.lib.base.messagechannel.MessageChannelManager;
import cn.com.garmetra.lib.base.service.IPushService;
import cn.com.garmetra.lib.base.service.IUserService;
import cn.com.garmetra.lib.base.sima.statistic.SimaStatisticManager;
import cn.com.garmetra.lib.base.storage.StorageDirs;
import cn.com.garmetra.lib.base.util.SessionIdHelper;
import cn.com.garmetra.lib.config.AppConfig;
import cn.com.garmetra.lib.config.ThirdPartyConfig;
import cn.com.garmetra.lib.config.params.RequestParams;

import com.common.lib.appcompat.BaseContextWrapper;
import com.common.lib.crash.CrashHandler;
import com.common.lib.gk.GkHelper;
import com.common.lib.image.ImageLoader;
import com.common.lib.net.https.HttpsUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sina.log.core.Logger;
import com.sina.http.HttpManager;
import com.sina.http.cache.CacheMode;
import com.sina.http.progress.marker.HttpMarker;
import com.sina.http.model.HttpHeaders;
import com.sina.http.model.HttpParams;
import com.sina.http.progress.task.TaskConfig;
import com.sina.http.progress.task.TaskManager;
import com.sina.hybridlib.HybridSdkConfig;
import com.sina.hybridlib.bean.IZipRes;
import com.sina.hybridlib.manager.ZipResListener;
import com.sina.okhttp.OkHttpConfig;
import com.sina.okhttp.OkHttpDelegate;
import com.sina.okhttp.OkHttpMarkerListener;
import com.sina.okhttp.OkTaskDelegate;
import com.sina.okhttp.cookie.CookieJarImpl;
import com.sina.okhttp.cookie.store.PersistentCookieStore;
import com.sina.okhttp.handler.DefaultRequestHandler;
import com.sina.okhttp.interceptor.HttpLoggingInterceptor;
import com.sina.sngrape.core.service.registry.ServiceRegistry;
import com.sina.sngrape.router.Navigator;
import com.sina.snhotpatch.HotpatchManager;
import com.sina.snbaselib.config.Options;
import com.sn.lib.share.helper.ShareConfig;
import com.sn.lib.utils.GsonUtils;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.OkHttpClient;

public class AppContext extends BaseContextWrapper {
    /**
     * Consulted by every PatchProxy guard in this class; it decides whether a loaded patch
     * replaces a method.
     */
    public static ChangeQuickRedirect patchRedirect;
	private final String logTag = "AppContext";

	/**
	 * Volatile so that the double-checked locking in init shows other threads a fully built
	 * instance.
	 */
	private static volatile AppContext instance;

	/**
	 * Created in initData, so it is null before that runs.
	 */
	private ForegroundTracker helper;

	private String tag;

	public AppContext(Context context) {
		super(context);
	}

	public static void init(Context base) {
		if (PatchProxy.proxy(new Object[]{base}, null, patchRedirect, true, 58, new Class[]{Context.class}, void.class).isSupported) {
			return;
		}
		// The outer check skips the lock once the instance exists, and the inner check stops two
		// racing threads from both creating it; after the first call, a later context argument is
		// ignored.
		if (instance == null) {
			synchronized (AppContext.class) {
				if (instance == null) {
					instance = new AppContext(base);
				}
			}
		}
	}

	/**
	 * Returns ForegroundTracker's background flag unless a patch supplies the boolean instead.
	 */
	public static boolean registerReceivers() {
		PatchProxyResult result = PatchProxy.proxy(new Object[0], null, patchRedirect, true, 59, new Class[0], boolean.class);
		if (result.isSupported) {
			return (Boolean) result.result;
		}
		return ForegroundTracker.isAppBackground();
	}

	/**
	 * Same check as registerReceivers, under the name the callers use.
	 */
	public static boolean isInBackground() {
		return registerReceivers();
	}

	public static AppContext getInstance() {
		// Null until init has run.
		return instance;
	}

	/**
	 * The context passed to init (the Application); null until init has run.
	 */
	public static Context getContext() {
		return getAppContext();
	}

	public static Application getApplication() {
		Context context = getAppContext();
		// Null is passed through as null and an Application is returned as is; any other context
		// is replaced by its application context before the cast.
		if (context == null || context instanceof Application) {
			return (Application) context;
		}
		return (Application) context.getApplicationContext();
	}

	/**
	 * Handler on the main thread.
	 */
	public Handler getHandler() {
		return getMainHandler();
	}

	@Override
	public void initData() {
		if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 60, new Class[0], void.class).isSupported) {
			return;
		}
		CrashHandler.getInstance().setCrashListener(new CrashHandler.CrashListener() {
			@Override
			public void onCrash(Thread t, Throwable e) {
			}
		});
		// Any code that reads helper through getHelper before initData runs gets null.
		helper = new ForegroundTracker();
		GkHelper.getInstance().init(this, new GkRegistry());
		AppConfig.init(this);
		// On an environment switch this reapplies the debug switches and the log level, so logging
		// follows the new environment without a restart.
		AppConfig.setListener(new AppConfig.OnEnvironmentChangeListener() {
			public static ChangeQuickRedirect patchRedirect;

			@Override
			public void onChanged() {
				if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 69, new Class[0], void.class).isSupported) {
					return;
				}
				initDebugSwitches();
				initLogLevel();
			}
		});
		// initShareConfig copies ThirdPartyConfig's share fields, so the metadata is loaded first.
		ThirdPartyConfig.loadMetaData(this);
		initShareConfig();

		initPlaceholder();
		initLogLevel();
		initHttp();
		ImageLoader.getInstance().init(this);
		// Called only so that the statistics singleton is created at this point.
		SimaStatisticManager.getInstance();

		//初始化Hybrid配置
		HybridSdkConfig.init(ZipResData.class, ZipResPatchData.class, this, false);
		// The callbacks only log: size on success, and code, message and resource JSON on download
		// or MD5 failure.
		HybridSdkConfig.setCallback(new ZipResListener() {
			public static ChangeQuickRedirect patchRedirect;

			@Override
			public void onSuccess(IZipRes res, long length) {
				if (PatchProxy.proxy(new Object[]{res, new Long(length)}, this, patchRedirect, false, 70,
						new Class[]{IZipRes.class, long.class}, void.class).isSupported) {
					return;
				}
				LogUtils.i("AppContext", res, "资源文件大小：" + length);
			}

			@Override
			public void onError(IZipRes res, int code, String errorMsg) {
				if (PatchProxy.proxy(new Object[]{res, new Integer(code), errorMsg}, this, patchRedirect, false, 71,
						new Class[]{IZipRes.class, int.class, String.class}, void.class).isSupported) {
					return;
				}
				// Holds at most three entries; the resource JSON is added only when res is a
				// ZipResData.
				Map<String, Object> params = new HashMap<>(3);
				if (ZipResData.class.isInstance(res)) {
					params.put("资源文件信息", GsonUtils.toJson(res));
				}
				params.put("code", String.valueOf(code));
				params.put("errorMsg", errorMsg);
				LogUtils.e("Hybrid 资源文件下载出错 ", params);
			}

			@Override
			public void onSslError(IZipRes res, String errorMsg) {
				if (PatchProxy.proxy(new Object[]{res, errorMsg}, this, patchRedirect, false, 72, new Class[]{IZipRes.class, String.class},
						void.class).isSupported) {
					return;
				}
				LogUtils.i(res, errorMsg);
			}

			@Override
			public void onMd5Mismatch(IZipRes res) {
				if (PatchProxy.proxy(new Object[]{res}, this, patchRedirect, false, 73, new Class[]{IZipRes.class}, void.class).isSupported) {
					return;
				}

				Map<String, Object> params = new HashMap<>();
				if (ZipResData.class.isInstance(res)) {
					params.put("资源文件信息", GsonUtils.toJson(res));
				}
				LogUtils.e("Hybrid 资源文件MD5检验失败 ", params);
			}
		});

		initJsCore();
		initDebugSwitches();
	}

	@Override
	public void loadData() {
		if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 61, new Class[0], void.class).isSupported) {
			return;
		}

		initBaseLib();
		initApiParams();

		// Creates the config center before HotpatchManager registers its config listener, so that
		// the listener exists before requestAllConfig(true) starts the fetch.
		ConfigCenterManager.getInstance();
		//init Hotpatch
		HotpatchManager.getInstance().registerConfigListener();

		ConfigCenterManager.getInstance().requestAllConfig(true);
		//init Message channel
		MessageChannelManager.getInstance().init();

		// Hotpatch is started last, tagged with the current session id.
		HotpatchManager.getInstance().init(this, true,
                SessionIdHelper.getSessionId());
	}



	@Override
	public void onLocalBroadcast(Intent intent) {
		if (PatchProxy.proxy(new Object[]{intent}, this, patchRedirect, false, 62, new Class[]{Intent.class}, void.class).isSupported) {
			return;
		}
		LogUtils.i("onNetWorkChanged", "onNetWorkChanged");
		// Any local broadcast is handled as a network change, and ServiceRegistry passes a fresh
		// action on to its subscribers.
		OnNetWorkStateChangeAction onNetWorkStateChangeAction = OnNetWorkStateChangeAction.newAction();
		ServiceRegistry.getInstance().dispatch(onNetWorkStateChangeAction);
		// Reconnects the message channel only when a network is up and ForegroundTracker does not
		// report a return from the background.
		if (NetworkUtils.isNetworkConnected() && !ForegroundTracker.isFromBackground()) {
			MessageChannelManager.getInstance().connect();
			LogUtils.i("AppContext", AppContext.getInstance().getResources().getString(R.string.mqtt_network_change_start));
		}
	}

	/**
	 * 初始化各子系统log 等级
	 */
	private void initLogLevel() {
		if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 67, new Class[0], void.class).isSupported) {
			return;
		}
		// Release builds pass Log.WARN to LogUtils.
		if (AppConfig.isDebug()) {
			LogUtils.setLogLevel(-1);
		} else {
			LogUtils.setLogLevel(Log.WARN);
		}
	}


	/**
	 * 同步调试开关到各子系统/三方SDK
	 */
	private void initDebugSwitches() {
		if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 68, new Class[0], void.class).isSupported) {
			return;
		}
		// The Logger writes to the console and to files only in debug environments.
		if (AppConfig.isDebug()) {
			Logger.setConsoleEnabled(true);
			Logger.setFileEnabled(true);
		} else {
			Logger.setConsoleEnabled(false);
			Logger.setFileEnabled(false);
		}
	}

	/**
	 * 初始化各配置业务服务占位
	 */
	private void initPlaceholder() {
	}

	private void initShareConfig() {
		// Writes ThirdPartyConfig's share values into ShareConfig's static fields.
		ShareConfig.QQ_APP_ID = ThirdPartyConfig.shareQqId;
		ShareConfig.QQ_APP_ID_SECOND = ThirdPartyConfig.shareWeiboId;
		ShareConfig.WECHAT_APP_ID = ThirdPartyConfig.shareWeixinId;
		ShareConfig.WECHAT_APP_SECRET = ThirdPartyConfig.shareWeixinSecret;
	}

	/**
	 * Context handed to the JS core: the one passed to init (the Application).
	 */
	public static Context getJsContext() {
		return getAppContext();
	}

	public ForegroundTracker getHelper() {
		return helper;
	}

	public void setTag(String s) {
		this.tag = s;
	}

	public String getTag() {
		return tag;
	}

	private void initBaseLib() {
		if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 63, new Class[0], void.class).isSupported) {
			return;
		}

		// Turns off the console and file outputs and turns on the remote one, then hands these
		// options to the base lib together with false.
		Options option = new Options.Builder()
				.setConsoleEnabled(false)
				.setFileEnabled(false)
				.setRemoteEnabled(true)
				.build();
		com.sina.snbaselib.AppContext.getInstance().init(this);
		com.sina.snbaselib.AppContext.getInstance().setConfig(option, false);
	}

	/**
	 * 初始化服务层api接口参数
	 */
	private void initApiParams() {
		if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 64, new Class[0], void.class).isSupported) {
			return;
		}
		// Uid and token are set only when a user service is registered and it returns a logged-in
		// user.
		IUserService service = Navigator.getInstance().getService(IUserService.class);
		if (service != null) {
			UserInfo user = service.getUserInfo();
			if (user != null) {
				RequestParams.getInstance()
						.setAuthUid(user.getAuthUid())
						.setAuthToken(service.getAuthToken());
				LogUtils.i("AppContext", "initApiParams " + " uid== " + user.getAuthUid());
			}
		}

		// The push token is set only when a push service is registered.
		IPushService pushService = Navigator.getInstance().getService(IPushService.class);
		if (pushService != null) {
			RequestParams.getInstance().setPushToken(pushService.getPushToken());
		}

		// Each call sets these fields to empty strings and the network type to 0.
		RequestParams.getInstance()
				.setDid("")
				.setImei("")
				.setAuthGuid("")
				.setChannel("")
				.setNetType(0)
				.setCity("")
				.setUserAgent("")
				.setAId("")
				.setVersion("")
				.setSeId("")
				.setActFrom("")
				.setLocation("")
				.setSign("");
	}

	/**
	 * 初始化网络 http
	 */
	private void initHttp() {
		if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 65, new Class[0], void.class).isSupported) {
			return;
		}
		//log拦截
		OkHttpConfig builder = new OkHttpConfig() {
			public static ChangeQuickRedirect patchRedirect;

			@Override
			public void onInit(OkHttpClient.Builder okHttpBuilder) {
				if (PatchProxy.proxy(new Object[]{okHttpBuilder}, this, patchRedirect, false, 74, new Class[]{OkHttpClient.Builder.class}, void.class).isSupported) {
					return;
				}
				// Base setup runs first; the interceptor added next logs full request and response
				// bodies at INFO.
				super.onInit(okHttpBuilder);
				Log.e("okhttp", "OkHttpConfig onInit");
				HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("OkGo");        //log打印拦截器
				loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);
				loggingInterceptor.setLogLevel(Level.INFO);
				okHttpBuilder.addInterceptor(loggingInterceptor);
			}
		};

		//全局header参数
		HttpHeaders headers = new HttpHeaders();
		//全局公共请求参数
		HttpParams params = new HttpParams();

		// 30000 ms, which is 30 seconds, is used for the read, write and connect timeouts alike.
		long timeout = 30000;
		builder.setReadTimeout(timeout, TimeUnit.MILLISECONDS);
		builder.setWriteTimeout(timeout, TimeUnit.MILLISECONDS);
		builder.setConnectTimeout(timeout, TimeUnit.MILLISECONDS);

		// Cookies go to a PersistentCookieStore built on this context.
		builder.setCookieJar(new CookieJarImpl(new PersistentCookieStore(this)));

		HttpsUtils.SslConfig config = HttpsUtils.getSslConfig();
		builder.setSslSocketFactory(config.sslSocketFactory, config.trustManager);

		// The cast needs the context passed to init to be an Application.
		builder.setApplication((Application) appContext);
		builder.setCacheMode(CacheMode.NO_CACHE);    //全局统一缓存模式
		builder.setCacheTime(-1L);
		builder.setRetryCount(3);               //全局统一超时重连次数
		builder.setCommonHeaders(headers);          //全局公共头
		builder.setCommonParams(params);            //全局公共参数
		builder.setRequestHandler(new DefaultRequestHandler());
		// HttpManager sends requests through an OkHttpDelegate built from this config.
		HttpManager.getInstance().setDelegate(new OkHttpDelegate(builder));

		TaskManager.getInstance().setDelegate(OkTaskDelegate.getInstance());
		// Download tasks take the download-files directory path from StorageDirs as their URL
		// setting.
		TaskManager.getInstance().setConfig(new TaskConfig.Builder().setUrl(StorageDirs.getDownloadFilesDir().getPath()).build());

		HttpMarker.getInstance().register(new OkHttpMarkerListener());
	}

	/*
	 * 初始化小程序加载框架
	 */
	private void initJsCore() {
		if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 66, new Class[0], void.class).isSupported) {
			return;
		}
		// The boot reporter is added as a listener before the JS core refreshes its switch.
		AppBootTracker.addListener(new AppBootReporter());
		JsCoreManager.getInstance().refreshSwitch();
	}

}
