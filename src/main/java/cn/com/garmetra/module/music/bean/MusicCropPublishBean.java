/*
 * Carries a crop result to the publish page: start and end times plus a save-selection flag, set
 * through the constructor or setters; getSatrtTime and setSatrtTime read and write startTime.
 */
package cn.com.garmetra.module.music.bean;

import com.meituan.robust.ChangeQuickRedirect;

/**发布页需要的数据
 */
public class MusicCropPublishBean {
  /**
   * Hook field for the Robust patch library; none of the bean's own methods read it.
   */
  public static ChangeQuickRedirect changeQuickRedirect;
  private int startTime;
  private int endTime;
  private boolean isSelectSave;

  public MusicCropPublishBean(int startTime, int endTime, boolean isSelectSave) {
    this.startTime = startTime;
    this.endTime = endTime;
    this.isSelectSave = isSelectSave;
  }

  public int getSatrtTime() {
    return startTime;
  }

  public void setSatrtTime(int satrtTime) {
    this.startTime = satrtTime;
  }

  public int getEndTime() {
    return endTime;
  }

  public void setEndTime(int endTime) {
    this.endTime = endTime;
  }

  public boolean isSelectSave() {
    return isSelectSave;
  }

  public void setSelectSave(boolean selectSave) {
    isSelectSave = selectSave;
  }
}
