/*
 * Read side of an image configuration (size, ratios, quality, cache key, placeholder, error and
 * fallback resources, options) with a flag test; the three setters return ImageConfig so calls
 * chain.
 */
package com.sina.image.loader;

/**
 * Config
 *
 */
public interface ImageConfig {
  boolean hasFlag(long flag);

  int getWidth();

  int getErrorRes();

  int getFallbackRes();

  float getWidthRatio();

  int getQuality();

  float getHeightRatio();

  String getCacheKey();

  int getPlaceholderRes();

  int getHeight();

  ImageOptions getImageOptions();

  ImageConfig setPlaceholderRes(int placeholderRes);

  ImageConfig setFallbackRes(int fallbackRes);

  ImageConfig setErrorRes(int errorRes);
}
