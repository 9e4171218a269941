package cn.com.garmetra.lib.base.service;

import com.sina.sngrape.service.IService;

/**
 * 推送服务
 *
 */
public interface IPushService extends IService {

    /**
     * 获取 push token
     */
    String getPushToken();

    /**
     * 注册 push
     */
    void checkPushService();


}
