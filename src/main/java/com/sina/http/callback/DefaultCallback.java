/*
 * Adds nothing to AbstractCallback; subclasses still implement onSuccess and onError.
 */
package com.sina.http.callback;

public abstract class DefaultCallback<T> extends AbstractCallback<T> {
}
