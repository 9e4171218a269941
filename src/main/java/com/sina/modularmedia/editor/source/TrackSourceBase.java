/*
 * Base for composite filters that turn one editor track into media. A static registry maps source
 * types to subclasses, and create builds the first match through its public no-arg constructor.
 * attach binds a track, lets the subclass build its filters and marks the composite Ready;
 * subclasses then take clips in order from nextClip.
 */
package com.sina.modularmedia.editor.source;

import com.sina.modularmedia.editor.model.Source;
import com.sina.modularmedia.editor.model.Track;
import com.sina.modularmedia.filterbase.CompositeFilter;
import com.sina.modularmedia.filterbase.MediaFilter;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

public abstract class TrackSourceBase extends CompositeFilter {
  /* ------------- factory methods and registry ------------ */
  static class Registration {
    public Source.SourceType sourceType;
    public Class implClass;
  }

  private static List<Registration> registry = new ArrayList<>();

  static {
    // Image is the only registered type, so Audio or Video makes create throw.
    register(ImageTrackSource.class, Source.SourceType.Image);
  }

  private static void register(Class implClass, Source.SourceType type) {
    Registration reg = new Registration();
    reg.implClass = implClass;
    reg.sourceType = type;
    registry.add(reg);
  }

  public static TrackSourceBase create(Source.SourceType type) {
    for (Registration reg : registry) {
      if (reg.sourceType == type) {
        return instantiate(reg.implClass);
      }
    }
    throw new InvalidParameterException("Invalid source type");
  }

  /**
   * Reflective failures, such as a missing public no-arg constructor, are printed and null is
   * returned.
   */
  private static <T extends TrackSourceBase> T instantiate(Class<T> implClass) {
    T t = null;
    try {
      // create through the public no-arg constructor
      t = (T) Class.forName(implClass.getName()).getConstructor().newInstance();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return t;
  }

  // data members
  private Track track;
  private int clipIndex;

  public void attach(Track track) {
    // A source attaches once; a second attach fails this assertion.
    Assert.assertTrue(this.track == null);
    this.track = track;
    build();
    setState(MediaFilter.State.Ready);
  }

  protected Track.ClipInfo nextClip() {
    // Returns null once the index reaches the clip count; the index is never reset.
    if (clipIndex == track.getClipCount()) {
      return null;
    }
    return track.getClip(clipIndex++);
  }

  abstract void build();
}
