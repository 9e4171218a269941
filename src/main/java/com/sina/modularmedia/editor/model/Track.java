/*
 * Keeps one track's ordered clips and transitions. addClip wraps a source and its microsecond time
 * range into a ClipInfo appended to the list, and the getters read entries back by index.
 */
package com.sina.modularmedia.editor.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Track : Clip
 */
public class Track {
  /**
   * Inner, non-static class, so each ClipInfo is tied to the Track that created it; addClip fills
   * its fields.
   */
  public class ClipInfo {
    public Source source;
    public long startTimeUs;
    public long stopTimeUs;
  }

  private List<ClipInfo> sourceClips;
  private List<Transition> transitions;

  public int getClipCount() {
    return sourceClips.size();
  }

  public ClipInfo getClip(int index) {
    return sourceClips.get(index);
  }

  public int getTransitionCount() {
    return transitions.size();
  }

  public Transition getTransition(int index) {
    return transitions.get(index);
  }

  /**
   * Returns the list itself, so changes made through it show up in getClipCount and getClip.
   */
  public List<ClipInfo> getSourceClips() {
    return sourceClips;
  }

  public List<Transition> getTransitions() {
    return transitions;
  }

  public Track() {
    sourceClips = new ArrayList<ClipInfo>();
    transitions = new ArrayList<Transition>();
  }

  public void addClip(Source source, long startTimeUs, long stopTimeUs) {
    ClipInfo clipInfo = new ClipInfo();
    clipInfo.source = source;
    clipInfo.startTimeUs = startTimeUs;
    clipInfo.stopTimeUs = stopTimeUs;
    sourceClips.add(clipInfo);
  }

  public void addTransition(Transition transition) {
    transitions.add(transition);
  }
}
