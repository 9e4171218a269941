package com.sina.user.sdk;

/**
 * Marker type with no methods; UserManager holds one through setSessionListener.
 */
public interface SessionListener {

}
