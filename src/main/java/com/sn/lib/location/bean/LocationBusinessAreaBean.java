/*
 * Plain holder for six location strings, written through setters only; each setter simply replaces
 * its field, null included.
 */
package com.sn.lib.location.bean;

/**
 * 定位所在商圈信息,由 AMapLocationManager 在逆地理编码后填写
 */
public class LocationBusinessAreaBean {

    /**
     * 省
     */
    private String lc1;
    /**
     * 市
     */
    private String lc2;
    /**
     * 区县
     */
    private String lc3;
    /**
     * 天气城市 code
     */
    private String lc4;
    /**
     * 行政区划 code(adCode)
     */
    private String lc5;
    /**
     * 商圈名称,多个以逗号分隔
     */
    private String lc6;

    public void setLc1(String lc1) {
        this.lc1 = lc1;
    }

    public void setLc2(String lc2) {
        this.lc2 = lc2;
    }

    public void setLc3(String lc3) {
        this.lc3 = lc3;
    }

    public void setLc4(String lc4) {
        this.lc4 = lc4;
    }

    public void setLc5(String lc5) {
        this.lc5 = lc5;
    }

    /**
     * Stored as given; the comma-separated list is not split here.
     */
    public void setLc6(String lc6) {
        this.lc6 = lc6;
    }
}
