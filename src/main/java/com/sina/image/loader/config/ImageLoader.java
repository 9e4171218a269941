/*
 * Process-wide entry point that hands out a new ImageRequest for every call, bound to either a
 * Context or a support-library Fragment. The RequestManagerProvider with methods delegate to
 * createRequest, so both paths return fresh, independent builders. The singleton has no fields of
 * its own.
 */
package com.sina.image.loader.config;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.sina.image.loader.ImageRequestBuilder;
import com.sina.image.loader.RequestManagerProvider;

public class ImageLoader implements RequestManagerProvider {

    /**
     * Holder class that delays creating the instance until getInstance is first called.
     */
    private static class SingletonHolder {
        public static final ImageLoader INSTANCE = new ImageLoader();
    }

    public static ImageLoader getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static void initialize(Context context) {

    }

    private ImageLoader() {

    }

    public ImageRequest createRequest(Context context) {
        return new ImageRequest(context);
    }

    public ImageRequest createRequest(Fragment fragment) {
        return new ImageRequest(fragment);
    }

    @Override
    public ImageRequestBuilder with(Context context) {
        return createRequest(context);
    }

    @Override
    public ImageRequestBuilder with(Fragment fragment) {
        return createRequest(fragment);
    }
}
