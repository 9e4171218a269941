/*
 * Describes one patch download with a URL and an MD5, filled by Gson and passed as a Parcelable
 * through IZipResPatch. Both fields are written and read back in the same order.
 */
package cn.com.garmetra.lib.base.hybrid.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.sina.hybridlib.bean.IZipResPatch;

public class ZipResPatchData implements Parcelable, IZipResPatch {

    /**
     * Gson accepts either "pkgUrl" or "pkg_url" here.
     */
    @SerializedName(value = "pkgUrl", alternate = {"pkg_url"})
    public String pkg_url;
    public String md5;


    /**
     * Reads pkg_url and then md5, matching the order in writeToParcel.
     */
    public ZipResPatchData(Parcel in) {
        pkg_url = in.readString();
        md5 = in.readString();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pkg_url);
        dest.writeString(md5);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public static final Creator<ZipResPatchData> CREATOR = new Creator<ZipResPatchData>() {

        @Override
        public ZipResPatchData createFromParcel(Parcel source) {
            return new ZipResPatchData(source);
        }

        @Override
        public ZipResPatchData[] newArray(int size) {
            return new ZipResPatchData[size];
        }
    };

    @Override
    public String getDownloadUrl() {
        return pkg_url;
    }

    @Override
    public String getResMD5() {
        return md5;
    }

}
