/*
 * Audio file record adding album and artist text, duration in milliseconds, and playing and
 * checked flags.
 */
package com.sn.lib.utils.bean;

/**
 * <p>音频文件项
 * </p>
 */

public class MusicItem extends BaseAlbumItem
{
    public String album;
    public String artist;
    /**
     * 时长,毫秒
     */
    public long timeLong;
    public boolean isPlaying;
    public boolean isChecked;
}
