package com.sina.image.loader;

import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;

import java.io.File;

/**
 * 图片请求构造器。在 RequestBuilder 之上增加请求类型、占位图等设置；RequestBuilder 中的
 * load、fallback、fallbackSize 转到对应的 source、fallbackRes、applyOverride。
 */
public interface ImageRequestBuilder<Target extends ImageTarget> extends RequestBuilder<Target> {

  ImageRequestBuilder source(@Nullable String url);

  ImageRequestBuilder source(@Nullable File file);

  ImageRequestBuilder asBitmap();

  ImageRequestBuilder placeholderRes(@DrawableRes int placeholderResId);

  ImageRequestBuilder fallbackRes(@DrawableRes int fallbackResId);

  ImageRequestBuilder applyOverride(int width, int height);

  /**
   * type selects the scale or crop mode; the offsets are used by the crop modes.
   */
  @Override
  ImageRequestBuilder crop(int type, int offsetX, int offsetY);

  @Override
  default RequestBuilder load(@Nullable String url) {
    return source(url);
  }

  @Override
  default RequestBuilder load(@Nullable File file) {
    return source(file);
  }

  @Override
  default RequestBuilder fallback(@DrawableRes int resourceId) {
    return fallbackRes(resourceId);
  }

  @Override
  default RequestBuilder fallbackSize(int width, int height) {
    return applyOverride(width, height);
  }

  /**
   * The options carry no timeout, so Glide's default timeout applies and this returns the
   * builder unchanged.
   */
  @Override
  default RequestBuilder timeout(int timeoutSeconds) {
    return this;
  }

  /**
   * An image request builds once, so there is no state to reset; returns the builder unchanged.
   */
  @Override
  default RequestBuilder reset() {
    return this;
  }
}
