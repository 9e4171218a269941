package com.sina.user.sdk;

/**
 * Marker type with no methods; UserManager2 holds one through setAuthListener.
 */
public interface AuthListener {
}
