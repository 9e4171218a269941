/*
 * Holds the cloud transcoding settings as Gson fills them from a config-center item, all kept as
 * raw strings. CloudTransConfigManager reads these fields directly: it treats "0" as off for the
 * two flags and parses the duration and bitrate as numbers, with defaults when that fails.
 */
package cn.com.garmetra.lib.base.configcenter.bean;

public class CloudTransConfigBean {

    /**
     * 是否显示云转码
     */
    public String isShowCloudTrans;

    /**
     * 是否使用硬解硬编
     */
    public String isUseHardwareTransCode;

    /**
     * 云转码拦截策略-最大可处理本地视频时长
     */
    public String maxLocalVideoDealDuration;

    /**
     * 触发云转码的对于转码后的最小码率
     */
    public String minVideoBitrate;

    /**
     * Lists all four raw values for logging.
     */
    @Override
    public String toString() {
        return "CloudTransConfigBean{" +
                "isShowCloudTrans='" + isShowCloudTrans + '\'' +
                ", isUseHardwareTransCode='" + isUseHardwareTransCode + '\'' +
                ", maxLocalVideoDealDuration='" + maxLocalVideoDealDuration + '\'' +
                ", minVideoBitrate='" + minVideoBitrate + '\'' +
                '}';
    }
}
