/*
 * Holds one application Context in a static singleton so utility code can reach it without passing
 * it around; getContext() returns null until setContext() has been called. getPackageInfo() asks
 * the package manager about the app's own package, and returns null when no context is set or the
 * package is not found.
 */
package com.sina.simasdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppContext {
    private static final String TAG = "e";
    private static AppContext instance = new AppContext();
    private Context context = null;

    public static AppContext getInstance()
    {
        return instance;
    }

    private AppContext()
    {
    }

    /**
     * Clears the held context; setContext() supplies the new one.
     */
    public static void init()
    {
        getInstance().context = null;
    }

    public static void setContext(Context _context)
    {
        getInstance().context = _context;
    }

    public static Context getContext()
    {
        return getInstance().context;
    }
    public static PackageInfo getPackageInfo(){
        Context c = getContext();
        if( c == null ){
            return null;
        }
        try {
            // Flags 0 asks for the basic package fields only.
            return c.getPackageManager().getPackageInfo( c.getPackageName(), 0 );
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
