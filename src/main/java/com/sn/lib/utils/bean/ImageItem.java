/*
 * Image record that can be written to a Parcel: writeToParcel and the Parcel constructor handle
 * the same eight fields in one fixed order, and CREATOR rebuilds instances from that stream.
 */
package com.sn.lib.utils.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>图片文件项, 可放进 Intent 传给预览页
 * </p>
 */

public class ImageItem extends BaseAlbumItem implements Parcelable
{
    public int width;
    public int height;
    public String mimeType;
    /**
     * 选中序号
     */
    public int index;

    public ImageItem() {
    }

    /**
     * Reads must mirror writeToParcel exactly; a field added to one but not the other shifts every
     * later value.
     */
    protected ImageItem(Parcel in) {
        name = in.readString();
        path = in.readString();
        size = in.readLong();
        addTime = in.readLong();
        width = in.readInt();
        height = in.readInt();
        mimeType = in.readString();
        index = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeLong(size);
        dest.writeLong(addTime);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(mimeType);
        dest.writeInt(index);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The framework reads this static field to unparcel ImageItem, and newArray sizes typed arrays
     * for it.
     */
    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            return new ImageItem(in);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };
}
