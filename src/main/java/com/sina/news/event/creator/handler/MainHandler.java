/*
 * Holds one Handler bound to the main looper, shared by every caller.
 */
package com.sina.news.event.creator.handler;

import android.os.Handler;
import android.os.Looper;

public class MainHandler {
    private static Handler handler = new Handler(Looper.getMainLooper());

    public static Handler getHandler() {
        return handler;
    }
}
