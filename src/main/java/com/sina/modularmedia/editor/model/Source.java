/*
 * Mutable record of one media input: its kind, url, microsecond time range and track index.
 */
package com.sina.modularmedia.editor.model;

public class Source {
  public enum SourceType {Audio, Video, Image}

  public SourceType sourceType;
  public String url;
  public long startTimeUs;
  public long stopTimeUs;
  public int trackIndex;
}
