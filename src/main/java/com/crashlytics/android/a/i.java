/*
 * Its only behaviour is passing true to the a_2 constructor.
 */
package com.crashlytics.android.a;

public class i extends a_2 {
    public i() {
        super(true);
    }
}
