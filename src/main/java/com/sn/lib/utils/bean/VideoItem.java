/*
 * Video file record adding pixel width and height, MIME type, and duration in milliseconds.
 */
package com.sn.lib.utils.bean;

/**
 * <p>视频文件项
 * </p>
 */

public class VideoItem extends BaseAlbumItem
{
    public int width;
    public int height;
    public String mimeType;
    /**
     * 时长,毫秒
     */
    public long timeLong;
}
