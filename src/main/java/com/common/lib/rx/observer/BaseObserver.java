package com.common.lib.rx.observer;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * io.reactivex.Observer 的适配器, 四个回调默认什么也不做, 子类只覆盖需要的回调。
 * onSubscribe 时保存订阅, 可以通过 {@link #dispose()} 取消。
 */
public abstract class BaseObserver<T> implements Observer<T> {

    private Disposable disposable;

    @Override
    public void onSubscribe(Disposable d) {
        this.disposable = d;
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }

    /**
     * 取消订阅, 还没有订阅时什么也不做
     */
    public void dispose() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
