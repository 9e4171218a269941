package com.sina.news.event.creator.proxy;

/**
 * 提供真正的上下文环境对象, 用于向上查找父 {@link EventProxy}
 *
 * @see ProxyExempt
 */
public interface ProxyTargetProvider {

    /**
     * 正确提供 上下文环境对象
     */
    Object provideTarget();

}
