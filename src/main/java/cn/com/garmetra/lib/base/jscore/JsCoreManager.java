package cn.com.garmetra.lib.base.jscore;

import android.text.TextUtils;

import cn.com.garmetra.lib.base.action.on.OnUserInfoChangedAction;
import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.configcenter.manager.ConfigCenterManager;
import cn.com.garmetra.lib.base.hybrid.bean.ZipResData;
import cn.com.garmetra.lib.base.jscore.bean.JsCoreNetBean;
import cn.com.garmetra.lib.base.jscore.handlers.SNJSApplicationHandler;
import cn.com.garmetra.lib.base.jscore.runners.SNJSApplicationRunner;
import cn.com.garmetra.lib.config.params.RequestParams;

import com.common.lib.gk.GkHelper;
import com.sina.log.core.Logger;
import com.sina.configcenter.bean.ConfigItemBean;
import com.sina.hybridlib.util.PrefsUtils;
import com.sina.news.event.center.EventCenter;
import com.sina.news.jscore.ISNJSDownloadListener;
import com.sina.news.jscore.SNJSBeanConfig;
import com.sina.news.jscore.SNJsCore;
import com.sina.snbaselib.JsonUtils;
import com.sina.sngrape.core.service.registry.ServiceRegistry;
import com.garlavio.gklibrary.bean.GkItemBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Process-wide singleton that starts the JS engine and the event center when a remote gate allows
 * it. refreshSwitch queries the gate and reruns init only when the value has changed. init pushes
 * the switch to SNJsCore and EventCenter and registers itself with the service registry. It then
 * sets up EventCenter and SNJsCore on one shared executor, installs the handler and runner
 * classes, starts the dependency download described by the config center, and loads
 * main_bundle.js. The current user id is pushed to the engine after the runner loads and again on
 * each user-info change event.
 */
public class JsCoreManager {

	/**
	 * Read by loadMainBundle, which passes an empty list while this is null.
	 */
	private volatile JsCoreNetBean netConfig;
	/**
	 * Static and false by default, so until setSwitchOn or refreshSwitch turns it on, init only
	 * applies the off value and returns.
	 */
	private static boolean switchOn;

	public static boolean isSwitchOn() {
		return switchOn;
	}

	public static void setSwitchOn(boolean v) {
		switchOn = v;
	}

	private static volatile JsCoreManager instance;

	/**
	 * The same executor instance is handed to both EventCenter and SNJsCore.
	 */
	private static Executor executor = new SerialExecutor();

	/**
	 * Double-checked locking. The volatile field ensures other threads never see a partly built
	 * instance.
	 */
	public static JsCoreManager getInstance() {
		if (instance == null) {
			synchronized (JsCoreManager.class) {
				if (instance == null) {
					instance = new JsCoreManager();
				}
			}
		}
		return instance;
	}

	private JsCoreManager() {
	}

	public void refreshSwitch() {
		boolean remoteOn = fetchRemoteSwitch();
		// For example, with the switch off and a gate result with no response, remoteOn is true,
		// so the switch turns on and init runs. If the value is unchanged, nothing happens.
		if (isSwitchOn() == remoteOn) {
			return;
		}

		// init also runs when the switch turns off, so that applySwitch passes the off value on to
		// SNJsCore and EventCenter.
		setSwitchOn(remoteOn);
		init();
	}

	private boolean fetchRemoteSwitch() {
		GkItemBean.HitRes obj = GkHelper.getInstance().queryHit("r26");
		if (obj == null || obj.response == null) {
			// A missing gate result or response counts as on.
			return true;
		}
		return obj.response.result;
	}

	public void init() {
		applySwitch();
		if (!isSwitchOn()) {
			Logger.log("<jsc> switch off: do not run");
			return;
		}

		// The check keeps repeated init calls from registering this instance twice.
		if (!ServiceRegistry.getInstance().isRegistered(this)) {
			ServiceRegistry.getInstance().register(this);
		}

		initEventCenter();

		doNothing();

		verifySwitch();

		// 加载jscore到JS引擎中
		loadMainBundle();

	}

	private void initEventCenter() {
		EventCenter.get().init(executor);

		initJsCore();
	}

