/*
 * Keeps one process-wide MusicModuleManager that takes part in the app lifecycle: onAttach stores
 * the given Context, while the other callbacks do nothing and collectServices returns null.
 * getInstance builds the instance lazily with double-checked locking on a volatile field.
 */
package cn.com.garmetra.module.music.manager;

import android.content.Context;
import android.content.res.Configuration;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sina.sngrape.lifecycle.AppLifecycle;

import java.util.List;

public class MusicModuleManager implements AppLifecycle {
  public static ChangeQuickRedirect changeQuickRedirect;
  private volatile static MusicModuleManager instance;
  private Context context;

  public static MusicModuleManager getInstance() {
    // Robust patch hook: when a loaded patch supports this method, its result is returned instead
    // of running the singleton logic below.
    PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 1523, new Class[0], MusicModuleManager.class);
    if (proxy.isSupported) {
      return (MusicModuleManager) proxy.result;
    }
    // The second null check inside the lock keeps two threads that both saw null from building two
    // instances; volatile makes the finished object visible to other threads.
    if (instance == null) {
      synchronized (MusicModuleManager.class) {
        if (instance == null) {
          instance = new MusicModuleManager();
        }
      }
    }
    return instance;
  }

  @Override
  public void onAttach(Context context) {
    this.context = context;
  }

  @Override
  public void onTrimMemory(int level) {

  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {

  }

  @Override
  public void onStart() {

  }

  @Override
  public void onStop() {

  }

  @Override
  public void onDestroy() {

  }

  @Override
  public List<Object> collectServices() {

    return null;
  }

}
