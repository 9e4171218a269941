/*
 * Base for stored rows: a key, the encoded JSON payload, and the create and modify timestamps that
 * JsonDaoWrapper writes.
 */
package cn.com.garmetra.lib.db.entity;

import com.meituan.robust.ChangeQuickRedirect;

public abstract class DbEntity<KEY> {
    public static ChangeQuickRedirect changeQuickRedirect;

    public abstract KEY getId();

    public abstract void setId(KEY id);

    public abstract String getJson();

    public abstract void setJson(String json);

    public abstract void setCreateTime(long time);

    public abstract void setModifyTime(long time);
}
