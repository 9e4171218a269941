/*
 * Mutable, chainable set of image request options: each setter stores its values, marks a bit in
 * flags and returns this, and hasFlag lets readers tell an explicitly set value from a default.
 * Offsets and scale types are routed through setDuration, so they share the duration bit.
 */
package com.sina.image.loader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;

/**
 * 图片请求配置类
 *
 */
public class ImageOptions {

  /**
   * Bits of the options set explicitly: 0x4 priority, 0x20 fallback, 0x80 placeholder, 0x200 size,
   * 0x4000000 shadow, 0x8000000 duration. Example: setPriority then setSize gives 0x204.
   */
  private int flags = 0;

  private float sizeMultiplier = 1f;

  private boolean animated;

  /**
   * Unset values read back as these initializers, e.g. getPriority returns 5 and getRetryCount 2
   * without any setter call.
   */
  private int priority = 5;

  private int retryCount = 2;

  private Drawable errorDrawable;

  private int placeholderId;

  private Drawable placeholderDrawable;

  private int errorId;

  private Drawable fallbackDrawable;

  private int fallbackId;

  private Resources.Theme theme;

  private boolean skipCache;

  //-----------------------------Size-------------------------------

  private int width;

  private int height;

  //-----------------------------Custom Image-----------------------

  private Bitmap.CompressFormat compressFormat;

  private int quality;

  private int rotation;

  private int maxWidth;

  private int maxHeight;

  private int minWidth;

  private int minHeight;

  private int offsetX;

  private int offsetY;

  private int borderWidth;

  private int shadowColor;

  private int shadowRadius;

  private int shadowDy;

  private int duration;

  /**
   * Create a new options instance.
   */
  public static ImageOptions create() {
    // Each call returns a fresh instance with no flags set; setters then mutate it in place, so an
    // instance shared between requests sees every later change.
    return new ImageOptions();
  }

  public ImageOptions setPriority(int priority) {
    this.priority = priority;
    flags |= 4;
    return this;
  }

  public ImageOptions setPlaceholder(@DrawableRes int resourceId) {
    this.placeholderId = resourceId;
    flags |= 0x80;
    return this;
  }

  public ImageOptions setFallback(@DrawableRes int resourceId) {
    this.fallbackId = resourceId;
    flags |= 0x20;
    return this;
  }

  /**
   * Values are stored unchecked: zero or negative sizes still set the size bit.
   */
  public ImageOptions setSize(int width, int height) {
    this.width = width;
    this.height = height;
    flags |= 0x200;
    return this;
  }

  public ImageOptions setDuration(int duration) {
    this.duration = duration;
    flags |= 0x8000000;
    return this;
  }

  /**
   * Stores both offsets, then delegates to setDuration so the duration and its bit are set; the
   * duration comes first in this argument list.
   */
  public ImageOptions setOffset(int duration, int offsetX, int offsetY) {
    this.offsetX = offsetX;
    this.offsetY = offsetY;
    return setDuration(duration);
  }

  /**
   * Same as setOffset: type is stored as the duration code that selects the scale or crop mode.
   */
  public ImageOptions setScaleType(int type, int offsetX, int offsetY) {
    return setOffset(type, offsetX, offsetY);
  }

  /**
   * Shadow color, radius and y offset are set together under the single bit 0x4000000.
   */
  public ImageOptions setShadow(int color, int radius, int dy) {
    shadowColor = color;
    shadowRadius = radius;
    shadowDy = dy;
    flags |= 0x4000000;
    return this;
  }

  public float getSizeMultiplier() {
    return sizeMultiplier;
  }

  public boolean isAnimated() {
    return animated;
  }

  public int getPriority() {
    return priority;
  }

  public int getRetryCount() {
    return retryCount;
  }


  public Drawable getErrorDrawable() {
    return errorDrawable;
  }

  public int getPlaceholderId() {
    return placeholderId;
  }

  public Drawable getPlaceholderDrawable() {
    return placeholderDrawable;
  }

  public int getErrorId() {
    return errorId;
  }

  public Drawable getFallbackDrawable() {
    return fallbackDrawable;
  }

  public int getFallbackId() {
    return fallbackId;
  }

  public Resources.Theme getTheme() {
    return theme;
  }

  public boolean isSkipCache() {
    return skipCache;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  public Bitmap.CompressFormat getCompressFormat() {
    return compressFormat;
  }

  public int getQuality() {
    return quality;
  }

  public int getRotation() {
    return rotation;
  }

  public int getMaxWidth() {
    return maxWidth;
  }

  public int getMaxHeight() {
    return maxHeight;
  }

  public int getMinWidth() {
    return minWidth;
  }

  public int getMinHeight() {
    return minHeight;
  }

  public int getOffsetX() {
    return offsetX;
  }

  public int getOffsetY() {
    return offsetY;
  }

  public int getBorderWidth() {
    return borderWidth;
  }

  public int getShadowColor() {
    return shadowColor;
  }

  public int getShadowRadius() {
    return shadowRadius;
  }

  public int getShadowDy() {
    return shadowDy;
  }

  public int getDuration() {
    return duration;
  }

  /**
   * Widens flags to long before masking; a mask with several bits is true when any one of them is
   * set, e.g. flags 0x204 with mask 0x280 gives true.
   */
  private static boolean flagSet(long flags, long flag) {
    return (flags & flag) != 0L;
  }

  public boolean hasFlag(long flag) {
    return flagSet(flags, flag);
  }
}