	private void initJsCore() {
		SNJsCore.get().init(AppContext.getInstance().getJsContext(), executor);

		Map<String, Class> handlerMap = new HashMap<>();
		handlerMap.put("SNJSApplicationHandler", SNJSApplicationHandler.class);
		SNJsCore.get().setHandlers(handlerMap);

		SNJsCore.get().setRunner(SNJSApplicationRunner.class);
		downloadJsDependencies();
	}

	private void applySwitch() {
		SNJsCore.setSwitchOn(isSwitchOn());
		EventCenter.setSwitchOn(isSwitchOn());
	}

	private void verifySwitch() {
		if (!isSwitchOn()) {
			Logger.log("<jsc> switch off: do not run");
			return;
		}
	}

	@SuppressWarnings("unchecked")
	private void downloadJsDependencies() {
		try {
			ConfigItemBean bean = ConfigCenterManager.getInstance().getConfigItem("j2v8_conf");
			SNJSBeanConfig.DownloadBean jsDownloadBean = new SNJSBeanConfig.DownloadBean();
			if (null != bean && bean.getData() != null) {
				// Round-trips the data through JSON to get a string map. Keys that are absent
				// yield null values.
				Map<String, String> dataMap = JsonUtils.fromJson(JsonUtils.toJson(bean.getData()), HashMap.class);
				jsDownloadBean.setUrl(dataMap.get("zipUrl"));
				jsDownloadBean.setVersion(dataMap.get("version"));
				jsDownloadBean.setMd5(dataMap.get("md5"));
				jsDownloadBean.setSoMd5(dataMap.get("soMd5"));
				// The download starts only when the config item exists and has data. Any exception
				// is printed and swallowed, so init still goes on to loadMainBundle.
				SNJsCore.get().downloadJsDeps(jsDownloadBean, new ISNJSDownloadListener() {
					@Override
					public void onStart() {
						Logger.log("<jsc> ISNJSDownloadListener = onStart ");
					}

					@Override
					public void onProgress(float progress) {
						Logger.log("<jsc> ISNJSDownloadListener = onProgress " + progress);
					}

					@Override
					public void onError(String error) {
						Logger.log("<jsc> ISNJSDownloadListener = onError " + error);
					}

					@Override
					public void onFinish() {
						Logger.log("<jsc> ISNJSDownloadListener = onFinish ");
					}

					@Override
					public void onRemove() {
						Logger.log("<jsc> ISNJSDownloadListener = onRemove ");
					}
				});
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void loadMainBundle() {
		SNJSBeanConfig.JSPathBean jsPathBean = new SNJSBeanConfig.JSPathBean();
		// The default is main_bundle.js taken from assets. The path set next comes from prefs and
		// is null when no zip record is stored.
		jsPathBean.setDefaultPath("main_bundle.js");
		jsPathBean.setDefaultPathIsAsset(true);
		jsPathBean.setPath(getMainBundlePath());
		SNJsCore.get().loadJsFile(jsPathBean, netConfig == null ? new ArrayList<>() : netConfig.getData());
	}

	private String getMainBundlePath() {
		ZipResData resData =
				JsonUtils.fromJson(PrefsUtils.getValue("COMMON_POOL", "appjsengineexporthb/biubiu_main"), ZipResData.class);
		// For example, a pkg_index_local of "/data/x" gives "/data/x/main_bundle.js".
		return resData != null ? (resData.pkg_index_local + File.separator + "main_bundle.js") : null;
	}

	/**
	 * 更新JsCore的当前用户信息
	 */
	public void updateCurrentUser() {
		String userId = RequestParams.getInstance().getAuthUid();
		if (TextUtils.isEmpty(userId)) {
			// Falls back to the guid when the uid is null or empty.
			userId = RequestParams.getInstance().getAuthGuid();
		}
		SNJsCore.get().setCurrentUser(userId);
	}

	/**
	 * Called by the runner once the main bundle has loaded: the script learns the current user.
	 */
	public void onRunnerLoaded() {
		updateCurrentUser();
	}

	/**
	 * With EventBus BACKGROUND mode this runs off the main thread, so the update does not block
	 * the UI.
	 */
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onUserInfoChangeAction(OnUserInfoChangedAction action) {
		updateCurrentUser();
	}

	private void doNothing() {

	}

}
