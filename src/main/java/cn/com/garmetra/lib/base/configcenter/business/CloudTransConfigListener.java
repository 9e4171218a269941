/*
 * Config-center listener that hands each update for its model on to CloudTransConfigManager, which
 * parses and keeps the data.
 */
package cn.com.garmetra.lib.base.configcenter.business;

import cn.com.garmetra.lib.base.configcenter.manager.CloudTransConfigManager;

import com.sina.configcenter.base.ConfigBusiness;
import com.sina.configcenter.bean.ConfigItemBean;

public class CloudTransConfigListener extends ConfigBusiness {

    public CloudTransConfigListener(String model) {
        super(model);
    }

    @Override
    public void onUpdate(ConfigItemBean configItemBean) {
        CloudTransConfigManager.getInstance().updateConfig(configItemBean);
    }
}
