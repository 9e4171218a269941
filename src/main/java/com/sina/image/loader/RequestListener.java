/*
 * Callbacks for a request's failure or ready resource, both receiving the requested model.
 */
package com.sina.image.loader;

public interface RequestListener {

  boolean onException(Exception e, Object model);

  boolean onResourceReady(Object resource, Object model);
}
