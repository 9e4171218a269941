package com.sina.image.loader;

/**
 * Listener of one image request: onException on failure, onResourceReady on success. Returning
 * true stops later listeners from being told.
 */
public interface ImageRequestListener extends RequestListener {
}
