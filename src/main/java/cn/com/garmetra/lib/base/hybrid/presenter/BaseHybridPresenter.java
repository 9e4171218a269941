package cn.com.garmetra.lib.base.hybrid.presenter;

import cn.com.garmetra.lib.base.hybrid.bridge.HybridCallback;
import cn.com.garmetra.lib.base.mvp.BaseBiuBiuPresenter;

/**
 * 通用网页
 *
 */
public class BaseHybridPresenter extends BaseBiuBiuPresenter<HybridCallback> {
}
