/*
 * Carries a generic payload together with a float value; both are set by the constructor but stay
 * public and writable.
 */
package cn.com.garmetra.lib.base.bean.record;

import com.common.lib.model.BaseModel;

public class BeautyBodyChangeBean<T> implements BaseModel {
    public T data;
    public float value;
    public BeautyBodyChangeBean(T data, float value) {
        this.data = data;
        this.value = value;
    }
}
