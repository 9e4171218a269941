/*
 * Album folder record: name, absolute directory path, cover item, the folder's items of type T,
 * and a flag for the combined all-items album.
 */
package com.sn.lib.utils.bean;

import java.io.Serializable;
import java.util.List;

/**
 * <p>相册目录
 * </p>
 */

public class AlbumFolder<T> implements Serializable
{
    /**
     * 目录名
     */
    public String name;
    /**
     * 目录绝对路径
     */
    public String dir;
    /**
     * 目录中的首个文件,用作封面
     */
    public T firstFileItem;
    public List<T> fileList;
    /**
     * 是否为"全部"相册
     */
    public boolean isAllAlbum;
}
