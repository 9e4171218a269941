/*
 * A DraftBean usable wherever a Keyed<Long> is expected, holding a Long key separate from its
 * string id.
 */
package cn.com.garmetra.lib.base.bean.record.draft;

import cn.com.garmetra.lib.db.Keyed;

import com.meituan.robust.ChangeQuickRedirect;

public class VideoDraftBean extends DraftBean implements Keyed<Long> {

    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Stays null until setKey is called; unlike the static changeQuickRedirect, it is serialized
     * with the draft.
     */
    private Long key;

    public String id;

    @Override
    public void setKey(Long key) {
        this.key = key;
    }

    @Override
    public Long getKey() {
        return key;
    }
}
