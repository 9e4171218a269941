/*
 * Adds a Long key through Keyed plus a public id field. The key stays null until setKey is called.
 */
package cn.com.garmetra.lib.base.bean.message;

import cn.com.garmetra.lib.db.Keyed;

/**
 * 存入未发送数据库的私信。key 为数据库行 id，id 为单独的字符串字段。
 */
public class ChatUnSendDBBean extends ChatUnSendBean implements Keyed<Long> {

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
