/*
 * Any trackable object records itself with the core SessionTracker singleton.
 */
package com.sina.simasdk.event;

import com.sina.simasdk.core.SessionTracker;

public abstract class Trackable {

    public void track() {
        SessionTracker.getInstance().recordEvent(this);
    }
}
