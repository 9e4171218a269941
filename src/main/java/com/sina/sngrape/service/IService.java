/*
 * Service contract built on ARouter's IProvider, adding a release callback and an optional no-op
 * destroy hook.
 */
package com.sina.sngrape.service;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * app的服务模块，基于arouter的IProvider
 */

public interface IService extends IProvider{
    void onRelease();

    /**
     * 调用方（如Presenter）不再使用该服务时调用。服务实例由路由缓存、全局共用，
     * 默认不释放任何东西；持有调用方相关状态的服务自行覆盖。
     */
    default void destroy() {
    }
}
