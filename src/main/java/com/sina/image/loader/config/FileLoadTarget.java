/*
 * Glide target that receives a downloaded File and forwards it to a FileCallback. An existing
 * regular file goes to onFileReady. Anything else, such as a missing path or a directory, is
 * reported through onLoadStarted, and so is Glide's own load start.
 */
package com.sina.image.loader.config;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;

import com.sina.image.loader.FileCallback;

public class FileLoadTarget extends SimpleTarget<File> {
    /**
     * Must be assigned before the target is handed to Glide, because both callbacks call it
     * without a null check.
     */
    FileCallback callback;

    @Override
    public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
        if (resource.exists() && resource.isFile()) {
            callback.onFileReady(resource);
        } else {
            callback.onLoadStarted();
        }
    }

    @Override
    public void onLoadStarted(@Nullable Drawable placeholder) {
        callback.onLoadStarted();
    }
}
