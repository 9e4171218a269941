/*
 * Keeps an ordered, growable list of tracks together with an audio or video group type; tracks are
 * read back by the index at which they were added.
 */
package com.sina.modularmedia.editor.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Group : Track
 */
public class Group {
  public enum GroupType {Audio, Video}

  private GroupType groupType;
  private List<Track> trackList;

  public Group(GroupType groupType) {
    this.groupType = groupType;
    trackList = new ArrayList<Track>();
  }

  /**
   * Leaves groupType null, so getGroupType returns null for groups built this way.
   */
  public Group() {
    trackList = new ArrayList<Track>();
  }

  public GroupType getGroupType() {
    return groupType;
  }

  public int getTrackCount() {
    return trackList.size();
  }

  public Track getTrack(int index) {
    return trackList.get(index);
  }

  public List<Track> getTrackList() {
    return trackList;
  }

  public void addTrack(Track track) {
    trackList.add(track);
  }
}
