/*
 * Dedupes appear and disappear: each call returns true only when it changes the state, so a repeat
 * of the same call returns false.
 */
package com.sina.news.event.creator.proxy;

public class OnceGate {

    // 0: idle, 1: appeared, 2: disappeared
    private int state = 0;

    public boolean tryAcquireAppear() {
        if (this.state == 1) {
            return false;
        }

        this.state = 1;

        return true;
    }

    public boolean tryAcquireDisappear() {
        if (this.state == 2) {
            return false;
        }

        this.state = 2;

        return true;
    }
}
