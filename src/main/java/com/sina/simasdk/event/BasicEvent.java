/*
 * Concrete event whose self() goes through updateTimestamp, which returns this and leaves the
 * stored timestamp unchanged.
 */
package com.sina.simasdk.event;

public class BasicEvent extends BaseEvent<BasicEvent> {
    @Override
    protected BasicEvent self() {
        return updateTimestamp();
    }

    public BasicEvent(String eventName, String eventType) throws NullPointerException {
        super(eventName, eventType);
    }

    protected BasicEvent updateTimestamp() {
        return this;
    }
}
