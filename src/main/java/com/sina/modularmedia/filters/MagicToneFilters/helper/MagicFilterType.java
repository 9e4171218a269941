/*
 * The position of each constant is the index that MagicFilterFactory.createFilters takes, so
 * reordering these constants changes which filters each index builds.
 */
package com.sina.modularmedia.filters.MagicToneFilters.helper;

/**
 * 可用滤镜类型
 * Available filter types
 *
 */
public enum MagicFilterType {
    VIVID,
    CHERRY,
    YINGHUA,
    JUGENG,
    RIGUANG,
    JIARI,
    BAIXI,
    ANJIAO,
    DUSHI,
    HEBEN,
    SUNSET,
    SKETCH,
    XINGTU,
    HUOYAN,
    RENJIANSHIGE,
    NONE
}
