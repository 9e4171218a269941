/*
 * Blocking first-in first-out queue whose pop waits on the queue's monitor until an item exists;
 * push adds at the list head and pop takes from the tail, so the oldest item comes out first.
 */
package com.sina.modularmedia.support;

import java.util.ArrayList;
import java.util.List;

public class SyncFifoQueue<E> {

    protected List<E> items = new ArrayList<E>();

    public void push(E item) {
        synchronized (this) {
            boolean willSendSignal = items.isEmpty();
            // Waiters are woken only when the queue goes from empty to non-empty.
            items.add(0, item);
            if (willSendSignal) {
                this.notifyAll();
            }
        }
    }

    public E pop() {
        synchronized (this) {
            while (items.isEmpty()) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return items.remove(items.size() - 1);
        }
    }

    public boolean isEmpty() {
        synchronized (this) {
            return items.isEmpty();
        }
    }

    public int size() {
        synchronized (this) {
            return items.size();
        }
    }
}
