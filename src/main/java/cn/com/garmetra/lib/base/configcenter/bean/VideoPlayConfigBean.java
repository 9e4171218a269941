/*
 * Holds a max player count setting as a string, with a plain getter and setter.
 */
package cn.com.garmetra.lib.base.configcenter.bean;

public class VideoPlayConfigBean {

    private String mMaxPlayerCount;

    public String getmMaxPlayerCount() {
        return mMaxPlayerCount;
    }

    public void setmMaxPlayerCount(String mMaxPlayerCount) {
        this.mMaxPlayerCount = mMaxPlayerCount;
    }
}
