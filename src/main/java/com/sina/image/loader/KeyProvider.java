/*
 * Supplies a cache key string; RequestTracker uses it as a key's string form.
 */
package com.sina.image.loader;

public interface KeyProvider {
  String getCacheKey();
}
