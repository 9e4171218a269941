/*
 * Config-center listener that forwards each update for its model unchanged to
 * MessageChannelManager.
 */
package cn.com.garmetra.lib.base.configcenter.business;

import cn.com.garmetra.lib.base.messagechannel.MessageChannelManager;

import com.sina.configcenter.base.ConfigBusiness;
import com.sina.configcenter.bean.ConfigItemBean;

public class MessageChannelConfigListener extends ConfigBusiness {
    public MessageChannelConfigListener(String model) {
        super(model);
    }

    @Override
    public void onUpdate(ConfigItemBean configItemBean) {
        MessageChannelManager.getInstance().updateConfig(configItemBean);
    }
}
