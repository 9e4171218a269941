/*
 * Keeps a recording's segment progress points, its temporary video paths and the details of the
 * selected music.
 */
package cn.com.garmetra.lib.base.bean.record.draft;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.io.Serializable;
import java.util.List;

public class RecordDraftBean implements Serializable {

    public static ChangeQuickRedirect changeQuickRedirect;
    public List<PointProgress> mProgressPointList;
    public List<String> mTempVideoList;
    public String musicPath;
    public String musicId;

    public String musicName;

    public String musicCoverUrl;

    @Override
    public String toString() {
        // Robust's PatchProxy is asked first and may return its own string. Otherwise the fields
        // are concatenated, lists print through their own toString, and null fields print as null.
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 95, new Class[0],
                String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        return "RecordDraftBean{" +
                "mProgressPointList=" + mProgressPointList +
                ", mTempVideoList=" + mTempVideoList +
                ", musicPath='" + musicPath + '\'' +
                ", musicId='" + musicId + '\'' +
                ", musicCoverUrl='" + musicCoverUrl + '\'' +
                '}';
    }
}
