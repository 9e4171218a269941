/*
 * Holds a patch's url, md5 and version, mapped by Gson field names or converted by hand to and
 * from org.json objects.
 */
package com.sina.snhotpatch.bean;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.sina.snbaselib.log.SinaLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 补丁信息：地址、MD5与版本
 */

public class PatchInfo {
    @SerializedName("url")
    public String url;
    @SerializedName("md5")
    public String md5;
    @SerializedName("version")
    public String version;


    /**
     * Fields start as empty strings, so a freshly built instance has no null fields for toString
     * or toJson.
     */
    public PatchInfo() {
        url = "";
        md5 = "";
        version = "";
    }

    @Override
    public String toString() {
        return "url:" + url + "\n"
                + "md5:" +  md5 + "\n"
                + "version:" +  version;
    }

    public JSONObject toJson() {
        JSONObject config = new JSONObject();
        try {
            config.put("url", url);
            config.put("md5", md5);
            config.put("version", version);
        } catch (JSONException e) {
            SinaLog.error(e.getMessage());
        }

        return config;
    }

    @Nullable
    public void fromJson(JSONObject config) {
        if (config == null) return;
        String url = null;
        String version = null;
        String md5 = null;
        // All three keys are read before any field is assigned. A missing key such as md5
        // therefore logs the error and leaves url, version and md5 at their previous values.
        try {
            url = config.getString("url");
            version = config.getString("version");
            md5 = config.getString("md5");
        } catch (JSONException e) {
            SinaLog.error(e.getMessage());
            return;
        }
        this.url = url;
        this.version = version;
        this.md5 = md5;
    }
}
