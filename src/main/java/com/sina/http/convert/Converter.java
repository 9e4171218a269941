/*
 * Turns a raw R into T, optionally with a target class.
 */
package com.sina.http.convert;

/**
 * 请求结果数据转换器
 */
public interface Converter<T, R> {

    T convert(R request) throws Throwable;

    T convert(R request, Class<T> clazz) throws Throwable;
}
