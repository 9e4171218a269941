package com.sina.http.dispatcher;

/**
 * A smaller value means a higher priority: HIGH 500, NORMAL 1000, LOW 1500.
 */
public class Priority {

    public static final Priority HIGH = new Priority(500);

    public static final Priority NORMAL = new Priority(1000);

    public static final Priority LOW = new Priority(1500);

    private int value;

    public Priority(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
