package com.sina.user.sdk;

/**
 * Marker type; UserManager keeps a list of these with no duplicates.
 */
public interface UserListener {
}
