package cn.com.garmetra.module.record.contract;

import android.os.Bundle;

import com.sn.lib.mvp.MvpView;

/**
 * getArguments matches Fragment.getArguments, so a Fragment implements it as is.
 */
public interface ParamView extends MvpView {
    /**
     * 应用参数
     *
     * @param height 高度
     * @param value  数值
     * @param ratio  缩率
     * @param path   路径
     */
    void applyParams(int height, float value, float ratio, String path);

    /**
     * 获取参数
     *
     * @return 参数
     */
    Bundle getArguments();
}
