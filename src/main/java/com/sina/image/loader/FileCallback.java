/*
 * Callback pair for file loads: one signals the start, one delivers the File.
 */
package com.sina.image.loader;

import java.io.File;

public interface FileCallback {
  void onFileReady(File file);

  void onLoadStarted();
}
