/*
 * Provides one TagInfoCache shared by the whole app. It is created on first use with the
 * application context and the fixed namespace from getCacheKey.
 */
package cn.com.garmetra.service.system.cache;

import cn.com.garmetra.lib.base.app.AppContext;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class TagInfoCacheHolder {
  public static ChangeQuickRedirect changeQuickRedirect;
  private static volatile TagInfoCache instance;

  public static TagInfoCache getInstance() {
    PatchProxyResult result = PatchProxy
        .proxy(new Object[0], null, changeQuickRedirect, true, 3991, new Class[0],
            TagInfoCache.class);
    if (result.isSupported) {
      return (TagInfoCache) result.result;
    }
    // Double-checked locking: the volatile field lets this unlocked check skip the lock once the
    // cache exists. The second check inside the lock stops two threads from each creating an
    // instance.
    if (instance == null) {
      synchronized (TagInfoCacheHolder.class) {
        if (instance == null) {
          instance = new TagInfoCache(AppContext.getInstance(), getCacheKey());
        }
      }
    }
    return instance;
  }

  private static String getCacheKey() {
    return "BIUBIU_VIDEO_TAG_COMMON_SETTING";
  }
}
