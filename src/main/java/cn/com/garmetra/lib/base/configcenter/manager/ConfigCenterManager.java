/*
 * Wires the app to the config center as a singleton. The first getInstance call creates the
 * manager, and its constructor runs the setup: it sets ConfigCenterFetcher as the requester,
 * initializes ConfigCenter with the app context and common settings, and then registers five
 * listeners, each for its own model. The remaining methods only log and delegate to ConfigCenter,
 * so they rely on that setup having run, which calling them through getInstance ensures.
 */
package cn.com.garmetra.lib.base.configcenter.manager;

import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.configcenter.business.CloudTransConfigListener;
import cn.com.garmetra.lib.base.configcenter.business.GkQeConfigListener;
import cn.com.garmetra.lib.base.configcenter.business.MessageChannelConfigListener;
import cn.com.garmetra.lib.base.configcenter.business.SearchConfigListener;
import cn.com.garmetra.lib.base.configcenter.business.VideoPlayConfigListener;
import cn.com.garmetra.lib.base.configcenter.fetcher.ConfigCenterFetcher;
import cn.com.garmetra.lib.base.storage.AppCommonSettingsHolder;

import com.sina.configcenter.ConfigCenter;
import com.sina.configcenter.ConfigCenterBuilder;
import com.sina.configcenter.bean.ConfigItemBean;
import com.sn.lib.utils.LogUtils;

public class ConfigCenterManager {

    private static volatile ConfigCenterManager instance = null;

    private ConfigCenterManager() {
        // Setup runs inside the constructor, so it happens once, under the creation lock, and
        // before any caller gets the instance.
        initConfigs();
    }

    public static ConfigCenterManager getInstance() {
        if (instance == null) {
            synchronized (ConfigCenterManager.class) {
                if (instance == null) instance = new ConfigCenterManager();
            }
        }
        return instance;
    }

    private void initConfigs() {
        ConfigCenterBuilder builder = new ConfigCenterBuilder();
        // Without a requester the config center would have no way to fetch remote data, so it is
        // set before init.
        builder.setRequester(ConfigCenterFetcher.getInstance());
        ConfigCenter.getInstance().init(AppContext.getContext(), builder,
                AppCommonSettingsHolder.getInstance().getCommonSettings());
        // Listeners are registered after init, so they attach to a config center that is already
        // set up.
        registerListeners();
    }

    private void registerListeners() {
        //注册:从其他模块获取的配置信息需要获取configcenter配置以及处理
        ConfigCenter.getInstance().register(new MessageChannelConfigListener("MESSAGECHANNEL_COMMO"));
        ConfigCenter.getInstance().register(new GkQeConfigListener(""));
        ConfigCenter.getInstance().register(new CloudTransConfigListener("cloud_trans"));
        ConfigCenter.getInstance().register(new VideoPlayConfigListener("video_play_param"));
        ConfigCenter.getInstance().register(new SearchConfigListener("search_param"));
    }

    /**
     * The refresh flag is passed through unchanged to ConfigCenter.requestAllConfig.
     */
    public void requestAllConfig(boolean refresh) {
        LogUtils.info(new Object[]{"ConfigCenter--requestAllConfig"});
        ConfigCenter.getInstance().requestAllConfig(refresh);
    }

    /**
     * Lets the config center react to the app returning to the foreground from a hot start.
     */
    public void onHotStartToForeground() {
        LogUtils.info(new Object[]{"ConfigCenter--hotStartToForeGround"});
        ConfigCenter.getInstance().onHotStartToForeground();
    }

    /**
     * Returns whatever ConfigCenter currently holds for the model, without starting a request.
     */
    public ConfigItemBean getConfigItem(String model) {
        return ConfigCenter.getInstance().getConfigItem(model);
    }
}
