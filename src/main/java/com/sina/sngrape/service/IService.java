package com.sina.sngrape.service;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * app的服务模块，基于arouter的IProvider
 */

public interface IService extends IProvider{
    void onReady();
}
