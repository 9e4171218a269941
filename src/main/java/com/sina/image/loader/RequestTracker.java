/*
 * Singleton registry mapping image keys to ProgressListeners, matched by the text toKey gives:
 * keyedObjects maps that text to the key object, callbacks maps the object to its listener. Both
 * public methods lock the shared instance.
 */
package com.sina.image.loader;

import android.net.Uri;
import android.text.TextUtils;

import com.sina.image.loader.progress.ProgressListener;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * RequestTracker
 *
 */
public class RequestTracker {
  /**
   * Holder idiom: the instance is built on the first getInstance call, under class-initialization
   * locking.
   */
  private static class Holder {
    public static final RequestTracker instance = new RequestTracker();
  }

  private Map<String, Object> keyedObjects = new HashMap<>();
  private Map<Object, ProgressListener> callbacks = new HashMap<>();

  public static RequestTracker getInstance() {
    return Holder.instance;
  }

  private RequestTracker() {
  }

  public synchronized void register(Object key, final ProgressListener listener) {
    if (key == null || listener == null) {
      return;
    }
    String imageUrl = toKey(key);
    if (TextUtils.isEmpty(imageUrl)) {
      return;
    }
    // Replaces any listener under the same text: register("a", L1) then register(Uri for "a", L2)
    // drops L1 and leaves the Uri with L2.
    Object previous = keyedObjects.put(imageUrl, key);
    if (previous != null) callbacks.remove(previous);
    callbacks.put(key, listener);
  }

  public synchronized void unregister(Object key) {
    if (key == null) {
      return;
    }
    String cacheKey = toKey(key);
    if (TextUtils.isEmpty(cacheKey)) {
      return;
    }
    // Lookup is by text, so any key with the registered string form removes it; an unknown text
    // yields null, and removing null changes nothing.
    Object imageUrlKey = keyedObjects.remove(cacheKey);
    callbacks.remove(imageUrlKey);
  }

  private String toKey(Object original) {
    if (original == null) return null;
    if (String.class.isInstance(original)) return String.class.cast(original);
    if (Uri.class.isInstance(original))
      return Uri.class.cast(original).toString();
    if (URL.class.isInstance(original)) return URL.class.cast(original).toString();
    if (KeyProvider.class.isInstance(original))
      return KeyProvider.class.cast(original).getCacheKey();
    return original.toString();
  }
}
