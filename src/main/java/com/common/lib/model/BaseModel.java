package com.common.lib.model;

/**
 * 所有数据模型(接口返回的data、action携带的数据)的标记接口
 */
public interface BaseModel {
}
