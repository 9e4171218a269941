package com.sina.simasdk;

/**
 * The app-side upload channel the SDK hands log batches to (set with Options.setConfig).
 */
public interface SimaUploadHandler extends Config {
}
