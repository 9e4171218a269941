/*
 * Base media file record whose equality and hash depend only on path; name, size and addTime are
 * ignored.
 */
package com.sn.lib.utils.bean;

import java.io.Serializable;

/**
 * <p>相册文件项基类,MediaLoader 按 path 的父目录分组
 * </p>
 */

public class BaseAlbumItem implements Serializable
{
    public String name;
    public String path;
    public long size;
    public long addTime;

    /**
     * 同一路径即同一文件,选中列表用 contains/remove 比较
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is used rather than instanceof, so items of different subclasses never match
        // even when their paths are the same.
        if (o == null || getClass() != o.getClass()) return false;
        BaseAlbumItem other = (BaseAlbumItem) o;
        return path != null ? path.equals(other.path) : other.path == null;
    }

    @Override
    public int hashCode() {
        return path != null ? path.hashCode() : 0;
    }
}
