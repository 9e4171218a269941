// Stand-in for Meituan Robust's patch description (the Robust SDK is not on Maven Central).
package com.meituan.robust;

public class Patch {

    private String name;
    private String localPath;
    private String tempPath;
    private String patchesInfoImplClassFullName;

    /**
     * Unlike Robust's Patch, this stub has no getName; the name only shows in toString.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getTempPath() {
        return tempPath;
    }

    public void setTempPath(String tempPath) {
        this.tempPath = tempPath;
    }

    public String getPatchesInfoImplClassFullName() {
        return patchesInfoImplClassFullName;
    }

    public void setPatchesInfoImplClassFullName(String name) {
        this.patchesInfoImplClassFullName = name;
    }

    @Override
    public String toString() {
        return "Patch{name=" + name + ", localPath=" + localPath + "}";
    }
}
