/*
 * Models a version-check reply as a tree three levels deep. The outer bean holds one MsgBoxBean,
 * which carries its show and click rules and one MsgBoxDataBean; that in turn splits into a
 * DisplayBean for appearance and a MessageBean for the update text, package fields and flags.
 * Every leaf is a String, including values the sample comments show as counts, numbers or flags,
 * and nothing in the tree parses, checks or defaults them. Only the outer class implements
 * BaseModel. The nested types are reached through the getters, and any level left unset reads as
 * null.
 */
package cn.com.garmetra.lib.base.bean.system;

import com.common.lib.model.BaseModel;
import com.meituan.robust.ChangeQuickRedirect;

public class LatestVersionBean implements BaseModel {
    /**
     * Static hook field used by the Robust hot-patch library; no method in this file calls
     * PatchProxy, so nothing here reads it.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * The only content of the reply; every nested value is reached through getMsgBox, so when this
     * is null none of the deeper fields exist.
     */
    private MsgBoxBean msgBox;

    public MsgBoxBean getMsgBox() {
        return msgBox;
    }

    public void setMsgBox(MsgBoxBean msgBox) {
        this.msgBox = msgBox;
    }

    /**
     * Declared static, so an instance can exist without an enclosing LatestVersionBean; unlike the
     * outer class it does not implement BaseModel.
     */
    public static class MsgBoxBean {
        public static ChangeQuickRedirect changeQuickRedirect;

        /**
         * msgBoxId : B1fjLo5WQ
         * maxShowTimes : 3
         * maxClickTimes : 2
         * actionId : 1
         * pageId : home-view-1
         * actionName : click
         * type : 1
         * msgBoxStyle : 1
         * delayTime : 1000
         * repeatInterval : 86400000
         * msgBoxData : {"display":{"backgroundColor":"#FF1010","opacity":"0.5","displayTime":5000,"requireMessage":"1"},"message":{"appForceUpdate":"1","msg":"通用测试内容","buttonPos":"1","version":"12","md5":"xxxxxx","appShowUpdate":"1","sTitle":"六十年代的前卫摇滚的风格","downloadUrl":"https://downloads.example/app/app.apk","updateTime":"1552532934","buttonTxt":"立即更新","newsId":"112132","bgImgInstall":null,"bgImgDownLoad":null,"title":"通用测试内容"},"modalCode":"","preFetchUrl":""}
         */

        private String msgBoxId;
        /**
         * The sample gives 3 for maxShowTimes and 2 for maxClickTimes, but both are kept as
         * strings, so any limit check must first convert them and deal with null or non-numeric
         * text itself.
         */
        private String maxShowTimes;
        private String maxClickTimes;
        private String actionId;
        private String pageId;
        private String actionName;
        /**
         * type and msgBoxStyle hold codes as text ("1" for each in the sample), so they are
         * compared as strings, for example with equals("1"), not as numbers.
         */
        private String type;
        private String msgBoxStyle;
        /**
         * delayTime and repeatInterval are numeric in the sample (1000 and 86400000) but stored as
         * strings; this class neither parses nor validates them, so converting them to a number
         * can fail on bad input.
         */
        private String delayTime;
        private String repeatInterval;
        /**
         * Nested payload holding the display and message parts; it stays null when the reply has
         * no data block.
         */
        private MsgBoxDataBean msgBoxData;

        public String getMsgBoxId() {
            return msgBoxId;
        }

        public void setMsgBoxId(String msgBoxId) {
            this.msgBoxId = msgBoxId;
        }

        public String getMaxShowTimes() {
            return maxShowTimes;
        }

        public void setMaxShowTimes(String maxShowTimes) {
            this.maxShowTimes = maxShowTimes;
        }

        public String getMaxClickTimes() {
            return maxClickTimes;
        }

        public void setMaxClickTimes(String maxClickTimes) {
            this.maxClickTimes = maxClickTimes;
        }

        public String getActionId() {
            return actionId;
        }

        public void setActionId(String actionId) {
            this.actionId = actionId;
        }

        public String getPageId() {
            return pageId;
        }

        public void setPageId(String pageId) {
            this.pageId = pageId;
        }

