/*
 * Describes one downloadable zip resource package. It can be filled by Gson from JSON, passed
 * between components as a Parcelable, and read through the IZipRes interface. The interface
 * getters map onto the public fields, for example the package name onto name and the download url
 * onto pkg_url. Parceling carries only some of the fields.
 */
package cn.com.garmetra.lib.base.hybrid.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.sina.hybridlib.bean.IZipRes;

import java.util.HashMap;

public class ZipResData implements Parcelable, IZipRes {

    /**
     * Gson accepts either "pkgUrl" or "pkg_url" for this field.
     */
    @SerializedName(value = "pkgUrl", alternate = {"pkg_url"})
    public String pkg_url;
    public String name;
    public String type;
    public String expire;
    public String wifiDownloadOnly;
    public String version;
    public String online_url;
    public String pkg_index_local;
    public String md5;
    /**
     * Raw map, so entry types are not checked at compile time.
     */
    public HashMap patchList;

    public static final Creator<ZipResData> CREATOR = new Creator<ZipResData>() {

        @Override
        public ZipResData createFromParcel(Parcel source) {
            return new ZipResData(source);
        }

        @Override
        public ZipResData[] newArray(int size) {
            return new ZipResData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes seven values in a fixed order that the Parcel constructor must read back the same
        // way. type, expire and wifiDownloadOnly are not written, so they are null after a round
        // trip.
        dest.writeString(this.name);
        dest.writeString(this.online_url);
        dest.writeString(this.pkg_url);
        dest.writeString(this.pkg_index_local);
        dest.writeString(this.version);
        dest.writeString(this.md5);
        dest.writeMap(patchList);
    }

    public ZipResData() {

    }

    /**
     * Reads in exactly the order writeToParcel wrote; reordering either side shifts every value
     * into the wrong field.
     */
    public ZipResData(Parcel in) {
        this.name = in.readString();
        this.online_url = in.readString();
        this.pkg_url = in.readString();
        this.pkg_index_local = in.readString();
        this.version = in.readString();
        this.md5 = in.readString();
        // Values are rebuilt with the system class loader, so any types it cannot load will not
        // come back from the parcel.
        patchList = in.readHashMap(ClassLoader.getSystemClassLoader());
    }

    @Override
    public String getPkgName() {
        return name;
    }

    @Override
    public void setPkgName(String pkgName) {
        this.name = pkgName;
    }

    @Override
    public String getDownloadUrl() {
        return pkg_url;
    }

    @Override
    public void setDownloadUrl(String downloadUrl) {
        this.pkg_url = downloadUrl;
    }

    @Override
    public String getLocalIndexPath() {
        return pkg_index_local;
    }

    @Override
    public void setLocalIndexPath(String localIndexPath) {
        this.pkg_index_local = localIndexPath;
    }

    /**
     * Version, MD5, expire time, Wi‑Fi-only and type have getters only, so outside Gson and
     * parceling they are set through the public fields.
     */
    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public String getResMD5() {
        return md5;
    }

    @Override
    public String getExpireTime() {
        return expire;
    }

    @Override
    public String getWifiDownloadOnly() {
        return wifiDownloadOnly;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public HashMap getPatchList() {
        return patchList;
    }
}
