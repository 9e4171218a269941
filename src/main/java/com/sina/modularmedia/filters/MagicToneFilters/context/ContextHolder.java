package com.sina.modularmedia.filters.MagicToneFilters.context;

import android.content.Context;

/**
 * 上下文存储器，目前主要用于存储应用的上下文内容
 * Context stored, functional for saving global context instance
 *
 */
public class ContextHolder {
    /**
     * A global static slot holding whatever Context was last assigned.
     */
    public static Context appContext;
}
