package com.sina.push;

/**
 * 返回 true 时只使用 SPNS 长连接，跳过所有厂商通道和个推。
 */
public interface PushInternalListener {

    boolean isInternal();
}
