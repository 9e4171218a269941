/*
 * Opens private SharedPreferences files by name through the Context stored in AppContext.
 */
package com.sina.snbaselib;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

/**
 * 配置存取
 */
public class PrefsUtils {

  public static
  @Nullable
  SharedPreferences getPreferences(String name) {
    Context context = AppContext.getInstance().getContext();
    if (context != null) {
      return context.getApplicationContext().getSharedPreferences(name,
              Context.MODE_PRIVATE);
    }
    // Null until AppContext.init has supplied a Context.
    return null;
  }
}
