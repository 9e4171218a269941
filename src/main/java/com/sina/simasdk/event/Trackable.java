package com.sina.simasdk.event;

import com.sina.simasdk.core.TrackManager;

public abstract class Trackable {

    /**
     * Hands this event to the TrackManager singleton for recording.
     */
    public void track() {
        TrackManager.getInstance().recordEvent(this);
    }
}
