/*
 * Throws NullPointerException with the given message when a reference is null.
 */
package com.sina.http.util;

/**
 * <p>
 * 前提条件。
 * <p>
 */
public class Preconditions {

    public static void checkNotNull(Object reference, String errorMessage) {
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }
    }
}
