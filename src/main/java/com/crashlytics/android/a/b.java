/*
 * Hands an activity callback to the kit's a method. When that callback fires and the inherited a()
 * returns true, the inherited c() runs as a task on the given executor rather than on the calling
 * thread.
 */
package com.crashlytics.android.a;

import android.annotation.TargetApi;
import android.app.Activity;

import java.util.concurrent.ExecutorService;

@TargetApi(14)
public class b extends a_2 {
    private final io.fabric.sdk.android.a_2.b a = new io.fabric.sdk.android.a_2.b() {
        @Override
        public void a(Activity activity) {
            if (b.this.a()) {
                b.this.b_4.submit(new Runnable() {
                    @Override
                    public void run() {
                        b.this.c();
                    }
                });
            }
        }
    };
    private final ExecutorService b_4;

    public b(io.fabric.sdk.android.a_2 kit, ExecutorService executor) {
        this.b_4 = executor;
        kit.a(this.a);
    }
}
