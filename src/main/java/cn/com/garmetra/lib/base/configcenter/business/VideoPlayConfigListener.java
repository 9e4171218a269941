/*
 * Config-center listener that forwards each update for its model unchanged to
 * VideoPageControlManager.
 */
package cn.com.garmetra.lib.base.configcenter.business;

import cn.com.garmetra.lib.base.manager.VideoPageControlManager;

import com.sina.configcenter.base.ConfigBusiness;
import com.sina.configcenter.bean.ConfigItemBean;

public class VideoPlayConfigListener extends ConfigBusiness {
    public VideoPlayConfigListener(String model) {
        super(model);
    }

    @Override
    public void onUpdate(ConfigItemBean configItemBean) {
        VideoPageControlManager.getInstance().updateConfig(configItemBean);
    }
}
