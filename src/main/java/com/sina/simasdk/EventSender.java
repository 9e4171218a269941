/*
 * Sink for batches of trackable events that can be switched on or off, sends lists with a
 * callback, and flushes.
 */
package com.sina.simasdk;

import com.sina.simasdk.event.Trackable;
import com.sina.simasdk.logging.LogUploadTask.UploadCallback;

import java.util.List;

public interface EventSender {

    void setEnabled(boolean enabled);

    void send(List<Trackable> eventList, UploadCallback callback);

    void flush();
}
