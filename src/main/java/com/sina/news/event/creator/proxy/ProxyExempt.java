package com.sina.news.event.creator.proxy;

/**
 * 标识 非环境对象，通过{@link ProxyTargetProvider} 可以提供正确的环境对象
 * @see ProxyTargetProvider
 */
public interface ProxyExempt {
}
