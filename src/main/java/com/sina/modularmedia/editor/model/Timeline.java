/*
 * Keeps groups in insertion order; addGroup appends, and getGroup reads by index, throwing
 * IndexOutOfBoundsException when the index is out of range.
 */
package com.sina.modularmedia.editor.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Timeline : Group
 */
public class Timeline {
  private List<Group> groupList = new ArrayList<Group>();

  public int getGroupCount() {
    return groupList.size();
  }

  public Group getGroup(int index) {
    return groupList.get(index);
  }

  public void addGroup(Group group) {
    groupList.add(group);
  }
}
