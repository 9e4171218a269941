package com.sina.news.event.center;

import com.sina.news.event.center.util.ObjectUtil;

/**
 * Identifies a view instance by page, message, object and scene ids. Equal ids hash alike; match
 * also accepts {@link ObjectUtil#ANY} in the other id as a wildcard for a part.
 */
public class ViewId {
    private final String pageId;
    private final String mgsId;
    private final String objId;
    private final String scsId;

    public ViewId(String pageId, String mgsId, String objId, String scsId) {
        this.pageId = pageId;
        this.mgsId = mgsId;
        this.objId = objId;
        this.scsId = scsId;
    }

    public String getPageId() {
        return pageId;
    }

    public String getMgsId() {
        return mgsId;
    }

    public String getObjId() {
        return objId;
    }

    public String getScsId() {
        return scsId;
    }

    /**
     * True when every part equals the other's part or the other's part is the wildcard.
     */
    public boolean match(ViewId other) {
        if (other == null) {
            return false;
        }
        return ObjectUtil.match(pageId, other.pageId)
                && ObjectUtil.match(mgsId, other.mgsId)
                && ObjectUtil.match(objId, other.objId)
                && ObjectUtil.match(scsId, other.scsId);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        ViewId that = (ViewId) obj;
        return ObjectUtil.equals(pageId, that.pageId)
                && ObjectUtil.equals(mgsId, that.mgsId)
                && ObjectUtil.equals(objId, that.objId)
                && ObjectUtil.equals(scsId, that.scsId);
    }

    @Override
    public int hashCode() {
        return ObjectUtil.hash(pageId, mgsId, objId, scsId);
    }

    @Override
    public String toString() {
        return "ViewId{" + pageId + "," + mgsId + "," + objId + "," + scsId + "}";
    }
}
