/*
 * Carries the sign value that fetchOssSign passes back to the OSS credential provider.
 */
package cn.com.garmetra.service.system.bean;

import com.common.lib.model.BaseModel;

public class OssSignBean implements BaseModel {
    public String sign;

}
