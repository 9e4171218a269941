/*
 * Supplies empty onStart, onRequest and onFinish and reports never canceled, leaving onSuccess and
 * onError to subclasses.
 */
package com.sina.http.callback;

import com.sina.http.model.Response;
import com.sina.http.request.Request;

public abstract class AbstractCallback<T> implements Callback<T> {
    @Override
    public void onStart() {

    }

    @Override
    public void onRequest(Request request) {

    }

    @Override
    public boolean isCanceled() {
        return false;
    }

    @Override
    public void onFinish(Response<T> response) {

    }
}
