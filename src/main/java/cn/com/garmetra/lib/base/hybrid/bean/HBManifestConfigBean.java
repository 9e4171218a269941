/*
 * Holds page display settings with defaults, plus an optional nested comment configuration. The
 * defaults show the navigation bar and both of its items and enable left slip. Font adjusting and
 * day/night mode start off, and navigationBarType starts at 1. Values are plain fields changed
 * only through setters, which store references as given without copying.
 */
package cn.com.garmetra.lib.base.hybrid.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HBManifestConfigBean {

    private boolean androidAdjustFontSize = false;
    private boolean showNavigationBar = true;
    private int navigationBarType = 1;
    private boolean showNavigationLeftItem = true;
    private boolean showNavigationRightItem = true;
    private boolean enableDayNightMode = false;
    private boolean enableLeftSlip = true;
    /**
     * Null until set; kept as a string and not parsed here.
     */
    private String pullDownRefreshBackgroundColor;
    /**
     * Null unless set. The getter returns the stored map itself, so changes a caller makes to it
     * are seen by this bean.
     */
    private Map<String, ArrayList<String>> abTestIds;
    /**
     * Null unless set, so readers must check it before reading any comment settings.
     */
    private CommentBean comment;

    public String getPullDownRefreshBackgroundColor() {
        return pullDownRefreshBackgroundColor;
    }

    public void setPullDownRefreshBackgroundColor(
            String pullDownRefreshBackgroundColor) {
        this.pullDownRefreshBackgroundColor = pullDownRefreshBackgroundColor;
    }

    public boolean isAndroidAdjustFontSize() {
        return androidAdjustFontSize;
    }

    public void setAndroidAdjustFontSize(boolean androidAdjustFontSize) {
        this.androidAdjustFontSize = androidAdjustFontSize;
    }

    public boolean isShowNavigationBar() {
        return showNavigationBar;
    }

    public void setShowNavigationBar(boolean showNavigationBar) {
        this.showNavigationBar = showNavigationBar;
    }

    public int getNavigationBarType() {
        return navigationBarType;
    }

    public void setNavigationBarType(int navigationBarType) {
        this.navigationBarType = navigationBarType;
    }

    public boolean isShowNavigationLeftItem() {
        return showNavigationLeftItem;
    }

    public void setShowNavigationLeftItem(boolean showNavigationLeftItem) {
        this.showNavigationLeftItem = showNavigationLeftItem;
    }

    public boolean isShowNavigationRightItem() {
        return showNavigationRightItem;
    }

    public void setShowNavigationRightItem(boolean showNavigationRightItem) {
        this.showNavigationRightItem = showNavigationRightItem;
    }

    public boolean isEnableDayNightMode() {
        return enableDayNightMode;
    }

    public void setEnableDayNightMode(boolean enableDayNightMode) {
        this.enableDayNightMode = enableDayNightMode;
    }

    public boolean isEnableLeftSlip() {
        return enableLeftSlip;
    }

    public void setEnableLeftSlip(boolean enableLeftSlip) {
        this.enableLeftSlip = enableLeftSlip;
    }

    public Map<String, ArrayList<String>> getAbTestIds() {
        return abTestIds;
    }

    public void setAbTestIds(Map<String, ArrayList<String>> abTestIds) {
        this.abTestIds = abTestIds;
    }

    public CommentBean getComment() {
        return comment;
    }

    public void setComment(CommentBean comment) {
        this.comment = comment;
    }

    /**
     * Comment settings: enabled and display both start false, and the bar, comment and server-url
     * fields stay null until set.
     */
    public static class CommentBean {

        private boolean enabled = false;
        private boolean display = false;
        private BarConfigBean barConfig;
        private CommentConfigBean commentConfig;
        private String sendServerUrl;

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isDisplay() {
            return display;
        }

        public void setDisplay(boolean display) {
            this.display = display;
        }

        public BarConfigBean getBarConfig() {
            return barConfig;
        }

        public void setBarConfig(BarConfigBean barConfig) {
            this.barConfig = barConfig;
        }

        public CommentConfigBean getCommentConfig() {
            return commentConfig;
        }

        public void setCommentConfig(CommentConfigBean commentConfig) {
            this.commentConfig = commentConfig;
        }

        public String getSendServerUrl() {
            return sendServerUrl;
        }

        public void setSendServerUrl(String sendServerUrl) {
            this.sendServerUrl = sendServerUrl;
        }

        /**
         * Same shape as CommentConfigBean, but kept as a separate type; its list is null until set
         * and is returned as stored.
         */
        public static class BarConfigBean {

            private List<String> btnList;

            public List<String> getBtnList() {
                return btnList;
            }

            public void setBtnList(List<String> btnList) {
                this.btnList = btnList;
            }
        }

        /**
         * Holds its own button list, independent of the list in BarConfigBean.
         */
        public static class CommentConfigBean {

            private List<String> btnList;

            public List<String> getBtnList() {
                return btnList;
            }

            public void setBtnList(List<String> btnList) {
                this.btnList = btnList;
            }
        }
    }



}
