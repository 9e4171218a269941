/*
 * Static entry point that must be initialized before use: setup initializes the config-package
 * loader with the application context, then keeps its instance as the RequestManagerProvider and
 * DefaultImageConfig's instance as the default options. Until initialize runs, both getters return
 * null.
 */
package com.sina.image.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 图片加载治理的入口
 *
 */
public class ImageLoader {
  static private RequestManagerProvider requestManagerProvider;
  static private ImageConfig options;
  static private Handler mainHandler;


  /**
   * 方法功能描述：使用此方法来设置图片加载框架的路由
   */
  public static void initialize(Context context, int mode) {
    // Any mode value reaches the same setup call, so mode does not change behaviour.
    switch (mode) {
      case 1: {
        setup(context);
        break;
      }
      default: {
        setup(context);
      }
    }
  }




  /**
   * 方法功能描述：初始化图片加载框架
   */
  private static void setup(Context context) {
    /**
     * 初始化
     */
    com.sina.image.loader.config.ImageLoader.initialize(context.getApplicationContext());
    /**
     * 获取图片处理工厂
     */
    requestManagerProvider = com.sina.image.loader.config.ImageLoader.getInstance();

    options = com.sina.image.loader.config.DefaultImageConfig.getInstance();

    mainHandler = new Handler(Looper.getMainLooper());
  }


  /**
   * 方法功能描述：获取图片加载框架
   */
  public static RequestManagerProvider getRequestManagerProvider() {
    return requestManagerProvider;
  }

  public static ImageConfig getOptions() {
    return options;
  }
}
