/*
 * Fluent request-building contract: source, size, crop, placeholders and cache options each return
 * a RequestBuilder for chaining, and buildTarget yields the ImageTarget.
 */
package com.sina.image.loader;

import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import java.io.File;

/**
 * 请求构造器
 *
 *
 */
public interface RequestBuilder<Target extends ImageTarget> {
  /**
   * The source may be null, as the annotation allows.
   */
  RequestBuilder load(@Nullable String url);

  RequestBuilder load(@Nullable File file);

  RequestBuilder error(@DrawableRes int resourceId);

  RequestBuilder into(ImageView targetView);

  ImageTarget buildTarget();

  RequestBuilder timeout(int timeoutSeconds);

  RequestBuilder override(int width, int height);

  RequestBuilder centerCrop();

  RequestBuilder fallback(@DrawableRes int resourceId);

  /**
   * Argument order differs from ImageOptions.setOffset, which takes the duration first.
   */
  RequestBuilder crop(int offsetX, int offsetY, int duration);

  RequestBuilder dontAnimate();

  RequestBuilder fallbackSize(int width, int height);

  RequestBuilder clearCache();

  RequestBuilder reset();
}
