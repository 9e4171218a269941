/*
 * Builds g<Drawable> results through the nested builder a_2, which takes a duration (300 when none
 * is given) and a flag and passes both to the protected constructor. a(DataSource, boolean)
 * returns e.b() when the data came from DataSource.MEMORY_CACHE, and otherwise the single d kept
 * by the private a(), built from the stored duration and flag.
 */
package com.bumptech.glide.request.b;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;

public class c implements g<Drawable> {

    private final int a;
    private final boolean b;

    public static class a_2 {
        private final int a;
        private boolean b;

        public a_2() {
            this(300);
        }

        public a_2(int durationMillis) {
            this.a = durationMillis;
        }

        /**
         * Returns the builder itself so settings chain, e.g. new a_2(500).a(true).a() yields a c
         * with duration 500 and the flag set.
         */
        public a_2 a(boolean value) {
            b = value;
            return this;
        }

        public c a() {
            return new c(a, b);
        }
    }

    protected c(int duration, boolean isCrossFadeEnabled) {
        this.a = duration;
        this.b = isCrossFadeEnabled;
    }

    @Override
    public f<Drawable> a(DataSource dataSource, boolean isFirstResource) {
        return dataSource == DataSource.MEMORY_CACHE ? e.b() : a();
    }

    // Created lazily and reused for later calls
    private f<Drawable> a() {
        if (c == null) {
            c = new d(a, b);
        }
        return c;
    }
    private d c;
}
