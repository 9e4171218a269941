package com.sn.lib.mvp;

import android.content.Context;

/**
 * MVP中View层的基础接口, 由页面(Activity/Fragment)实现, 通过 {@link AbsPresenter#attachView} 交给Presenter。
 * BaseMvpActivity / BaseMvpFragment 已经提供了这些方法的默认实现。
 */
public interface MvpView {

    /**
     * 页面所在的Context
     */
    Context getContext();

    /**
     * 页面的唯一标识, 例如 "a.b.MyActivity_12345", Presenter用它作为自己的key
     */
    String getKey();

    /**
     * 发送action时携带的标识, 与 {@link #getKey()} 相同
     */
    String getViewTag();

    /**
     * 页面id, 与 {@link #getKey()} 相同
     */
    String getPageId();
}
