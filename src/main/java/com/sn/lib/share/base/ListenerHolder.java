/*
 * Holds one ResultMarker target for subclasses to use; clear() drops the reference.
 */
package com.sn.lib.share.base;

public abstract class ListenerHolder<T extends ResultMarker> {

    protected T target;

    public void setTarget(T target) {
        this.target = target;
    }

    public void clear() {
        this.target = null;
    }
}
