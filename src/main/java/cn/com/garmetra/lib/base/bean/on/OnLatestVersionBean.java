/*
 * Describes an available update with title, content and confirm strings plus the APK's name and
 * path. Title, content and confirm have only setters here, while apkName and apkPath have getter
 * and setter pairs.
 */
package cn.com.garmetra.lib.base.bean.on;

import com.common.lib.model.BaseModel;

public class OnLatestVersionBean implements BaseModel {

    private String title;
    private String content;
    private String confirm;
    private String apkName;
    private String apkPath;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setConfirm(String confirm) {
        this.confirm = confirm;
    }

    public String getApkName() {
        return apkName;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    public String getApkPath() {
        return apkPath;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }
}
