/*
 * Process-wide singleton holding the application Context and the logging Options read by
 * FileUtils, PrefsUtils and SinaLog; init and setConfig must run before those need them.
 */
package com.sina.snbaselib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.sina.snbaselib.util.DebugFlags;
import com.sina.snbaselib.config.Options;

public class AppContext {

  public static AppContext getInstance() {
    return InstanceHolder.INSTANCE;
  }


  private static class InstanceHolder {
    @SuppressLint("StaticFieldLeak")
    private static AppContext INSTANCE = new AppContext();
  }

  private Context context;

  private Options config;

  private Handler handler = null;

  public Options getConfig() {
    return config;
  }

  public void setConfig(Options options, boolean debug) {
    this.config = options;
    DebugFlags.enabled = debug;
  }
  
  @Nullable
  public Context getContext() {
    return context;
  }

  public void init(@NonNull Context context) {
    // Stores the application Context so the static singleton never holds an Activity; new
    // Handler() needs a Looper on the calling thread.
    this.context = context.getApplicationContext();
    handler = new Handler();
  }
}
