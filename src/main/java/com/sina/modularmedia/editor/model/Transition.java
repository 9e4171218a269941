/*
 * Mutable record of a named transition over a microsecond time range.
 */
package com.sina.modularmedia.editor.model;

public class Transition {
  public long startTimeUs;
  public long stopTimeUs;
  public String name;
  public float progress;
  public boolean positive;
}
