/*
 * Pairs an id and a type, both fixed by the constructor, with no accessors.
 */
package cn.com.garmetra.lib.base.bean;

public class ReportParamBean {

    private String id;

    private String type;

    public ReportParamBean(String id, String type) {
        this.id = id;
        this.type = type;
    }
}
