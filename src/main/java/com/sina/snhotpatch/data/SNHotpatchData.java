/*
 * Holds the hot-patch state: a status code, the patch file paths and the PatchInfo bean. It offers
 * a JSON round trip used by HotpatchDataStore and a readable dump for logs. toJson writes its four
 * keys only when a bean is present. fromJson reads all four keys and applies the status, the path
 * and the bean only when every read succeeds.
 */
package com.sina.snhotpatch.data;

import android.support.annotation.Nullable;

import com.sina.snbaselib.log.SinaLog;
import com.sina.snhotpatch.bean.PatchInfo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SNHotpatchData implements Serializable {
    /**
     * Status codes written by the download service as a download moves through its stages.
     * toString names only 0 to 8 and prints "unknown" for any other value.
     */
    public static final int STATUS_DOWNLOAD_FINISH = 0;
    public static final int STATUS_DOWNLOAD_BEGININIG = 1;
    public static final int STATUS_DOWNLOAD_DOWNLOADING = 2;
    public static final int STATUS_DOWNLOAD_PROGRAMING = 3;
    public static final int STATUS_DOWNLOAD_ERROR = 4;
    public static final int STATUS_PATCH_BEGIN = 5;
    public static final int STATUS_PATCH_SUCC = 6;
    public static final int STATUS_PATCH_ERROR = 7;
    public static final int STATUS_MD5_ERROR = 8;

    public static final int STATUS_UNKNOWN = -1;

    private static final String PATCHSTATUSKEY = "patchStatus";
    private static final String MBEANKEY = "mBean";
    private static final String PATCHPATHKEY = "patchPath";

    public static final String PATCHROBUSTPATHKEY = "patchRobustPath";


    private PatchInfo mBean;

    /**
     * Stays -1 until a download begins or a stored value is loaded.
     */
    public int patchStatus = STATUS_UNKNOWN;
    public String patchPath = "";
    public String patchRobustPath = "";

    /**
     * A null bean yields a fresh empty PatchInfo that is not stored, so changes made to it are
     * lost; callers can still read its fields without null checks.
     */
    public PatchInfo getBean() {
        if (mBean == null) {
            return new PatchInfo();
        }
        return mBean;
    }

    /**
     * Null is ignored, so an existing bean is never cleared through this method.
     */
    public void setBean(final PatchInfo bean) {
        if (bean == null) {
            return;
        }
        mBean = bean;
    }

    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        // With no bean, or a bean that serializes to null, an empty object is returned and the
        // status and paths are not saved.
        if (mBean == null) {
            return result;
        }
        JSONObject beanObject = mBean.toJson();
        if (beanObject == null) {
            return result;
        }
        try {
            result.put(PATCHSTATUSKEY, patchStatus);
            result.put(PATCHPATHKEY, patchPath);
            result.put(PATCHROBUSTPATHKEY, patchRobustPath);
            result.put(MBEANKEY, beanObject);
        } catch (JSONException ex) {
            SinaLog.error(ex.getMessage());
        }
        return result;
    }

    @Nullable
    public void fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            SinaLog.error("object is null!!!");
            return;
        }
        int patchState;
        JSONObject bean;
        String patchPathValue;
        try {
            // These getters throw on missing keys or wrong types, for example on the "{}" written
            // for a store with no bean; that lands in the catch and returns.
            patchState = jsonObject.getInt(PATCHSTATUSKEY);
            bean = jsonObject.getJSONObject(MBEANKEY);
            patchPathValue = jsonObject.getString(PATCHPATHKEY);
            patchRobustPath = jsonObject.getString(PATCHROBUSTPATHKEY);

        } catch (JSONException ex) {
            SinaLog.error(ex.getMessage());
            return;
        }

        // A new PatchInfo is filled instead of reusing mBean, so no earlier bean fields carry
        // over.
        mBean = new PatchInfo();
        mBean.fromJson(bean);
        patchStatus = patchState;
        patchPath = patchPathValue;

    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("patchStatus:");
        builder.append(transferFromStatusCode(patchStatus));
        builder.append("\npatchPath:");
        builder.append(patchPath);
        builder.append("\npatchRobustPath:");
        builder.append(patchRobustPath);
        builder.append("\nSNHotpatchBean:");
        if (mBean == null) {
            builder.append("is null!!!");
        } else {
            builder.append(mBean.toString());
        }
        return builder.toString();
    }

    /**
     * Maps status codes to constant names for toString; for example, 6 gives "STATUS_PATCH_SUCC"
     * and -1 gives "unknown".
     */
    private String transferFromStatusCode(int code) {
        switch (code) {
            case STATUS_DOWNLOAD_FINISH:
                return "STATUS_DOWNLOAD_FINISH";
            case STATUS_DOWNLOAD_BEGININIG:
                return "STATUS_DOWNLOAD_BEGININIG";
            case STATUS_DOWNLOAD_DOWNLOADING:
                return "STATUS_DOWNLOAD_DOWNLOADING";
            case STATUS_DOWNLOAD_PROGRAMING:
                return "STATUS_DOWNLOAD_PROGRAMING";
            case STATUS_DOWNLOAD_ERROR:
                return "STATUS_DOWNLOAD_ERROR";
            case STATUS_PATCH_BEGIN:
                return "STATUS_PATCH_BEGIN";
            case STATUS_PATCH_SUCC:
                return "STATUS_PATCH_SUCC";
            case STATUS_PATCH_ERROR:
                return "STATUS_PATCH_ERROR";
            case STATUS_MD5_ERROR:
                return "STATUS_MD5_ERROR";
            default:
                return "unknown";
        }
    }

}
