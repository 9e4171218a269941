package com.sina.http.progress.task;

import com.sina.http.progress.ProgressCallback;

import java.io.File;

public abstract class FileCallback implements ProgressCallback<File> {
    /**
     * TAG : 统一标识
     */
    private final Object tag;

    /**
     * The tag is fixed at construction and may be null.
     */
    public FileCallback(Object tag) {
        this.tag = tag;
    }

    /**
     * Private with a getter, so anonymous subclasses still see their enclosing method's own tag.
     */
    public Object getTag() {
        return tag;
    }
}
