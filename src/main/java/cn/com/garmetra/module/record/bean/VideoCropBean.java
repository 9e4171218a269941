/*
 * One slot of the frame strip: framePath is its image, empty meaning unfilled, and widthPer scales
 * its drawn width.
 */
package cn.com.garmetra.module.record.bean;

public class VideoCropBean {

   public String framePath;
   public float widthPer;
}
