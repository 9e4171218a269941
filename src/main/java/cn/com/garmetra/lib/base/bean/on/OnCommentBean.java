/*
 * Event model carrying a comment's ids, its text, the mids involved, an event id and extra data,
 * all held as strings. No getter substitutes a default, so any field left unset reads back as
 * null, unlike the sibling beans here that map null to an empty string.
 */
package cn.com.garmetra.lib.base.bean.on;

import com.common.lib.model.BaseModel;
import com.meituan.robust.ChangeQuickRedirect;

public class OnCommentBean implements BaseModel {
    public static ChangeQuickRedirect changeQuickRedirect;
    private String docId;
    private String commentId;
    private String content;
    /**
     * Set independently of mid; nothing in this class links the two values.
     */
    private String toMid;

    private String eventId;


    private String mid;

    /**
     * The fake marker is a String, not a boolean, so callers compare its text; nothing here checks
     * what it contains.
     */
    private String fake;
    /**
     * Free-form extra string passed through untouched.
     */
    private String extraInfo;

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getToMid() {
        return toMid;
    }

    public void setToMid(String toMid) {
        this.toMid = toMid;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getFake() {
        return fake;
    }

    public void setFake(String fake) {
        this.fake = fake;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }
}
