package com.sina.user.sdk;

/**
 * Marker type with no methods; UserManager holds one through setAuthListener.
 */
public interface AuthListener {
}
