/*
 * Application lifecycle callbacks that a module receives, from attach to destroy, plus
 * collectServices, which returns the module's service objects.
 */
package com.sina.sngrape.lifecycle;

import android.content.Context;
import android.content.res.Configuration;

import java.util.List;

public interface AppLifecycle {
    void onAttach(Context context);

    void onStart();

    void onStop();

    void onConfigurationChanged(Configuration newConfig);

    void onDestroy();

    void onTrimMemory(int level);

    List<Object> collectServices();
}