        public String getActionName() {
            return actionName;
        }

        public void setActionName(String actionName) {
            this.actionName = actionName;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getMsgBoxStyle() {
            return msgBoxStyle;
        }

        public void setMsgBoxStyle(String msgBoxStyle) {
            this.msgBoxStyle = msgBoxStyle;
        }

        public String getDelayTime() {
            return delayTime;
        }

        public void setDelayTime(String delayTime) {
            this.delayTime = delayTime;
        }

        public String getRepeatInterval() {
            return repeatInterval;
        }

        public void setRepeatInterval(String repeatInterval) {
            this.repeatInterval = repeatInterval;
        }

        public MsgBoxDataBean getMsgBoxData() {
            return msgBoxData;
        }

        public void setMsgBoxData(MsgBoxDataBean msgBoxData) {
            this.msgBoxData = msgBoxData;
        }

        /**
         * Also a static nested class, so it can be built without a MsgBoxBean instance; it keeps
         * the box's appearance apart from its content.
         */
        public static class MsgBoxDataBean {
            public static ChangeQuickRedirect changeQuickRedirect;

            /**
             * display : {"backgroundColor":"#FF1010","opacity":"0.5","displayTime":5000,"requireMessage":"1"}
             * message : {"appForceUpdate":"1","msg":"通用测试内容","buttonPos":"1","version":"12","md5":"xxxxxx","appShowUpdate":"1","sTitle":"六十年代的前卫摇滚的风格","downloadUrl":"https://downloads.example/app/app.apk","updateTime":"1552532934","buttonTxt":"立即更新","newsId":"112132","bgImgInstall":null,"bgImgDownLoad":null,"title":"通用测试内容"}
             * modalCode :
             * preFetchUrl :
             */

            private DisplayBean display;
            /**
             * Groups the text, button and update-package fields; like display, it is null until
             * set.
             */
            private MessageBean message;
            /**
             * The sample leaves both modalCode and preFetchUrl blank, so code reading these
             * getters has to cope with empty text as well as null.
             */
            private String modalCode;
            private String preFetchUrl;

            public DisplayBean getDisplay() {
                return display;
            }

            public void setDisplay(DisplayBean display) {
                this.display = display;
            }

            public String getModalCode() {
                return modalCode;
            }

            public void setModalCode(String modalCode) {
                this.modalCode = modalCode;
            }

            public String getPreFetchUrl() {
                return preFetchUrl;
            }

            public void setPreFetchUrl(String preFetchUrl) {
                this.preFetchUrl = preFetchUrl;
            }

            public MessageBean getMessage() {
                return message;
            }

            public void setMessage(MessageBean message) {
                this.message = message;
            }

            /**
             * Flat holder for the update text and package details. Every field is a String,
             * including the flag-like appForceUpdate and appShowUpdate, whose sample value is "1".
             */
            public static class MessageBean {
                public static ChangeQuickRedirect changeQuickRedirect;

                /**
                 * appForceUpdate : 1
                 * msg : 通用测试内容
                 * buttonPos : 1
                 * version : 12
                 * md5 : xxxxxx
                 * appShowUpdate : 1
                 * sTitle : 六十年代的前卫摇滚的风格
                 * downloadUrl : https://downloads.example/app/app.apk
                 * updateTime : 1552532934
                 * buttonTxt : 立即更新
                 * newsId : 112132
                 * bgImgInstall : null
                 * bgImgDownLoad : null
                 * title : 通用测试内容
                 */

                private String appForceUpdate;
                /**
                 * msg and title carry the same sample text while sTitle differs. The accessor for
                 * sTitle is getSTitle, so under JavaBeans naming a property-based mapper sees
                 * STitle rather than sTitle.
                 */
                private String msg;
                private String buttonPos;
                /**
                 * version is "12" in the sample but is stored as text; a plain string comparison
                 * would order "12" before "9", because '1' sorts below '9'.
                 */
                private String version;
                /**
                 * Held exactly as received; this class computes nothing from it and compares it
                 * with nothing.
                 */
                private String md5;
                private String appShowUpdate;
                private String sTitle;
                private String downloadUrl;
                private String updateTime;
                private String buttonTxt;
                private String newsId;
                /**
                 * The sample sends bgImgInstall and bgImgDownLoad as JSON null, so both getters
                 * can return null even when the rest of the message is filled in.
                 */
                private String bgImgInstall;
                private String bgImgDownLoad;
                private String title;

                public String getNewsId() {
                    return newsId;
                }

                public void setNewsId(String newsId) {
                    this.newsId = newsId;
                }

                public String getBgImgDownLoad() {
                    return bgImgDownLoad;
                }

                public void setBgImgDownLoad(String bgImgDownLoad) {
                    this.bgImgDownLoad = bgImgDownLoad;
                }

                public String getBgImgInstall() {
                    return bgImgInstall;
                }

                public void setBgImgInstall(String bgImgInstall) {
                    this.bgImgInstall = bgImgInstall;
                }

                public String getDownloadUrl() {
                    return downloadUrl;
                }

                public void setDownloadUrl(String downloadUrl) {
                    this.downloadUrl = downloadUrl;
                }

                public String getTitle() {
                    return title;
                }

                public void setTitle(String title) {
                    this.title = title;
                }

                public String getSTitle() {
                    return sTitle;
                }

                public void setSTitle(String sTitle) {
                    this.sTitle = sTitle;
                }

                public String getMsg() {
                    return msg;
                }

                public void setMsg(String msg) {
                    this.msg = msg;
                }

                public String getButtonTxt() {
                    return buttonTxt;
                }

                public void setButtonTxt(String buttonTxt) {
                    this.buttonTxt = buttonTxt;
                }

                public String getButtonPos() {
                    return buttonPos;
                }

                public void setButtonPos(String buttonPos) {
                    this.buttonPos = buttonPos;
                }

                public String getAppForceUpdate() {
                    return appForceUpdate;
                }

                public void setAppForceUpdate(String appForceUpdate) {
                    this.appForceUpdate = appForceUpdate;
                }

                public String getAppShowUpdate() {
                    return appShowUpdate;
                }

                public void setAppShowUpdate(String appShowUpdate) {
                    this.appShowUpdate = appShowUpdate;
                }

                public String getVersion() {
                    return version;
                }

                public void setVersion(String version) {
                    this.version = version;
                }

                public String getMd5() {
                    return md5;
                }

                public void setMd5(String md5) {
                    this.md5 = md5;
                }

                public String getUpdateTime() {
                    return updateTime;
                }

                public void setUpdateTime(String updateTime) {
                    this.updateTime = updateTime;
                }
            }

            /**
             * Appearance settings for the box, all kept as strings; the sample mixes a colour
             * string, a decimal opacity and a numeric display time.
             */
            public static class DisplayBean {
                public static ChangeQuickRedirect changeQuickRedirect;

                /**
                 * backgroundColor : #FF1010
                 * opacity : 0.5
                 * displayTime : 5000
                 * requireMessage : 1
                 */

                private String backgroundColor;
                /**
                 * opacity arrives as text such as "0.5"; this class does not parse it and accepts
                 * any text, including values outside 0 to 1.
                 */
                private String opacity;
                /**
                 * displayTime is a JSON number (5000) in the sample but a String field here, so
                 * filling it relies on the mapper turning the number into text.
                 */
                private String displayTime;
                /**
                 * requireMessage is "1" in the sample; like the other flags it is stored as text,
                 * not as a boolean.
                 */
                private String requireMessage;

                public String getBackgroundColor() {
                    return backgroundColor;
                }

                public void setBackgroundColor(String backgroundColor) {
                    this.backgroundColor = backgroundColor;
                }

                public String getOpacity() {
                    return opacity;
                }

                public void setOpacity(String opacity) {
                    this.opacity = opacity;
                }

                public String getDisplayTime() {
                    return displayTime;
                }

                public void setDisplayTime(String displayTime) {
                    this.displayTime = displayTime;
                }

                public String getRequireMessage() {
                    return requireMessage;
                }

                public void setRequireMessage(String requireMessage) {
                    this.requireMessage = requireMessage;
                }
            }
        }
    }
}
