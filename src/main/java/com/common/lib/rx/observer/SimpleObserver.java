package com.common.lib.rx.observer;

/**
 * 只关心部分回调时使用的Observer, 未覆盖的回调什么也不做
 */
public class SimpleObserver<T> extends BaseObserver<T> {
}
