/*
 * Caches the most recently parsed cloud transcoding config and answers typed questions about it.
 * CloudTransConfigListener calls updateConfig each time the config center delivers this model. The
 * getters read the shared cached bean and fall back to defaults when nothing is cached or a value
 * does not parse. Before the first successful update, both flags report true, the duration is 180
 * and the bitrate is 4718592.
 */
package cn.com.garmetra.lib.base.configcenter.manager;

import cn.com.garmetra.lib.base.configcenter.bean.CloudTransConfigBean;

import com.sina.configcenter.bean.ConfigItemBean;
import com.sn.lib.utils.GsonUtils;
import com.sn.lib.utils.LogUtils;

public class CloudTransConfigManager {

    private static volatile CloudTransConfigManager instance = null;

    /**
     * Null until the first update succeeds, and replaced whole by each later successful parse.
     */
    private CloudTransConfigBean cloudTransConfig;

    private CloudTransConfigManager() {

    }


    public static CloudTransConfigManager getInstance() {
        if (instance == null) {
            synchronized (CloudTransConfigManager.class) {
                if (instance == null) {
                    instance = new CloudTransConfigManager();
                }
            }
        }
        return instance;
    }

    public void updateConfig(ConfigItemBean configItemBean) {
        if (configItemBean != null && configItemBean.getData() != null) {
            LogUtils.debug("CloudTransConfigManager", "configItemBean.getData():" + configItemBean.getData());
            try {
                // If parsing throws, the field keeps its previous value, so an earlier valid
                // config stays in effect.
                cloudTransConfig = GsonUtils.getGson().fromJson(GsonUtils.getGson().toJson(configItemBean.getData()), CloudTransConfigBean.class);
            } catch (Exception e) {
                LogUtils.debug("CloudTransConfigManager", "updateVideoPublishConfigBean Exception: ");
            }
        } else {
            LogUtils.debug("CloudTransConfigManager", "configItemBean == null || configItemBean.getData() == null");
        }
    }

    /**
     * 是否显示云转码
     */
    public boolean isShowCloudTrans() {
        if (null != cloudTransConfig) {
            // Only the exact string "0" turns the feature off. A null field or any other value,
            // such as "1" or "", counts as on.
            return !"0".equals(cloudTransConfig.isShowCloudTrans);
        } else {
            return true;
        }
    }


    /**
     * 是否使用硬解硬编
     */
    public boolean isUseHardwareTransCode(){
        if (null != cloudTransConfig) {
            // Uses the same rule as isShowCloudTrans: only "0" means false.
            return !"0".equals(cloudTransConfig.isUseHardwareTransCode);
        } else {
            return true;
        }
    }

    /**
     * 本地云转码拦截策略-最大可处理视频时长
     */
    public int getMaxLocalVideoDealDuration(){
        if(null != cloudTransConfig){
            try {
                // A null or non-numeric value, such as "3m", makes parseInt throw, so the method
                // returns the 180 default.
                return Integer.parseInt(cloudTransConfig.maxLocalVideoDealDuration);
            } catch (Exception e){
                return 180;
            }
        }
        return 180;
    }


    /**
     * 触发云转码的，对于转码后的最小码率
     */
    public long getMinVideoBitrate() {
        if (null != cloudTransConfig) {
            try {
                // A null or non-numeric value falls back to 4718592, the same value used when no
                // config is cached.
                return Long.parseLong(cloudTransConfig.minVideoBitrate);
            } catch (Exception e) {
                return 4718592;
            }
        }
        return 4718592;
    }
}
