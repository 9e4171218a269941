/*
 * Declares one method that takes a Context, a c, an IdManager, settings f, d build info, and
 * several service and network objects.
 */
package com.crashlytics.android.a;

import android.content.Context;

import io.fabric.sdk.android.services.common.IdManager;

public interface j {
    void a(Context context, c coreSettings, IdManager idManager, io.fabric.sdk.android.services.settings.f settings, d buildInfo,
            io.fabric.sdk.android.services.c.c services, io.fabric.sdk.android.services.common.j commonService,
            io.fabric.sdk.android.services.network.c network);
}
