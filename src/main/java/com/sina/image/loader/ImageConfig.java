package com.sina.image.loader;

/**
 * Config
 *
 */
public interface ImageConfig {
  boolean hasFlag(long flag);

  int getPriorityValue();

  int getErrorIdValue();

  int getPlaceholderIdValue();

  float getSizeMultiplier();

  int getTimeoutValue();

  float getRetries();

  String getCacheKeyValue();

  int getRetryCountValue();

  int isAnimatedValue();

  ImageOptions getImageOptions();

  /**
   * Setters return an ImageConfig so that calls can be chained.
   */
  ImageConfig setPriorityValue(int value);

  ImageConfig setFallbackValue(int fallbackId);

  ImageConfig setPlaceholderValue(int placeholderId);
}
