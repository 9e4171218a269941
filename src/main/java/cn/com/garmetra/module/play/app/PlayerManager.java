/*
 * Holds one lazily created, app-wide player state object that receives app lifecycle callbacks; it
 * keeps the context passed to onAttach and exposes public visibility and playing flags for other
 * code to read and set, while the other lifecycle hooks do nothing.
 */
package cn.com.garmetra.module.play.app;

import android.content.Context;
import android.content.res.Configuration;

import com.sina.sngrape.lifecycle.AppLifecycle;

import java.util.List;

public class PlayerManager implements AppLifecycle {

  /**
   * Volatile so the double-checked locking in getInstance publishes a fully built instance to
   * threads that read it outside the lock.
   */
  private static volatile PlayerManager instance = null;

  private Context context;

  public boolean isVisible = false;

  // 是否正在播放
  public boolean isPlaying = false;

  public static PlayerManager getInstance() {
    if (instance == null) {
      synchronized (PlayerManager.class) {
        if (instance == null) {
          instance = new PlayerManager();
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
  public void onTrimMemory(int i) {}

  @Override
  public void onConfigurationChanged(Configuration configuration) {}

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
