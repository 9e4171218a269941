/*
 * Holds one image configuration for the whole process: getInstance returns a single instance that
 * the holder class creates lazily, so every caller reads and writes the same fields. The three
 * resource setters each store an id, set a matching bit in flags, and return the instance so calls
 * can be chained. hasFlag reports whether any of the given bits have been set. The getters return
 * the stored values directly.
 */
package com.sina.image.loader.config;

import com.sina.image.loader.ImageConfig;
import com.sina.image.loader.ImageOptions;

public class DefaultImageConfig implements ImageConfig {
    /**
     * Bitmask of the resources that have been set: 0x20 for placeholder, 0x100 for error and 0x200
     * for fallback. It starts at 0, and the setters only OR bits into it and never clear them.
     */
    private int flags;

    private int width;
    private int height;
    private int quality;
    private float widthRatio;
    private float heightRatio;

    private int placeholderRes;
    private int errorRes;
    private int fallbackRes;

    private String cacheKey;

    private DefaultImageConfig() {
        this.flags = 0;
    }

    /**
     * The JVM initializes this class on the first getInstance call and does so only once, so the
     * instance is built lazily without explicit locking.
     */
    private static class OptionsHolder {
        public static final DefaultImageConfig INSTANCE = new DefaultImageConfig();
    }

    public static DefaultImageConfig getInstance() {
        return OptionsHolder.INSTANCE;
    }

    @Override
    public ImageConfig setPlaceholderRes(int placeholder) {
        this.placeholderRes = placeholder;
        flags |= 0x20;
        return this;
    }

    @Override
    public ImageConfig setErrorRes(int errorResId) {
        this.errorRes = errorResId;
        flags |= 0x100;
        return this;
    }

    @Override
    public ImageConfig setFallbackRes(int fallbackResId) {
        this.fallbackRes = fallbackResId;
        flags |= 0x200;
        return this;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public float getWidthRatio() {
        return widthRatio;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public float getHeightRatio() {
        return heightRatio;
    }

    @Override
    public int getPlaceholderRes() {
        return placeholderRes;
    }

    @Override
    public int getQuality() {
        return quality;
    }

    @Override
    public String getCacheKey() {
        return cacheKey;
    }

    @Override
    public int getErrorRes() {
        return errorRes;
    }

    @Override
    public int getFallbackRes() {
        return fallbackRes;
    }

    private ImageOptions transform;

    @Override
    public ImageOptions getImageOptions() {
        return transform;
    }

    /**
     * True when any requested bit is set, not all of them. For example, after only
     * setPlaceholderRes (0x20), hasFlag(0x120) is true and hasFlag(0x100) is false.
     */
    @Override
    public boolean hasFlag(long flag) {
        return intersects(flags, flag);
    }

    private static boolean intersects(long left, long right) {
        return (left & right) != 0;
    }
}
