package com.sina.http.dispatcher;

import java.io.IOException;

import okhttp3.Response;

/**
 * onResponse may throw IOException; onFailure declares no checked exception.
 */
public interface Callback {
    /**
     * Called when the call fails with an I/O error.
     */
    void onFailure(Call call, IOException e);

    /**
     * Called with the response of the call.
     */
    void onResponse(Call call, Response response) throws IOException;
}
