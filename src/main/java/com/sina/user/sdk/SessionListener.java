package com.sina.user.sdk;

/**
 * Marker type with no methods; UserManager2 holds one through setSessionListener.
 */
public interface SessionListener {

}
