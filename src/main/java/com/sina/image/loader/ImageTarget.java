/*
 * Abstract base that keeps the wrapped target object for subclasses to use.
 */
package com.sina.image.loader;

/**
 * 图片的Target
 *
 */
public abstract class ImageTarget<Target, Request> {
  protected Target target;

  protected ImageTarget(Target target) {
    this.target = target;
  }
}
