package com.sn.lib.mvp;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

/**
 * MVP中Presenter的基类。
 * 页面在创建时调用 {@link #attachView}, 之后 view 与 mView 指向同一个页面; 页面销毁时调用 {@link #onDestroy},
 * 两者一起置空。
 * attachView 时会把Presenter注册到EventBus的默认实例上(action总线使用的也是这个实例),
 * 所以子类可以直接用 @Subscribe 接收action; onDestroy 时反注册。
 */
public abstract class AbsPresenter<T extends MvpView> {

    /**
     * 当前绑定的页面, 与 mView 是同一个对象
     */
    protected T view;
    protected T mView;

    /**
     * 页面所在的Activity, 从 view.getContext() 取得, 取不到时为null
     */
    protected Activity activity;

    private String requestTag;

    /**
     * 绑定页面
     */
    public void attachView(T view) {
        this.view = view;
        this.mView = view;
        this.activity = view == null ? null : findActivity(view.getContext());
        if (useEventBus() && isEventBusEnabled() && isRegisterEventBus()) {
            registerEventBus();
        }
    }

    /**
     * 解除绑定
     */
    public void detachView() {
        this.view = null;
        this.mView = null;
        this.activity = null;
    }

    /**
     * 页面是否还绑定着
     */
    public boolean isViewAttached() {
        return view != null;
    }

    /**
     * 是否注册到EventBus, 默认注册。没有 @Subscribe 方法的Presenter注册时会被忽略。
     */
    public boolean useEventBus() {
        return true;
    }

    /**
     * 与 {@link #useEventBus()} 相同, 任一返回false都不注册
     */
    public boolean isEventBusEnabled() {
        return true;
    }

    public boolean isRegisterEventBus() {
        return true;
    }

    /**
     * Presenter是否必须绑定页面才能工作, 默认不要求
     */
    public boolean isViewRequired() {
        return false;
    }

    /**
     * 与 {@link #isViewRequired()} 相同
     */
    public boolean isRequired() {
        return isViewRequired();
    }

    /**
     * 请求的标识, 服务回送的action会带上它, 用来判断结果是不是发给自己的。
     * 每个Presenter实例固定不变, 例如 "a.b.MyPresenter_12345"。
     */
    public String getRequestTag() {
        if (requestTag == null) {
            requestTag = getClass().getName() + "_" + hashCode();
        }
        return requestTag;
    }

    /**
     * 与 {@link #getRequestTag()} 相同
     */
    public String getTag() {
        return getRequestTag();
    }

    /**
     * 页面创建完成时调用, 此时已经绑定了页面
     */
    public void onCreate() {
    }

    /**
     * 页面 onResume 时调用
     */
    public void onResume() {
    }

    /**
     * 页面 onPause 时调用
     */
    public void onPause() {
    }

    /**
     * 页面 onStop 时调用
     */
    public void onStop() {
    }

    /**
     * 页面销毁时调用, 反注册EventBus并解除页面绑定
     */
    public void onDestroy() {
        unregisterEventBus();
        detachView();
    }

    private void registerEventBus() {
        try {
            EventBus bus = EventBus.getDefault();
            if (!bus.isRegistered(this)) {
                bus.register(this);
            }
        } catch (EventBusException e) {
            // 没有 @Subscribe 方法, 不需要注册
        }
    }

    private void unregisterEventBus() {
        EventBus bus = EventBus.getDefault();
        if (bus.isRegistered(this)) {
            bus.unregister(this);
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
