package com.sn.lib.share.base;

/**
 * Description：ListenerHolder 持有对象的标记接口
 */
public interface ResultMarker {
}
