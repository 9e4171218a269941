/*
 * Wraps one generic payload in a BaseModel, and the field stays publicly writable.
 */
package cn.com.garmetra.lib.base.bean.record;

import com.common.lib.model.BaseModel;

public class BeautyFaceChangeBean<T> implements BaseModel {
    public T data;
    public BeautyFaceChangeBean(T data) {
        this.data = data;
    }
}
