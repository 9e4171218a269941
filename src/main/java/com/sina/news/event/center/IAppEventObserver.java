package com.sina.news.event.center;

/**
 * Receives the events of the group it was registered for with EventCenter.register.
 */
public interface IAppEventObserver {

    /**
     * @param event the event as JSON text
     */
    void onReceive(String event);
}
