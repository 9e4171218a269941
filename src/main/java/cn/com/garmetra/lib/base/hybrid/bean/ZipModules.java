/*
 * Wraps a list of ZipResData read from JSON under either of two key names.
 */
package cn.com.garmetra.lib.base.hybrid.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ZipModules {

    /**
     * Gson fills this from "list" or, failing that, "modules"; null if neither key is present.
     */
    @SerializedName(value = "list", alternate = {"modules"})
    private List<ZipResData> moduleList;

    public List<ZipResData> getModuleList() {
        return moduleList;
    }

    public void setModuleList(List<ZipResData> moduleList) {
        this.moduleList = moduleList;
    }

}
