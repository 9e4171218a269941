package com.sina.image.loader;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * 构建请求管理器的提供者
 *
 *
 */
public interface RequestManagerProvider {

  /**
   * 使用context构建一个新的请求
   *
   * @param context 上下文
   * @return RequestBuilder
   */
  RequestBuilder with(Context context);

  /**
   * 使用fragment构建新的请求
   *
   * @param fragment support
   * @return RequestBuilder
   */
  RequestBuilder with(Fragment fragment);
}
