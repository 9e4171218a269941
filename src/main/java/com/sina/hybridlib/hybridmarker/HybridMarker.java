package com.sina.hybridlib.hybridmarker;

/**
 * 空的标记接口
 */
public interface HybridMarker {
}
