/*
 * Pairs a display name with a numeric speed value, both public and mutable.
 */
package cn.com.garmetra.module.record.bean;

public class SpeedBean {

    public String speedName;
    public float speedValue;


    public SpeedBean(String speedName, float speedValue) {
        this.speedName = speedName;
        this.speedValue = speedValue;
    }
}
