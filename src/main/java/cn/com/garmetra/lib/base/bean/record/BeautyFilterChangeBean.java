/*
 * Same shape as the face wrapper: one public generic payload set by the constructor.
 */
package cn.com.garmetra.lib.base.bean.record;

import com.common.lib.model.BaseModel;

public class BeautyFilterChangeBean<T> implements BaseModel {
    public T data;
    public BeautyFilterChangeBean(T data) {
        this.data = data;
    }
}
