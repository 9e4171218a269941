package com.sina.http.dispatcher;

/**
 * A smaller value means a higher priority: HIGH 500, NORMAL 1000, LOW 1500.
 */
public class Priority2 {

    public static final Priority2 HIGH = new Priority2(500);

    public static final Priority2 NORMAL = new Priority2(1000);

    public static final Priority2 LOW = new Priority2(1500);

    private int value;

    public Priority2(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
