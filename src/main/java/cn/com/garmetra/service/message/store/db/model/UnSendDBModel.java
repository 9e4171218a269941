/*
 * Database entity for one unsent private message. It extends DbEntity with a Long key and keeps
 * the id, the JSON body and the two timestamps that DbEntity's accessors work on. It also has a
 * type, a sqlId and eight generic string columns. There is no logic beyond field access, and the
 * DAO fills the fields through the all-arguments constructor.
 */
package cn.com.garmetra.service.message.store.db.model;

import cn.com.garmetra.lib.db.entity.DbEntity;

/**
 * 未发送私信数据库实体，json 中保存编码后的 ChatUnSendDBBean。
 * Columns of the UN_SEND_DBMODEL table, in the order used by UnSendDBModelDao.
 */
public class UnSendDBModel extends DbEntity<Long> {

    /**
     * Boxed Long, so the id can be null, unlike the primitive timestamps, which default to 0.
     */
    private Long id;
    private String json;
    private long createTime;
    private long modifyTime;
    private String type;
    private String sqlId;
    /**
     * Generic string columns that this class gives no meaning to. Whatever stores a row decides
     * what each one holds.
     */
    private String data1;
    private String data2;
    private String data3;
    private String data4;
    private String data5;
    private String data6;
    private String data7;
    private String data8;

    public UnSendDBModel() {
    }

    /**
     * Arguments are matched only by position. Swapping two String arguments still compiles but
     * puts the values in the wrong columns.
     */
    public UnSendDBModel(Long id, String json, long createTime, long modifyTime, String type, String sqlId,
            String data1, String data2, String data3, String data4, String data5, String data6,
            String data7, String data8) {
        this.id = id;
        this.json = json;
        this.createTime = createTime;
        this.modifyTime = modifyTime;
        this.type = type;
        this.sqlId = sqlId;
        this.data1 = data1;
        this.data2 = data2;
        this.data3 = data3;
        this.data4 = data4;
        this.data5 = data5;
        this.data6 = data6;
        this.data7 = data7;
        this.data8 = data8;
    }

    /**
     * The id and json accessors implement DbEntity, so code that only knows the base type can read
     * and set them.
     */
    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getJson() {
        return json;
    }

    @Override
    public void setJson(String json) {
        this.json = json;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * Only the timestamp setters override DbEntity; getCreateTime and getModifyTime are declared
     * in this class alone.
     */
    @Override
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    @Override
    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSqlId() {
        return sqlId;
    }

    public void setSqlId(String sqlId) {
        this.sqlId = sqlId;
    }

    public String getData1() {
        return data1;
    }

    public void setData1(String data1) {
        this.data1 = data1;
    }

    public String getData2() {
        return data2;
    }

    public void setData2(String data2) {
        this.data2 = data2;
    }

    public String getData3() {
        return data3;
    }

    public void setData3(String data3) {
        this.data3 = data3;
    }

    public String getData4() {
        return data4;
    }

    public void setData4(String data4) {
        this.data4 = data4;
    }

    public String getData5() {
        return data5;
    }

    public void setData5(String data5) {
        this.data5 = data5;
    }

    public String getData6() {
        return data6;
    }

    public void setData6(String data6) {
        this.data6 = data6;
    }

    public String getData7() {
        return data7;
    }

    public void setData7(String data7) {
        this.data7 = data7;
    }

    public String getData8() {
        return data8;
    }

    public void setData8(String data8) {
        this.data8 = data8;
    }
}
