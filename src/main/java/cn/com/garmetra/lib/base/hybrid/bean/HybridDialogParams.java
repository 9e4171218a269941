/*
 * Carries six string values used as dialog parameters, each null until set. display is a string,
 * not a flag, and no value is checked or parsed here.
 */
package cn.com.garmetra.lib.base.hybrid.bean;

public class HybridDialogParams {
    private String path;
    private String pkgName;
    private String preFetchUrl;
    private String onlinePath;
    /**
     * Stored as free text; callers compare or parse it themselves.
     */
    private String display;
    private String message;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPreFetchUrl() {
        return preFetchUrl;
    }

    public void setPreFetchUrl(String preFetchUrl) {
        this.preFetchUrl = preFetchUrl;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getOnlinePath() {
        return onlinePath;
    }

    public void setOnlinePath(String onlinePath) {
        this.onlinePath = onlinePath;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
